/* Stand-in for ActiveAndroid (served by no registry here): marks a model field stored in a column. */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    /**
     * Only these actions exist here; ActiveAndroid's annotation also offers others, such as IGNORE
     * and SET_NULL.
     */
    enum ConflictAction { FAIL, REPLACE }

    enum ForeignKeyAction { NO_ACTION, CASCADE }

    /** The column's name; empty means the field's name. */
    String name() default "";

    boolean unique() default false;

    ConflictAction onUniqueConflict() default ConflictAction.FAIL;

    boolean index() default false;

    /** Applies to fields that hold another model, stored as that row's id. */
    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;
}
