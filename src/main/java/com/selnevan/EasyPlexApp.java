/*
 * Saves the application context in a static field at onCreate; the field stays null before that.
 */
package com.selnevan;

import android.app.Application;
import android.content.Context;

public class EasyPlexApp extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
