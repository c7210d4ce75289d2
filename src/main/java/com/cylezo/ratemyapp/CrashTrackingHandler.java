package com.cylezo.ratemyapp;

import android.content.Context;
import android.content.SharedPreferences;

class CrashTrackingHandler implements Thread.UncaughtExceptionHandler {

    public CrashTrackingHandler(Thread.UncaughtExceptionHandler defaultHandler, Context context) {
        prefs = context.getSharedPreferences("ratemyapp", Context.MODE_PRIVATE);
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Recorded before delegating, in the same prefs file and key that RatingPrompt checks, so
        // the prompt stays hidden afterwards. Committed at once, as the default handler ends the process.
        prefs.edit().putBoolean("app_has_crashed", true).commit();
        defaultHandler.uncaughtException(thread, ex);
    }

    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final SharedPreferences prefs;
}
