package com.lorvara.callback;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NamedField 
{
	/**
	 * Runtime field annotation with an optional name, empty by default.
	 */
	String value() default "";
	/** The same label under the name some requests use; read where value() is empty. */
	String name() default "";
}
