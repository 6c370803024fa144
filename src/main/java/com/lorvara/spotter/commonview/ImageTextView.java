/*
 * Lays out an image and a text label in a LinearLayout, with the image inside a FrameLayout that
 * also holds a small red dot and any added content views. Styling comes from indexed XML
 * attributes, and one of them puts the text before or after the image. Pressed and selected states
 * are passed from the whole layout to the image and text.
 */
package com.lorvara.spotter.commonview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvara.spotter.R;

public class ImageTextView extends LinearLayout{
	private ImageView imageView;
	private TextView textView;
	View pointView;
	/**
	 * Read before initViews, which uses it to place the text before the image.
	 */
	boolean textFirst;
	FrameLayout container;
	public ImageTextView(Context context) {
		this(context,null);
	}
	public ImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(attrs==null){
			// Orientation is set here only without attributes; otherwise LinearLayout takes it
			// from the attributes.
			setOrientation(LinearLayout.VERTICAL);
			initViews(context);
		}else{
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageTextView);
			textFirst= a.getBoolean(5, false);
			initViews(context);

			CharSequence text= a.getText(4);
			textView.setText(text);
			ColorStateList colorStateList= a.getColorStateList(1);
			if(colorStateList!=null)
				textView.setTextColor(colorStateList);
			// A default of 16 pixels, since it is applied with COMPLEX_UNIT_PX.
			float textSize= a.getDimension(0, 16);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			//textview padding
			float textPaddingLeft= a.getDimension(10, 0);
			float textPaddingTop= a.getDimension(11, 0);
			// Only left and top padding come from XML; right and bottom are set to 0.
			textView.setPadding((int)textPaddingLeft, (int) textPaddingTop, 0, 0);
			//textview margin
			float textMarginLeft= a.getDimension(12, 0);
			float textMarginTop= a.getDimension(14, 0);
			float textMarginRight= a.getDimension(13, 0);
			float textMarginBottom= a.getDimension(15, 0);
			int textMaxLines= a.getInt(17, 0);
			// The cast holds because initViews gave the text LinearLayout params.
			LinearLayout.LayoutParams textLp= (LinearLayout.LayoutParams) textView.getLayoutParams();
			textLp.leftMargin= (int)textMarginLeft;
			textLp.topMargin= (int) textMarginTop;
			textLp.rightMargin= (int) textMarginRight;
			textLp.bottomMargin= (int) textMarginBottom;
			float textWidth= a.getDimension(8, 0);
			if(textWidth>0){
				textLp.width= (int) textWidth;
			}
			float textMaxWidth= a.getDimension(9, 0);
			if(textMaxWidth>0)
				textView.setMaxWidth((int) textMaxWidth);
			// Zero leaves the line count unlimited; a positive value also turns on middle
			// ellipsizing.
			if(textMaxLines>0){
				textView.setMaxLines(textMaxLines);
				textView.setEllipsize(TruncateAt.MIDDLE);
			}
			textView.setLayoutParams(textLp);

			Drawable textDrawableBg= a.getDrawable(16);
			if(textDrawableBg!=null){
				textView.setBackgroundDrawable(textDrawableBg);
			}
			//imageview
			float imgWidth= a.getDimension(7, -1);
			float imgHeight= a.getDimension(6, -1);
			// The image is resized only when width and height are both given and positive;
			// otherwise it stays wrap_content.
			if(imgWidth>0 && imgHeight>0){
				FrameLayout.LayoutParams lp= (FrameLayout.LayoutParams) imageView.getLayoutParams();
				lp.width= (int) imgWidth;
				lp.height= (int) imgHeight;
				imageView.setLayoutParams(lp);
			}
			Drawable imgDrawable= a.getDrawable(3);
			if(imgDrawable!=null){
				imageView.setImageDrawable(imgDrawable);
			}
			a.recycle();
		}
	}
	private void initViews(Context context){
		container= new FrameLayout(context);
		addView(container);
		FrameLayout.LayoutParams lp;
		lp= new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity= Gravity.CENTER;
		imageView= new ImageView(context);
		imageView.setLayoutParams(lp);
		imageView.setId(R.id.imageview);
		container.addView(imageView);
		//add little red point
		int pointSize= (int) (getResources().getDisplayMetrics().density*10);
		lp= new FrameLayout.LayoutParams(pointSize, pointSize);
		lp.gravity= Gravity.TOP | Gravity.RIGHT;
		lp.rightMargin= pointSize;
		pointView= new View(context);
		pointView.setLayoutParams(lp);
		pointView.setBackgroundResource(R.drawable.point_red);
		pointView.setVisibility(View.GONE);
		container.addView(pointView);

		LinearLayout.LayoutParams textlp= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textlp.gravity= Gravity.CENTER;
		textView= new TextView(context);
		textView.setLayoutParams(textlp);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(12);
		if(textFirst){
			addView(textView, 0);
		}else{
			addView(textView);
		}
		// Mirrors down, up and cancel into the pressed state of the image and text; returning
		// false lets the layout's own click handling run.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					imageView.setPressed(true);
					textView.setPressed(true);
				}else if(event.getAction()==MotionEvent.ACTION_CANCEL|| event.getAction()==MotionEvent.ACTION_UP){
					imageView.setPressed(false);
					textView.setPressed(false);
				}
				return false;
			}
		});
	}

	public void setImageDrawable(Drawable drawable){
		imageView.setImageDrawable(drawable);
	}

	public void setImageResource(int resId){
		imageView.setImageResource(resId);
	}
	public void setImageBitmap(Bitmap bm){
		imageView.setImageBitmap(bm);
	}
	public ImageView getImageView(){
		return imageView;
	}

	/**
	 * set the visibility of the point view in the right-topside of the imagetextview
	 */
	public void setPointViewVisibility(int visibility){
		pointView.setVisibility(visibility);
	}

	public void setText(String text){
		textView.setText(text);
	}
	public void setTextRes(int resId){
		textView.setText(resId);
	}
	public void setTextColor(int color){
		textView.setTextColor(color);
	}
	public void setTextSize(int sp){
		// The one-argument TextView.setTextSize reads the value as sp.
		textView.setTextSize(sp);		
	}
	public void setTextColorByStateList(ColorStateList csl){
		textView.setTextColor(csl);	
	}
	public void setTextPadding(int left, int top, int right, int bottom){
		Resources resources = getResources();
		float scale = resources.getDisplayMetrics().density;
		// Converts dp to pixels, rounding to nearest; e.g. density 1.5 and left 3 gives 4.5+0.5 =
		// 5 px.
		textView.setPadding((int)((left*scale)+0.5f), (int)((top*scale)+0.5f), 
				(int)((right*scale)+0.5f), (int)((bottom*scale)+0.5f));
	}
	public TextView getTextView(){
		return textView;
	}

	public CharSequence getText(){
		return textView.getText();
	}

	@Override
	public void setSelected(boolean selected) {
		// Passed on so selector drawables and color lists on the children follow this layout's
		// state.
		super.setSelected(selected);
		imageView.setSelected(selected);
		textView.setSelected(selected);
	}

	public void addContentView(View contentView){
		// Copies the image's width and height into new centered params; the content is added last,
		// so it draws above the image and the dot.
		FrameLayout.LayoutParams contentLp= (FrameLayout.LayoutParams) imageView.getLayoutParams();
		contentLp= new FrameLayout.LayoutParams(contentLp.width, contentLp.height);
		contentLp.gravity= Gravity.CENTER;
		contentView.setLayoutParams(contentLp);
		container.addView(contentView);
	}
}
