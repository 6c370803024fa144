/*
 * Turns JSON text from geocoding and location services into PlaceInfo lists and GeocodeResult
 * objects. Each static method first checks a status field: a numeric 0, the string "OK" or an
 * errno of 0. If the check fails it returns null or an empty result, otherwise it copies the
 * fields it knows. parseBestGeocodeResult runs parseAddressComponents on every entry of a results
 * array and picks one of them. The methods share no state, so they can be called in any order.
 */
package com.lorvara.spotter.datacenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lorvara.util.FormatUtil;
import com.lorvara.util.StringUtil;

public class AddressParser {

    /**
     * Builds at most one place from a numeric-status response, using the point under
     * result.location. The place is labeled with the caller's query string, not with an address
     * from the response. A null json gives null, while a bad status, a missing object or
     * unparsable text gives an empty list.
     */
    public static ArrayList<PlaceInfo> parseGeocodeLocation(String json, String query) {
        if (json == null)
            return null;
        ArrayList<PlaceInfo> result = new ArrayList<PlaceInfo>();
        try {
            JSONObject root = new JSONObject(json);
            int status = root.optInt("status", -1);
            // Only status 0 counts as success; a missing status reads as -1 and yields the empty
            // list.
            if (status == 0) {
                JSONObject results = root.optJSONObject("result");
                if (results != null) {
                    JSONObject location = results.optJSONObject("location");
                    if (location != null) {
                        PlaceInfo place = new PlaceInfo();
                        // optDouble gives NaN when lat or lng is absent, so a place may carry NaN
                        // coordinates.
                        place.setLatitude(location.optDouble("lat"));
                        place.setLongitude(location.optDouble("lng"));
                        place.setAddress(query);
                        result.add(place);
                    }
                }
            }
        } catch (Exception e) {
            // A parse error returns what was collected so far, which is always the empty list here
            // because the single add is the last step.
            return result;
        }
        return result;
    }
    /**
     * Reads every entry of the "results" array into a PlaceInfo, in array order. A failed check on
     * status or results gives null rather than an empty list; an empty array gives an empty list.
     */
    public static ArrayList<PlaceInfo> parseGeocodeResults(String json) {
        if (json == null)
            return null;

        ArrayList<PlaceInfo> result = new ArrayList<PlaceInfo>();
        try {
            JSONObject root = new JSONObject(json);

            if(!root.has("status"))
                return null;
            String status = root.optString("status");
            if(!status.equals("OK"))
                return null;
            if(!root.has("results"))
                return null;
            JSONArray results = root.optJSONArray("results");
            if(results == null)
                return null;
            for (int i = 0; i < results.length(); i++) {
                PlaceInfo place = new PlaceInfo();
                JSONObject address = results.getJSONObject(i);
                JSONArray components = address.optJSONArray("address_components");
                // The name comes from the first address component only; with no components the
                // name keeps its default empty string.
                if (components != null && components.length()>0) {
                    JSONObject name = components.getJSONObject(0);
                    place.setName(name.optString("long_name"));
                }
                place.setAddress(address.optString("formatted_address"));
                JSONObject geometry = address.optJSONObject("geometry");
                if (geometry != null ) {
                    JSONObject location = geometry.optJSONObject("location");
                    if (location != null) {
                        place.setLatitude(location.optDouble("lat"));
                        place.setLongitude(location.optDouble("lng"));
                    }
                    JSONObject bound = geometry.optJSONObject("viewport");
                    if (bound != null) {
                        // The distance is FormatUtil.distanceMeters applied to the viewport's
                        // northeast and southwest corners. A viewport missing either corner or a
                        // coordinate throws JSONException, which discards the whole list.
                        double distance = FormatUtil.distanceMeters(bound.getJSONObject("northeast").getDouble("lat"),
                                bound.getJSONObject("northeast").getDouble("lng"),
                                bound.getJSONObject("southwest").getDouble("lat"),
                                bound.getJSONObject("southwest").getDouble("lng"));
                        // A span that is not above zero, such as a single-point viewport, leaves
                        // distance at its default 0.
                        if (distance > 0)
                            place.setDistance(distance);
                    }
                }
                result.add(place);
            }

        } catch (JSONException e) {
            // Only JSONException is caught; it drops every place read so far and returns null.
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * Reads one geocoder result object into a GeocodeResult with code 0. Returns null when "types"
     * or "address_components" is absent, or when any getter throws.
     */
    public static GeocodeResult parseAddressComponents(JSONObject result){
        if(!result.has("types")){
            return null;
        }
        GeocodeResult geocode = new GeocodeResult();
        try {
            JSONArray jsonTypes = result.getJSONArray("types");
            List<String> types = new ArrayList<String>();
            for (int i = 0; i < jsonTypes.length(); i++){
                types.add(jsonTypes.getString(i));
            }
            geocode.setTypes(types);

            // This check runs after the types are copied, but the partly filled object is dropped
            // when it fails.
            if(!result.has("address_components"))
                return null;
            String loc = "";
            if(result.has("formatted_address")) {
                loc = result.getString("formatted_address");
            }
            String sublocality = "";
            String province= "";
            String city = "";
            String number = "";
            String street = "";
            JSONArray components = result.getJSONArray("address_components");
            // A component may carry several types, and each matching type sets its field. A later
            // component with the same type overwrites an earlier one, so the last match wins.
            for (int i = 0; i < components.length(); i++) {
                JSONObject component = components.getJSONObject(i);
                if(!component.has("types"))
                    continue;
                JSONArray componentTypes = component.getJSONArray("types");
                for(int j = 0; j < componentTypes.length(); j++) {
                    if(componentTypes.getString(j).equals("street_number"))
                        number = component.getString("long_name");
                    if(componentTypes.getString(j).equals("route"))
                        street = component.getString("long_name");
                    if(componentTypes.getString(j).equals("locality"))
                        city = component.getString("long_name");
                    if(componentTypes.getString(j).equals("administrative_area_level_1"))
                        province = component.getString("long_name");
                    if(componentTypes.getString(j).equals("sublocality"))
                        sublocality = component.getString("long_name");
                }
            }

            geocode.setCity(city);
            geocode.setSublocality(sublocality);
            geocode.setProvince(province);
            geocode.setFormattedAddress(loc);
            geocode.setCode(0);
            // Number and route are joined by a space, so "12" and "Main St" give "12 Main St"; a
            // result with neither stores a single space.
            geocode.setStreet(number + " " + street);
            return geocode;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads a response whose errno is 0 and copies its content object into a GeocodeResult,
     * landmark included. Returns null for empty input, a missing errno or content, or a non-zero
     * errno. Unparsable text also gives null, because the exception is only logged and location
     * stays null.
     */
    public static GeocodeResult parseLocationContent(String json) {
        if (json == null || "".equals(json))
            return null;
        GeocodeResult location = null;
        try {
            JSONObject response = new JSONObject(json);

            if(!response.has("errno"))
                return null;
            int errcode = response.getInt("errno");
            if(errcode == 0) {
                 if(!response.has("content"))
                    return null;
                JSONObject content = response.getJSONObject("content");
                if (content != null) {
                    location = new GeocodeResult();
                    // Missing keys give NaN for coordinates and empty strings for text, through
                    // optDouble and optString.
                    location.setLatitude(content.optDouble("lat"));
                    location.setLongitude(content.optDouble("lng"));
                    location.setCity(content.optString("city"));
                    location.setSublocality(content.optString("sublocality"));
                    location.setFormattedAddress(content.optString("faddress"));
                    location.setLandmark(content.optString("landmark"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return location;
    }

    /**
     * Picks one result from a status "OK" response: the first entry whose types include
     * street_address or route. Failing that, it takes the first entry that parsed and has a
     * display address longer than one character. Returns null when none qualifies or when parsing
     * throws.
     */
    public static GeocodeResult parseBestGeocodeResult(String json) {
        if(json == null || "".equals(json) )
            return null;
        GeocodeResult  geocode = null;
        try {
            JSONObject root = new JSONObject(json);

            if(!root.has("status")){
                return null;
            }
            String status =  root.getString("status");
            if(!status.equals("OK"))
                return null;

            if(!root.has("results"))
                return null;

            JSONArray array = root.getJSONArray("results");
            List<GeocodeResult> results = new ArrayList<GeocodeResult>();
            for(int i = 0; i < array.length(); i ++) {
                geocode = parseAddressComponents(array.getJSONObject(i));
                // Entries that parseAddressComponents rejected, or whose display address has at
                // most one character, are never candidates.
                if(geocode == null || geocode.getDisplayAddress().length() <= 1)
                    continue;
                // A street-level type ends the search at once, so later entries are never parsed.
                for(int j=0;j<geocode.getTypes().size();j++){
                    if(geocode.getTypes().get(j).equals("street_address") || geocode.getTypes().get(j).equals("route"))
                        return geocode ;
                }
                // Entries without a street-level type are kept in order so the first of them can
                // serve as the fallback.
                results.add(geocode);
            }
            if(results.size() > 0)
                return results.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads a reverse geocoding response with numeric status 0 into a GeocodeResult built from
     * result.addressComponent. Null or empty input, a missing or non-zero status, a missing result
     * or component, and any parse error all give null.
     */
    public static GeocodeResult parseReverseGeocode(String json) {

        if (json == null || "".equals(json))
            return null;
        try {
            JSONObject response = new JSONObject(json);

            GeocodeResult geocode = new GeocodeResult();
            if(!response.has("status")||response.getInt("status")!=0){
                return null;
            }
                String city = "";
                String street = "" ;
                String streetNumber ="";
                String district = "";
                String province = "";
                if(response.has("result")) {
                    JSONObject result = response.getJSONObject("result");
                    if(result.has("addressComponent")) {
                        JSONObject address = result.getJSONObject("addressComponent");
                        // A key that is absent keeps its empty string, so a partial component
                        // still yields a result.
                        if(address.has("city"))
                            city =  address.getString("city");
                        if(address.has("district"))
                            district =  address.getString("district");
                        if(address.has("province"))
                            province =  address.getString("province");
                        if(address.has("street"))
                            street = address.getString("street");
                        if(address.has("street_number"))
                            streetNumber = address.getString("street_number");
                        geocode.setCity(city);
                        // The district is stored as the sublocality, which getDisplayAddress falls
                        // back on when there is no street.
                        geocode.setSublocality(district);
                        geocode.setProvince(province);
                        // With both number and street missing this stores a single space.
                        geocode.setStreet(streetNumber+ " " + street);

                        // For example, number "12", street "Main St" and city "Springfield" give
                        // "12 Main St, Springfield". The city alone is used when the street
                        // number and street are both empty.
                        geocode.setFormattedAddress(StringUtil.isEmpty(streetNumber) && StringUtil.isEmpty(street)? city : streetNumber+ " " + street+", " +city);
                        return geocode ;
                    }
                }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


}
