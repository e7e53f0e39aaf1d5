package com.tjeannin.provigen.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * To be used with a @Column annotation. <br>
 * <br>
 * 
 * Mark a Column as an id field.<br>
 * 
 * Usage : <br>
 * <br>
 * @Column("INTEGER") <br>
 * @Id <br> 
 * String ID = "_id";
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
