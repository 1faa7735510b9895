package com.mobile.mes.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime for reflection on fields; both array members default to a single empty
 * string, not an empty array.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Menudata {
	boolean MenudataNullOrEmpty() default false;
	String[] RegexStrArray() default {""};
	String[] ExceptionArray() default {""};
}
