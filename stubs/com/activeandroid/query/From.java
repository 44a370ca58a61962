/* Stand-in for ActiveAndroid (served by no registry here): builds and runs a SELECT or DELETE. */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private final StringBuilder mJoins = new StringBuilder();
    private String mWhere;
    private String[] mArgs;
    private String mOrderBy;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    /**
     * Returns this From, unlike ActiveAndroid, where leftJoin returns a Join whose on gives the
     * From back.
     */
    public From leftJoin(Class<? extends Model> table) {
        mJoins.append(" LEFT JOIN ").append(Cache.getTableName(table));
        return this;
    }

    public From on(String on) {
        mJoins.append(" ON ").append(on);
        return this;
    }

    public From where(String where, Object... args) {
        mWhere = where;
        mArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            mArgs[i] = String.valueOf(args[i]);
        }
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /** The matching models, or null for a DELETE, which removes them. */
    public <T extends Model> List<T> execute() {
        String table = Cache.getTableName(mType);
        if (mDelete) {
            Cache.openDatabase().delete(table, mWhere, mArgs);
            return null;
        }
        String sql = "SELECT " + table + ".* FROM " + table + mJoins
                + (mWhere != null ? " WHERE " + mWhere : "") + (mOrderBy != null ? " ORDER BY " + mOrderBy : "");
        List<T> models = new ArrayList<>();
        Cursor cursor = Cache.openDatabase().rawQuery(sql, mArgs);
        try {
            while (cursor.moveToNext()) {
                @SuppressWarnings("unchecked")
                T model = (T) mType.getDeclaredConstructor().newInstance();
                model.loadFromCursor(cursor);
                models.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return models;
    }

    /**
     * Runs the whole query and keeps the first model, unlike ActiveAndroid, which adds LIMIT 1.
     */
    public <T extends Model> T executeSingle() {
        List<T> models = execute();
        return models.isEmpty() ? null : models.get(0);
    }
}
