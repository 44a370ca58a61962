/* Stand-in for ActiveAndroid (served by no registry here): holds the open database and the tables. */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Cache {
    private static final Map<Class<? extends Model>, TableInfo> sTables = new HashMap<>();
    private static Context sContext;
    private static SQLiteOpenHelper sHelper;

    private Cache() {
    }

    static synchronized void initialize(Context context, String dbName, final List<Class<? extends Model>> models) {
        // A later initialize closes and replaces the helper here, so each new Application gets a
        // fresh database. ActiveAndroid ignores every call after the first.
        if (sHelper != null) {
            sHelper.close();
        }
        sContext = context;
        sHelper = new SQLiteOpenHelper(context, dbName, null, 1) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                db.setForeignKeyConstraintsEnabled(true);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<? extends Model> model : models) {
                    for (String sql : getTableInfo(model).createSql()) {
                        db.execSQL(sql);
                    }
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized SQLiteDatabase openDatabase() {
        return sHelper.getWritableDatabase();
    }

    public static Context getContext() {
        return sContext;
    }

    static synchronized TableInfo getTableInfo(Class<? extends Model> type) {
        TableInfo info = sTables.get(type);
        if (info == null) {
            info = new TableInfo(type);
            sTables.put(type, info);
        }
        return info;
    }

    public static String getTableName(Class<? extends Model> type) {
        return getTableInfo(type).name;
    }

    static String getIdName(Class<? extends Model> type) {
        return getTableInfo(type).idName;
    }
}
