/*
 * A text row whose int type serves both as its sort order and as the key that getLayoutType maps
 * to a layout constant. The text doubles as its label, and the extra value falls back to the type
 * when it is unset.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.HasLabel;
import com.lorvara.callback.LayoutItem;

public class TypedItem implements LayoutItem, HasLabel {
	String text;
	/**
	 * The default of 1 is always overwritten, because the only constructor assigns the type.
	 */
	int type = 1;
	
	int extra;
	
	public TypedItem(String text, int type) {
		setText(text);
		this.type = type;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public String getText() { return text; }
	
	public void setExtra(int extra) {
		this.extra = extra;
	}

	// an item with no extra answers its type, as the "more" links (15, 16) are told apart by it
	public int getExtra() {
		return extra != 0 ? extra : type;
	}

	@Override
	public int getOrder() { return type; }

	@Override
	public int getLayoutType() { 
		int ret;
		
		// Example: type 16 gives 217, the same as 15, and a type without a case, such as 6, gives
		// 210.
		switch(type) {
		case 2:
			ret = 211;
			break;
		case 3:
			ret = 209;
			break;
		case 4:
			ret = 212;
			break;
		case 5:
			ret = 214;
			break;
		case 8:
			ret = 213;
			break;
		case 15:
		case 16:
			ret = 217;
			break;
		case 17:
			ret = 218;
			break;
		default:
			ret = 210;
			break;
		}
		
		return ret; 
	}

	@Override
	public Object getContent() { return this; }
	
	@Override
	public String getLabel() { return text; }
}
