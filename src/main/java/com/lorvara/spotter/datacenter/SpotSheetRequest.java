/*
 * Builds the paged geographic request for a sheet of spots, sent by POST. The sheet type chooses
 * the endpoint. The area is sent as latlng, either as bounds text made from two corners or as a
 * raw place list for searches. When given a Context, the constructor starts from the best known
 * location.
 */
package com.lorvara.spotter.datacenter;

import android.content.Context;

import com.lorvara.callback.LabeledField;
import com.lorvara.callback.NamedField;
import com.lorvara.spotter.LocoLocation;
import com.lorvara.util.LatLngBounds;

public class SpotSheetRequest  extends PagedGeoRequest {
    @LabeledField(value = "spid")
    String spotId;

    @NamedField(value= "latlng")
    String latLngBounds;

    @LabeledField(value= "type")
    int sheetType;


    @LabeledField(value= "order")
    String sortOrder;

    boolean hasMore;

    /** The searched places, "[lat,lng,name]..." (sheet type 7), handed back with the reply. */
    String latLngList;

    public  SpotSheetRequest(){
        setUsePost(true);
    }

    public SpotSheetRequest(Context context){
        this();
        if (context != null) {
            setLatLngBounds(LocoLocation.getInstance(context).getBestLocation());
        }
    }

    public int getSheetType(){
        return sheetType;
    }

    public void setSheetType(int sheetType){
        this.sheetType = sheetType;
    }

    public boolean getHasMore(){
        return hasMore;
    }

    public void setHasMore(boolean hasMore){
        this.hasMore = hasMore;
    }

    /** The places go to the server as latlng, in place of the bounds. */
    public void setLatLngList(String latLngList){
        this.latLngList = latLngList;
        // Both fields hold the same text, so a later setLatLngBounds call replaces what is sent
        // while latLngList keeps the list.
        this.latLngBounds = latLngList;
    }

    public String getLatLngList(){
        return latLngList;
    }

    /** Bounds shrunk to one place, {lat, lng}; null clears them. */
    public void setLatLngBounds(double[] location){
        setLatLngBounds(location == null ? null : new LatLngBounds(location, location));
    }

    public void setLatLngBounds(LatLngBounds bounds){
        if (bounds != null && bounds.corner1 != null && bounds.corner2 != null) {
            // Corners are written as "([lat1,lng1],[lat2,lng2])": one point at 1.5, 2.5 gives
            // "([1.5,2.5],[1.5,2.5])". A null bounds or a null corner clears the value.
            latLngBounds = "(["+ bounds.corner1.latitude +"," + bounds.corner1.longitude + "],["
                    + bounds.corner2.latitude+","+bounds.corner2.longitude+"])";
        } else {
            latLngBounds = null;
        }

    }

    @Override
    public String getCacheKey() {
        // The key combines sheet type and spotId, and an unset spotId appears as the text null, as
        // in "spotsheet5, tm=null".
        return "spotsheet" + sheetType + ", tm=" + spotId;
    }

    @Override
    public String getUrl() {
        String baseUrl=null;
        switch (sheetType){
            case 0:
                baseUrl=RemoteServer.getInstance().getApiHost()+"/spots/live?";
                break;
            case 5:
                baseUrl=RemoteServer.getInstance().getApiHost()+"/album/world?";
                break;
            case 6:
                // Sheet type 6 forces sortOrder to "1" before the query string is built,
                // overwriting any earlier order.
                sortOrder="1";
                baseUrl=RemoteServer.getInstance().getApiHost()+"/addressbook/get?";
                break;
            case 7:
                baseUrl=RemoteServer.getInstance().getApiHost()+"/search/recommend?";
                break;
            // Every other type, such as 1, uses /spots/recommend.
            default:
                baseUrl=RemoteServer.getInstance().getApiHost()+"/spots/recommend?";
                break;
        }

        return baseUrl + getQueryString();
    }
}
