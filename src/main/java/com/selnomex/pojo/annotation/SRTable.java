/*
 * Runtime type annotation that names a class's table and its primary key column; neither member
 * has a default, so both must be given.
 */
package com.selnomex.pojo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 对象对应的数据库表名及主键列
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SRTable {
    String name();

    String primaryKey();
}
