/*
 * Names, on a field, a JsonModel subclass readable by reflection at runtime; defaults to JsonModel
 * itself.
 */
package com.lorvara.callback;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ItemClass 
{
	Class<? extends JsonModel> value() default JsonModel.class;
}
