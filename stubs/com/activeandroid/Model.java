/* Stand-in for ActiveAndroid (served by no registry here): a row of a @Table, saved and loaded by its id. */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

public abstract class Model {
    private Long mId = null;

    public final Long getId() {
        return mId;
    }

    /** Inserts a new row, or updates the row of this id; returns the id. */
    public final long save() {
        TableInfo info = Cache.getTableInfo(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : info.fields) {
                Object value = TableInfo.toColumnValue(field.get(this));
                String column = TableInfo.columnName(field);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof String) {
                    values.put(column, (String) value);
                } else {
                    values.put(column, ((Number) value).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // save and delete never notify the content resolver here. ActiveAndroid calls notifyChange
        // on the model's URI, so loaders on its ContentProvider re-query.
        SQLiteDatabase db = Cache.openDatabase();
        if (mId == null) {
            mId = db.insert(info.name, null, values);
        } else {
            db.update(info.name, values, info.idName + "=?", new String[] {mId.toString()});
        }
        return mId;
    }

    public final void delete() {
        TableInfo info = Cache.getTableInfo(getClass());
        Cache.openDatabase().delete(info.name, info.idName + "=?", new String[] {mId.toString()});
    }

    public static <T extends Model> T load(Class<T> type, long id) {
        return new Select().from(type).where(Cache.getTableName(type) + "." + Cache.getIdName(type) + "=?", id)
                .executeSingle();
    }

    /** The rows of type whose column foreignKey holds this row's id. */
    protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(Cache.getTableName(type) + "." + foreignKey + "=?", getId()).execute();
    }

    /** Fills this model from the current row; a model field loads the row it refers to. */
    public final void loadFromCursor(Cursor cursor) {
        TableInfo info = Cache.getTableInfo(getClass());
        mId = cursor.getLong(cursor.getColumnIndexOrThrow(info.idName));
        try {
            for (Field field : info.fields) {
                int index = cursor.getColumnIndex(TableInfo.columnName(field));
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                // Fields of other types, such as int or double, stay unset here, while
                // ActiveAndroid reads them through its type serializers.
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(this, cursor.getString(index));
                } else if (type == boolean.class) {
                    field.set(this, cursor.getLong(index) != 0);
                } else if (type == long.class) {
                    field.set(this, cursor.getLong(index));
                } else if (type == Date.class) {
                    field.set(this, new Date(cursor.getLong(index)));
                } else if (Model.class.isAssignableFrom(type)) {
                    field.set(this, load(type.asSubclass(Model.class), cursor.getLong(index)));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
