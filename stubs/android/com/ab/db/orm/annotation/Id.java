// Stands in for the AndBase library: ORM annotation, read by AbDBHelper and AbDBDaoImpl.
package com.ab.db.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The autoincrement primary key; its @Column is left out of inserts. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
