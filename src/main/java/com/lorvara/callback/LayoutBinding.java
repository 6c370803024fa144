/*
 * Marks an int constant that ViewHolderFactory matches to a layout key, naming the holder class to
 * build.
 */
package com.lorvara.callback;

import android.support.v7.widget.RecyclerView;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface LayoutBinding {
    // 0 means the layout comes from the holder class's static LayoutRes field.
    int layoutRes() default 0;
    Class<? extends RecyclerView.ViewHolder> viewHolderClass();
}
