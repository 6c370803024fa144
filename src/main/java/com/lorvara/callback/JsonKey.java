package com.lorvara.callback;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Unset altKey and fallbackKey are empty and skipped during reads.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface JsonKey {
    String key() default "";
    String altKey() default "";
    String fallbackKey() default "";
    // the same three keys under the names that other models use: name/value, alternate/alias, secondAlias
    String name() default "";
    String value() default "";
    String alternate() default "";
    String alias() default "";
    String secondAlias() default "";
}
