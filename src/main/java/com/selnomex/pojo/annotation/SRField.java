/*
 * Runtime field annotation whose required value names the database column that the field maps to.
 */
package com.selnomex.pojo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段对应的列名（列名与字段名不同时使用）
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SRField {
    String value();
}
