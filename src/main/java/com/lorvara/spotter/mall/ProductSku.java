/*
 * One purchasable variant of a product. Its fields are filled from JSON through @JsonKey and
 * rebuilt from a Parcel through CREATOR and readFields. The selection is stored as the string "1"
 * or "0", but it counts as checked only while the sku is available, which means enabled and parsed
 * stock above zero. cartKey has no JSON key. It is set locally, and InventoryChooseDialog parses
 * it as the quantity when totalling.
 */
package com.lorvara.spotter.mall;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvara.callback.Checkable;
import com.lorvara.callback.HasLabel;
import com.lorvara.callback.JsonKey;
import com.lorvara.callback.LayoutItem;
import com.lorvara.callback.ParcelableEntity;
import com.lorvara.util.FormatUtil;

public class ProductSku extends ParcelableEntity implements LayoutItem, Checkable, HasLabel {
    public static final Parcelable.Creator<ProductSku> CREATOR = new Parcelable.Creator<ProductSku>() {
        @Override
        public ProductSku createFromParcel(Parcel in) {
            ProductSku item = new ProductSku();
            item.readFields(in);
            return item;
        }

        @Override
        public ProductSku[] newArray(int size) {
            return new ProductSku[size];
        }
    };
    @JsonKey(key = "SKID")
    String skid;
    @JsonKey(key="name")
    String name;
    @JsonKey(key="price")
    String price;
    @JsonKey(key="stock")
    String stock;
    @JsonKey(key="minnum")
    int minNum;
    @JsonKey(key="max")
    int maxNum;
    @JsonKey(key="selected")
    String selected;

    @JsonKey(key = "deliverytype")
    int deliveryType;
    @JsonKey(key = "deliveryfee")
    String deliveryFee;

    /**
     * Has no JSON mapping; it holds a locally set value that the dialog total reads as a quantity.
     */
    String cartKey;

    boolean checked = false;
    boolean enabled = true; //if the value == false, we disable the sku

    boolean dummy = false;

    public String getSkid(){
        return skid;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Stock is parsed from its string form on each call.
     */
    public boolean isAvailable(){
        return enabled && getStock() > 0;
    }

    @Override
    public boolean isChecked() {
        // A sku marked "1" still reads as unchecked once it is disabled or out of stock.
        return "1".equals(selected) && isAvailable();
    }

    @Override
    public void setChecked(boolean selected) {
        // true writes "1" and false writes "0". Availability is not changed here.
        if(selected)
            this.selected = "1";
        else
            this.selected = "0";
    }

    public int getStock() {
        return FormatUtil.parseInt(stock);
    }

    public int getMinNum() {
        return minNum;
    }

    public void setMaxNum(int num){
        maxNum = num;
    }

    /**
     * A max of 0 means no cap beyond stock. For example, with stock 8: max 0 gives 8, max 5 gives
     * 5 and max 10 gives 8.
     */
    public int getBuyableNum(){
        return maxNum == 0 ? getStock() : Math.min(maxNum, getStock());
    }

    public void setCartKey(String key){
        cartKey = key;
    }

    public String getCartKey() {
        return cartKey;
    }

    public String getDeliveryFee() {
        return deliveryFee;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    @Override
    public Parcelable.Creator<? extends ParcelableEntity> getCreator() {
        return CREATOR;
    }

    @Override
    public int getLayoutType() {
        // Rows for skus use view type 702.
        return 702;
    }

    @Override
    public Object getContent() {
        return this;
    }

    @Override
    public String getLabel() {
        return getName();
    }

    @Override
    public int getOrder() {
        return 0;
    }
}
