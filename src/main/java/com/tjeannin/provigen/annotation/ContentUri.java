package com.tjeannin.provigen.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a Contract Field as a content uri. <br>
 * <br>
 * 
 * Usage : <br>
 * <br>
 * <code>
 * @ContentUri <br>
 * public static final String CONTENT_URI = "content://" + AUTHORITY + "/" + TABLE_NAME;
 * </code>
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ContentUri {
}
