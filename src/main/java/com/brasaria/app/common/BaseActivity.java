/*
 * Gives screens reflective view binding, short toasts and a do-nothing target for layouts'
 * android:onClick. A subclass calls loadView after its content view is set. loadView walks from
 * the runtime class up to, but not including, BaseActivity, so fields marked with id in
 * intermediate subclasses are bound too.
 */
package com.brasaria.app.common;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

/**
 * Binds the fields marked with {@link id} to their views and answers the layouts' android:onClick.
 */
public class BaseActivity extends Activity {

    /**
     * RUNTIME retention is required because loadView reads the annotation by reflection while the
     * app runs.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface id {
        int value();
    }

    protected void loadView() {
        // Each class is visited once, and getDeclaredFields lists only that class's own fields, so
        // inherited fields are bound at their declaring class.
        for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                id annotation = field.getAnnotation(id.class);
                if (annotation != null) {
                    try {
                        field.setAccessible(true);
                        // f returns null when the id is not in the current content view, so the
                        // field quietly becomes null. A view of the wrong type makes set throw
                        // IllegalArgumentException, which is not caught here.
                        field.set(this, f(annotation.value()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    protected View f(int id) {
        return findViewById(id);
    }

    public View f(int id, View parent) {
        return parent.findViewById(id);
    }

    protected void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Layouts can name onClick in android:onClick on any screen; subclasses override it to react.
     */
    public void onClick(View view) {
    }
}
