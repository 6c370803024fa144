/*
 * Holds one navigation entry as a JsonModel. Each JsonKey annotation names the JSON key its field
 * is bound to: name, fragment, type, sheetType, subType and argsJson. The getters and setters only
 * read and write these fields, with no checks or conversion.
 */
package com.lorvara.spotter.club;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;

public class NavigationItem extends JsonModel{

    @JsonKey(key = "name")
    String name;

    @JsonKey(key = "fragment")
    String fragment;

    @JsonKey(key = "type")
    int type;

    @JsonKey(key = "sheetType")
    int sheetType;

    @JsonKey(key = "subType")
    String subType;

    /**
     * The arguments are kept as a raw JSON string; nothing in this class parses them.
     */
    @JsonKey(key = "argsJson")
    String argsJson;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFragment() {
        return fragment;
    }

    public void setFragment(String fragment) {
        this.fragment = fragment;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSheetType() {
        return sheetType;
    }

    public void setSheetType(int sheetType) {
        this.sheetType = sheetType;
    }

    public void setSubType(String subType){
        this.subType = subType;
    }

    public String getSubType(){
        return subType;
    }

    public void setArgsJson(String argsJson){
        this.argsJson = argsJson;
    }

    public String getArgsJson(){
        return argsJson;
    }
}
