// Stands in for the AndBase library: an Activity that fills its @AbIocView fields.
package com.ab.activity;

import android.app.Activity;
import android.view.View;

import com.ab.view.ioc.AbIocView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AbActivity extends Activity {

	/** After inflating, sets every @AbIocView field to its view and binds its click method. */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		try {
			for (Class<?> c = getClass(); c != AbActivity.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					AbIocView ioc = f.getAnnotation(AbIocView.class);
					if (ioc == null) continue;
					View v = findViewById(ioc.id());
					f.setAccessible(true);
					f.set(this, v);
					if (v != null && !ioc.click().isEmpty()) {
						final Method m = getClass().getMethod(ioc.click(), View.class);
						v.setOnClickListener(view -> {
							try {
								m.invoke(AbActivity.this, view);
							} catch (ReflectiveOperationException e) {
								throw new RuntimeException(e);
							}
						});
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
