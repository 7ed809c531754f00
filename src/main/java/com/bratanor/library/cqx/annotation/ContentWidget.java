/*
 * Read at runtime by BaseFragmentActivity, which sets each marked field of its concrete class to
 * findViewById(value) after setContentView.
 */
package com.bratanor.library.cqx.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view field that is filled from the view with this id once the layout is set.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ContentWidget {
    int value();
}
