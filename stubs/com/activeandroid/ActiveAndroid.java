/*
 * Stand-in for ActiveAndroid (served by no registry here): opens the database named by the
 * manifest's AA_DB_NAME with the tables of the models listed in AA_MODELS, and runs transactions.
 */
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class ActiveAndroid {
    private ActiveAndroid() {
    }

    public static void initialize(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            List<Class<? extends Model>> models = new ArrayList<>();
            // AA_MODELS must be set here, else this throws NullPointerException. ActiveAndroid
            // itself scans the app's classes for models when AA_MODELS is absent.
            for (String name : metaData.getString("AA_MODELS").split(",")) {
                models.add(Class.forName(name.trim()).asSubclass(Model.class));
            }
            Cache.initialize(context, metaData.getString("AA_DB_NAME"), models);
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void beginTransaction() {
        Cache.openDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        Cache.openDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        Cache.openDatabase().endTransaction();
    }
}
