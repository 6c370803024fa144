/*
 * Finds the typed org.json getter for a Java type by building its name: "opt" plus Int, Double,
 * Boolean, String or Long, with primitives and their wrappers treated alike. findOptMethod returns
 * the JSONObject form that takes a key, and findOptArrayMethod the JSONArray form that takes an
 * index.
 */
package com.lorvara.callback;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JsonOptResolver {
    protected static Method findOptMethod(Class<?> type) throws NoSuchMethodException {
        // Any other type keeps the bare name opt, whose getter returns the untyped value.
        String methodName = "opt";
        if ( type.equals(int.class) || type.equals(Integer.class) ) {
            methodName += "Int";
        } else if ( type.equals(double.class) || type.equals(Double.class)) {
            methodName += "Double";
        } else if ( type.equals(boolean.class) ||type.equals(Boolean.class)) {
            methodName += "Boolean";
        } else if ( type.equals(String.class)) {
            methodName += "String";
        } else if ( type.equals(long.class) || type.equals(Long.class)) {
            methodName += "Long";
        }
        return JSONObject.class.getDeclaredMethod(methodName, String.class);
    }

    protected static Method findOptArrayMethod(Class<?> type) throws NoSuchMethodException{
        // A null element class has no getter, so callers get NoSuchMethodException.
        if ( type == null ) throw new NoSuchMethodException();
        String methodName = "opt";
        if ( type.equals(int.class) || type.equals(Integer.class) ) {
            methodName += "Int";
        } else if ( type.equals(double.class) || type.equals(Double.class)) {
            methodName += "Double";
        } else if ( type.equals(boolean.class) ||type.equals(Boolean.class)) {
            methodName += "Boolean";
        } else if ( type.equals(String.class)) {
            methodName += "String";
        } else if ( type.equals(long.class) || type.equals(Long.class)) {
            methodName += "Long";
        }
        return JSONArray.class.getDeclaredMethod(methodName, int.class);
    }
}
