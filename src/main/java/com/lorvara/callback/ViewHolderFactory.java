/*
 * Turns an int layout key into a view and a view holder by looking up a LayoutBinding on the
 * public fields of a base class. inflateLayout and createViewHolder each repeat that lookup, and
 * each failure is printed and reported as null. The base class defaults to StyledSpan and can be
 * replaced with setBaseClass.
 */
package com.lorvara.callback;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class ViewHolderFactory {

    static Class<?> baseClass = StyledSpan.class;

    public static RecyclerView.ViewHolder createViewHolder(View view, int layoutRes) {
        try {
            LayoutBinding binding = findLayoutAnnotation(layoutRes);
            if (binding == null) return null;
            Class<? extends RecyclerView.ViewHolder> holderType = binding.viewHolderClass();
            if (holderType == null && view != null) return null;
            else {
                // getConstructor finds only a public constructor that takes a single View.
                Constructor<? extends RecyclerView.ViewHolder> constructor =
                        holderType.getConstructor(View.class);
                constructor.setAccessible(true);
                return constructor.newInstance(view);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static View inflateLayout(LayoutInflater inflater, ViewGroup viewGroup, int layoutRes) {
        try {
            if (inflater == null) return null;
            LayoutBinding binding = findLayoutAnnotation(layoutRes);
            if (binding == null) return null;
            // A non-zero layoutRes in the binding is inflated directly; otherwise the holder class
            // supplies the layout.
            int newLayout = binding.layoutRes();
            if (newLayout != 0) {
                // The view takes layout params from the parent but is not attached; attaching is
                // left to the caller.
                return inflater.inflate(newLayout, viewGroup, false);
            }

            Class<? extends RecyclerView.ViewHolder> holderType = binding.viewHolderClass();
            if (holderType == null) return null;
            // A holder class with no declared LayoutRes field makes getDeclaredField throw
            // NoSuchFieldException, so the catch returns null.
            if ( holderType.getDeclaredField("LayoutRes") == null ) return null;
            Field field = holderType.getDeclaredField("LayoutRes");
            field.setAccessible(true);
            newLayout = (int)field.get(null);
            return inflater.inflate(newLayout, viewGroup, false);
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
        return null;
    }

    private static LayoutBinding findLayoutAnnotation(int layoutRes) {
        try {
            // getFields lists public fields, inherited ones included. A field matches when it
            // carries LayoutBinding and its value is an Integer equal to layoutRes, and the first
            // match is returned.
            for (Field field : baseClass.getFields()) {
                // get(null) works only for static fields, and any exception ends the whole scan
                // with null.
                Object value = field.get(null);
                LayoutBinding binding = field.getAnnotation(LayoutBinding.class);
                if (binding == null) continue;
                if (value instanceof Integer && ((Integer) value) == layoutRes) {
                    return binding;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static boolean setBaseClass(Class<? extends StyledSpan> cls) {
        // Later lookups use the new class, and the method always returns true.
        baseClass = cls;
        return true;
    }
}
