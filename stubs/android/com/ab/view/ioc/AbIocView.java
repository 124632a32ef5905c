// Stands in for the AndBase library: marks a field that AbActivity fills with a view.
package com.ab.view.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AbIocView {
	/** The view's id. */
	int id();

	/** Name of a public method (View) of the activity to call on click; empty for none. */
	String click() default "";
}
