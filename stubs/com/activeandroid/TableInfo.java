/* Stand-in for ActiveAndroid (served by no registry here): a model's table, id and columns. */
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class TableInfo {
    final String name;
    final String idName;
    final List<Field> fields = new ArrayList<>();

    TableInfo(Class<? extends Model> type) {
        // A model without @Table throws NullPointerException here; ActiveAndroid falls back to the
        // class's simple name.
        Table table = type.getAnnotation(Table.class);
        name = table.name();
        idName = table.id();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
    }

    static String columnName(Field field) {
        String name = field.getAnnotation(Column.class).name();
        return name.isEmpty() ? field.getName() : name;
    }

    /** CREATE TABLE and CREATE INDEX statements; model fields reference the other table's id. */
    List<String> createSql() {
        List<String> sql = new ArrayList<>();
        StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (" + idName
                + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields) {
            Column column = field.getAnnotation(Column.class);
            String columnName = columnName(field);
            // Every column that is not a String is declared INTEGER here. ActiveAndroid declares
            // floating-point fields REAL and byte arrays BLOB.
            create.append(", ").append(columnName).append(field.getType() == String.class ? " TEXT" : " INTEGER");
            if (column.unique()) {
                create.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
            }
            if (Model.class.isAssignableFrom(field.getType())) {
                TableInfo other = Cache.getTableInfo(field.getType().asSubclass(Model.class));
                create.append(" REFERENCES ").append(other.name).append("(").append(other.idName)
                        .append(") ON DELETE ").append(column.onDelete().name().replace('_', ' '));
            }
            if (column.index()) {
                sql.add("CREATE INDEX IF NOT EXISTS index_" + name + "_" + columnName + " ON " + name + "("
                        + columnName + ")");
            }
        }
        sql.add(0, create.append(")").toString());
        return sql;
    }

    /** The value as stored: booleans as 0/1, dates as epoch milliseconds, models as their id. */
    static Object toColumnValue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        } else if (value instanceof Date) {
            return ((Date) value).getTime();
        } else if (value instanceof Model) {
            return ((Model) value).getId();
        }
        return value;
    }
}
