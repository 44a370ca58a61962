/* Stand-in for ActiveAndroid (served by no registry here): starts a DELETE of a model's rows. */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
