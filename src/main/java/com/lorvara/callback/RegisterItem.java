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
	Class<?> value();
	String group() default "";
	String label() default "";
	String hint() default "";
}
