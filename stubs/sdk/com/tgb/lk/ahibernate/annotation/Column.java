/*
 * Stand-in for the AHibernate ORM: @Column maps a model field to the named table column. The
 * column's SQLite type follows the field's Java type (see TableHelper).
 */
package com.tgb.lk.ahibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	String name();
}
