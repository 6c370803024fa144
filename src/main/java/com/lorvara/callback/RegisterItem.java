package com.lorvara.callback;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RegisterItem 
{
	/**
	 * Runtime type annotation naming a class, with optional group, label and hint text.
	 */
	Class<?> value() default Object.class;
	String group() default "";
	String label() default "";
	String hint() default "";
	// the same under the names that other lists use: itemClass for value, the list keys after hint
	Class<?> itemClass() default Object.class;
	String listKey() default "";
	String altListKey() default "";
	String key() default "";
	String name() default "";
	String alias() default "";
	String secondAlias() default "";
}
