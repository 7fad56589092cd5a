/*
 * Application subclass that keeps a static reference to itself for getContext, and applies the
 * saved language at startup and after every configuration change. The language comes from
 * MySession, which falls back to the default_language resource, and setLanguage also writes it
 * back to preferences.
 */
package com.dravira.asmfiredrill.Model;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.dravira.asmfiredrill.Utils.Common.MySession;
import com.dravira.asmfiredrill.Utils.CustomLanguage;

public class MyApp extends Application {

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;

        CustomLanguage.setLanguage(this, new MySession(getBaseContext()).getLanguage());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        CustomLanguage.setLanguage(this, new MySession(getBaseContext()).getLanguage());
    }

    public static Context getContext() {
        return mContext;
    }
}
