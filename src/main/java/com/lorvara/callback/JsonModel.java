/*
 * Maps between JSON objects and the fields of model subclasses by reflection, guided by JsonKey
 * annotations. toJson and parseJson each walk the class chain from JsonModel down to the runtime
 * class, so JsonModel's own message and errno fields are handled before a subclass's fields.
 * ArrayList fields map to JSON arrays and nested models to nested objects. Other values use the
 * typed JSONObject getters chosen by JsonOptResolver. Reading tries a field's key, then its
 * alternate key, then its fallback key for lists, nested models and strings, and a failure on one
 * field is printed while the rest go on.
 */
package com.lorvara.callback;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonModel extends JsonOptResolver{
    /**
     * Read from "msg", or from "message" when "msg" is missing or empty.
     */
    @JsonKey(key = "msg", altKey = "message")
    String message;

    /**
     * Ints read only their main key, so a missing "errno" reads as 0.
     */
    @JsonKey(key = "errno")
    int errorCode;

    public boolean hasError() {
        return errorCode != 0;
    }

    // hasError and getMessage under the names that some callers use
    public boolean isError() {
        return hasError();
    }

    public boolean isFailed() {
        return hasError();
    }

    public String getErrorMessage() {
        return getMessage();
    }

    public boolean isSuccess() {
        // This check is independent of hasError: a code of 100 makes both true, and 0 makes both
        // false.
        return 100 == errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        // Null or empty text leaves the current message unchanged.
        if ( !TextUtils.isEmpty(message) ) {
            this.message = message;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public JSONObject toJson() {
        JSONObject root = new JSONObject();
        writeFields(this.getClass(), root);
        return root;
    }

    private void writeFields(Class clazz, JSONObject root)
    {
        // The walk stops at the first class outside JsonModel's hierarchy, so JsonOptResolver and
        // Object are never scanned.
        if (clazz != null && root != null && JsonModel.class.isAssignableFrom(clazz))
        {
            Class superCls = clazz.getSuperclass();
            if (superCls != null)
            {
                // Superclass fields go in first, so a subclass field with the same key replaces
                // them in root.
                writeFields(superCls, root);
            }

            // getDeclaredFields covers only this class level, which is why the recursion above is
            // needed.
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields)
            {
                try
                {
                    JsonKey annot = field.getAnnotation(JsonKey.class);
                    if (annot != null)
                    {
                        // Only the main key name is used when writing; the alternates matter only
                        // to parseJson.
                        String key = firstOf(annot.key(), annot.name(), annot.value());
                        Class type = field.getType();
                        if (ArrayList.class.equals(type))
                        {
                            // Example: a field declared ArrayList<java.lang.String> gives the text
                            // between the first '<' and the first '>', which is java.lang.String.
                            // A raw ArrayList has no '<', so substring throws and the catch below
                            // skips the field.
                            String t = field.getGenericType().toString();
                            t = t.substring(t.indexOf('<') + 1, t.indexOf('>'));

                            // A type variable such as T names no loadable class, so such lists are
                            // not written.
                            if (!t.equals("T"))
                            {
                                // fails for element types that cannot be loaded
                                Class.forName(t);
                                field.setAccessible(true);
                                ArrayList list = (ArrayList) field.get(this);
                                // Null or empty lists are left out of the output entirely.
                                if (list != null && list.size() > 0)
                                {
                                    JSONArray array = new JSONArray();
                                    // The array is put into root before it is filled. root holds
                                    // that same array object, so the elements added below still
                                    // appear in it.
                                    root.put(key, array);

                                    for (Object item : list)
                                    {
                                        // Model elements become nested objects through their own
                                        // toJson, and any other element is stored as it is.
                                        if (item instanceof JsonModel)
                                        {
                                            array.put(((JsonModel) item).toJson());
                                        }
                                        else
                                        {
                                            array.put(item);
                                        }
                                    }
                                }
                            }
                        }
                        else if (JsonModel.class.isAssignableFrom(type))
                        {
                            field.setAccessible(true);

                            JsonModel jm = (JsonModel) field.get(this);
                            if (jm != null)
                            {
                                JSONObject jobj = jm.toJson();
                                root.put(key, jobj);
                            }
                        }
                        else
                        {
                            field.setAccessible(true);
                            // Primitives arrive boxed, so an int field is always written, even
                            // when it is 0. Only null references are skipped.
                            Object value = field.get(this);
                            if (value != null)
                            {
                                root.put(key, value);
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                }
            }
        }
    }

    private void readFields(Class clazz, JSONObject root)
    {
        if (clazz != null && root != null && JsonModel.class.isAssignableFrom(clazz))
        {
            // Ancestor fields are read first, in the same order that writeFields uses.
            readFields(clazz.getSuperclass(), root);

            for (Field field : clazz.getDeclaredFields())
            {
                try
                {
                    JsonKey annot = field.getAnnotation(JsonKey.class);
                    if (annot != null)
                    {
                        // Example: @JsonKey(key = "msg", altKey = "message") gives key msg, altKey
                        // message and an empty fallbackKey. Empty alternates are never looked up
                        // below.
                        String key = firstOf(annot.key(), annot.name(), annot.value());
                        String altKey = firstOf(annot.altKey(), annot.alternate(), annot.alias());
                        String fallbackKey = firstOf(annot.fallbackKey(), annot.secondAlias(), "");

                        Class type = field.getType();

                        if (ArrayList.class.equals(type))
                        {
                            // Each later lookup runs only while no array has been found and its
                            // key is non-empty.
                            JSONArray array = root.optJSONArray(key);
                            if ( array == null && !altKey.isEmpty() ) {
                                array = root.optJSONArray(altKey);
                            }
                            if ( array == null && !fallbackKey.isEmpty() ) {
                                array = root.optJSONArray(fallbackKey);
                            }
                            // This applies only to list fields declared on PagedList itself. The
                            // annotation is read from the runtime subclass, so each paged model
                            // names its own array keys and item class.
                            if ( clazz == PagedList.class ) {
                                //special case for PagedList
                                com.lorvara.callback.RegisterItem itemAnnot =
                                        getClass().getAnnotation(com.lorvara.callback.RegisterItem.class);
                                if ( itemAnnot != null ) {
                                    // group, label and hint are tried in that order, then the six
                                    // key names below, stopping at the first array found.
                                    if ( array == null ) {
                                        array = root.optJSONArray(itemAnnot.group());
                                    }
                                    if ( array == null ) {
                                        array = root.optJSONArray(itemAnnot.label());
                                    }
                                    if ( array == null ) {
                                        array = root.optJSONArray(itemAnnot.hint());
                                    }
                                    for (String k : new String[] {itemAnnot.listKey(), itemAnnot.altListKey(), itemAnnot.key(),
                                            itemAnnot.name(), itemAnnot.alias(), itemAnnot.secondAlias()}) {
                                        if ( array == null && !k.isEmpty() ) array = root.optJSONArray(k);
                                    }
                                }
                            }

                            // When no key yields an array, the field keeps its current value.
                            if (array != null)
                            {
                                field.setAccessible(true);
                                // A fresh list replaces the old one before elements are added, so
                                // reading twice does not duplicate entries.
                                field.set(this, type.newInstance());

                                Class elementClass = null;

                                String t = field.getGenericType().toString();
                                t = t.substring(t.indexOf('<') + 1, t.indexOf('>'));
                                // A generic PagedList field takes its element class from
                                // RegisterItem: value() unless it is left as Object, otherwise
                                // itemClass().
                                if (t.equals("T") && clazz == PagedList.class) {
                                    com.lorvara.callback.RegisterItem itemAnnot =
                                            getClass().getAnnotation(com.lorvara.callback.RegisterItem.class);
                                    // Without the annotation the element class cannot be known, so
                                    // the field stays the new empty list.
                                    if ( itemAnnot == null ) continue;
                                    elementClass = itemAnnot.value() != Object.class ? itemAnnot.value() : itemAnnot.itemClass();
                                } else {
                                    try {
                                        elementClass = Class.forName(t);
                                    } catch ( Exception ex ) {
                                        ex.printStackTrace();
                                        // An element type that cannot be loaded also leaves the
                                        // new empty list.
                                        continue;
                                    }
                                }

                                if (JsonModel.class.isAssignableFrom(elementClass))
                                {
                                    field.setAccessible(true);

                                    ArrayList list = (ArrayList) field.get(this);
                                    for ( int i = 0; i < array.length(); i ++ ) {
                                        // newInstance needs an accessible no-argument constructor.
                                        // A failure goes to the outer catch and stops filling this
                                        // list partway.
                                        JsonModel jm = (JsonModel) elementClass.newInstance();
                                        // An entry that is not an object gives null, which
                                        // parseJson ignores, so the list still gains a default
                                        // model for that entry.
                                        jm.parseJson(array.optJSONObject(i));
                                        list.add(jm);
                                    }
                                }
                                else
                                {
                                    field.setAccessible(true);
                                    ArrayList list = (ArrayList) field.get(this);
                                    // The element class picks a JSONArray getter; for example,
                                    // ArrayList<java.lang.Integer> reads each entry with
                                    // optInt(i).
                                    Method method = findOptArrayMethod(elementClass);
                                    for ( int i = 0; i < array.length(); i ++ ) {
                                        list.add(method.invoke(array, i));
                                    }
                                }
                            }
                        }
                        else if (JsonModel.class.isAssignableFrom(type))
                        {
                            // Nested models try key, then altKey, then fallbackKey, the same chain
                            // that lists use.
                            JSONObject childObj = root.optJSONObject(key);
                            if ( childObj == null && !altKey.isEmpty() ) {
                                childObj = root.optJSONObject(altKey);
                            }
                            if ( childObj == null && !fallbackKey.isEmpty() ) {
                                childObj = root.optJSONObject(fallbackKey);
                            }

                            if (childObj != null)
                            {
                                field.setAccessible(true);

                                try {
                                    // A failure to create or parse the child is printed and leaves
                                    // the field unchanged.
                                    JsonModel jm = (JsonModel) type.newInstance();
                                    jm.parseJson(childObj);
                                    field.set(this, jm);
                                } catch ( Exception ex ) {
                                    ex.printStackTrace();
                                }
                            }
                        } else {
                            // The field type picks the JSONObject getter, for example optInt for
                            // int and optString for String.
                            Method method = findOptMethod(field.getType());
                            // Strings fall through key, altKey and fallbackKey while each result
                            // is empty. optString gives "" for a missing key, so for message,
                            // {"message":"ok"} yields "" from msg and then "ok".
                            if (method.getName().equals("optString"))
                            {
                                String value = (String) method.invoke(root, key);
                                if (!TextUtils.isEmpty(value)) {
                                    field.setAccessible(true);
                                    field.set(this, value);
                                } else if ( !altKey.isEmpty() ){
                                    value = (String) method.invoke(root, altKey);
                                    if (!TextUtils.isEmpty(value)) {
                                        field.setAccessible(true);
                                        field.set(this, value);
                                    } else if ( !fallbackKey.isEmpty() ) {
                                        value = (String) method.invoke(root, fallbackKey);
                                        if (!TextUtils.isEmpty(value)) {
                                            field.setAccessible(true);
                                            field.set(this, value);
                                        }
                                    }
                                }
                            }
                            else
                            {
                                field.setAccessible(true);
                                // Other types read only the main key. A missing key overwrites the
                                // field with the getter's default, such as 0 from optInt.
                                field.set(this, method.invoke(root, key));
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    // The failure is confined to this one field; the loop goes on with the next.
                    ex.printStackTrace();
                }
            }
        }
    }

    /** The first non-empty of the names a key annotation may carry. */
    static String firstOf(String a, String b, String c) {
        // Example: firstOf("", "msg", "x") returns "msg". When a and b are both empty, c is
        // returned even if it is empty too.
        return !a.isEmpty() ? a : !b.isEmpty() ? b : c;
    }

    public void parseJson(JSONObject root)
    {
        // A null object is ignored and the model keeps its current values.
        if (root == null) return;
        readFields(this.getClass(), root);
    }
}
