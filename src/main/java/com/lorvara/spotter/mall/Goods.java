/*
 * Holds one shop product parsed from JSON: its prices, stock count, images, SKUs and ticket cards,
 * plus a sku and note that the client sets. The price, num and selected sku change as the user
 * picks options, and toJson sends only the goods id and the chosen sku. It can be put in a Parcel,
 * and the CREATOR rebuilds it through readFields.
 */
package com.lorvara.spotter.mall;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.ParcelableEntity;
import com.lorvara.spotter.club.TicketCard;
import com.lorvara.spotter.datacenter.SpotPhoto;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Goods extends ParcelableEntity {
	@JsonKey(key = "GID")
	String gid;
	@JsonKey(key = "type")
	String type;
	@JsonKey(key = "name")
	String name;
	String note;
	@JsonKey(key = "price")
	String price;
	@JsonKey(key = "num")
	String num;
	@JsonKey(key = "maxbuy")
	int maxBuy;
	@JsonKey(key = "deliver")
	String deliver;
	@JsonKey(key = "imgs")
	ArrayList<SpotPhoto> images;
	@JsonKey(key = "skus")
	ArrayList<ProductSku> skus;
	ProductSku selectedSku;
	
	@JsonKey(key = "ticketlist")
	ArrayList<TicketCard> ticketList;
	
	public String getGid() {
		return gid;
	}
	public String getType() {
		return type;
	}
	public String getName() {
		return name;
	}
	public void setNote(String note) {
		this.note = note;
	}
	
	public String getNote() {
		return note;
	}
	
	public String getUnitText(){
		String unitText = "个";
		// The type string is parsed to an int; types 1 and 3 give "张", and every other value, such
		// as 2, gives "个".
		switch (FormatUtil.parseInt(type)) {
		case  3:
		case 1:
			unitText = "张";
			break;

		default:
			break;
		}
		return unitText;
	}
	
	/**
	 * Uses the goods' own price when it is non-empty, else the first sku's price, else an empty
	 * string. So once a holder calls setPrice with a sku price, that price wins over the sku list.
	 */
	public String getDisplayPrice(){
		String displayPrice = "";
		if(StringUtil.isNotEmpty(price)){
			displayPrice = price;
		}else if(skus != null && skus.size() > 0){
			displayPrice = skus.get(0).getPrice();
		}
		return displayPrice;
	}
	
	public void setPrice(String price) {
	    this.price = price;
	}
	
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public int getMaxBuy() {
		return maxBuy;
	}
	public String getDeliver() {
		return deliver;
	}
	
	/**
	 * Uses label2 of the first image, or an empty string when there are no images.
	 */
	public String getCoverImage(){
		String coverImage = "";
		if(images != null && images.size() > 0){
			SpotPhoto photo = images.get(0);
			coverImage = photo.getLabel2();
		}
		return coverImage;
	}
	
	public ArrayList<ProductSku> getSkus() {
		return skus;
	}

	public ProductSku getSelectedSku() {
		return selectedSku;
	}

	public void setSelectedSku(ProductSku selectedSku) {
		this.selectedSku = selectedSku;
	}

	public ArrayList<TicketCard> getTicketList() {
		return ticketList;
	}

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
	    	json.put("GID", getGid());
	    	// With no selected sku only GID is sent; with one, "num" takes the sku's cart key and
	    	// "SKID" its id.
	    	if(getSelectedSku() != null){
	    		json.put("num", getSelectedSku().getCartKey());
	    		json.put("SKID", getSelectedSku().getSkid());
			}
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }


	@Override
	public Creator<? extends ParcelableEntity> getCreator() {
		return CREATOR;
	}
	
	
	
	/**
	 * Rebuilds a Goods by creating an empty one and letting readFields fill it from the parcel.
	 */
	public final static Creator<Goods> CREATOR  =   new Parcelable.Creator<Goods>(){
		@Override
		public Goods[] newArray(int size) {
			return new Goods[size];
		}
		
		@Override
		public Goods createFromParcel(Parcel source) {
			Goods item = new Goods();
			item.readFields(source);
			return item;
		}
	};

}
