/*
 * Runtime-retained field annotation holding a null-or-empty flag and two string arrays, each array
 * defaulting to one empty string.
 */
package com.mobile.mes.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidateField {
	boolean ValidateNullOrEmpty() default false;
	String[] RegexStrArray() default {""};
	String[] ExceptionStrArray() default {""};
}
