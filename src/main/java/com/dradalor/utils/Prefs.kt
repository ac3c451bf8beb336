package com.dradalor.utils

import android.content.Context

/** Plain key-value settings of the signed-in user ("user_type", ...); cleared on logout. */
object Prefs {
    const val FILE = "prefs"

    fun getValue(context: Context, key: String, defaultValue: String): String? =
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, defaultValue)

    fun setValue(context: Context, key: String, value: String) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    fun clearAllData(context: Context) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().clear().apply()
    }
}

/** Settings of the app itself ("is_app": the intro was seen), kept across logouts. */
object PrefsApp {
    private const val FILE = "prefs_app"

    fun getValue(context: Context, key: String, defaultValue: String): String? =
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, defaultValue)

    fun setValue(context: Context, key: String, value: String) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }
}
