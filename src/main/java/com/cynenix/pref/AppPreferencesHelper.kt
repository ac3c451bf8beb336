package com.cynenix.pref

import android.content.Context
import com.dradalor.data.models.LoginResponse
import com.dradalor.utils.Prefs
import com.squareup.moshi.Moshi

/**
 * PreferencesHelper kept in SharedPreferences. The user is stored as the JSON the ViewModels
 * write with a plain Moshi adapter, and read back with the same adapter.
 */
class AppPreferencesHelper(context: Context) : PreferencesHelper {

    private val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    /** Prefs' file: the type is kept there as "user_type", where the push service reads it. */
    private val userPrefs = context.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE)

    private fun get(key: String): String? = prefs.getString(key, null)

    private fun put(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    override fun getToken(): String? = get("token")

    override fun setToken(token: String?) = put("token", token)

    override fun getType(): String? = userPrefs.getString("user_type", null)

    override fun setType(type: String?) = userPrefs.edit().putString("user_type", type).apply()

    override fun getUserId(): String? = get("user_id")

    override fun setUserId(userId: String?) = put("user_id", userId)

    override fun getNotification(): String? = get("notification")

    override fun setNotification(notification: String?) = put("notification", notification)

    override fun getUser(): LoginResponse.Data? = get("user")?.let {
        Moshi.Builder().build().adapter(LoginResponse.Data::class.java).fromJson(it)
    }

    override fun setUser(json: String?) = put("user", json)

    override fun isLoggedIn(): Boolean = prefs.getBoolean("is_logged_in", false)

    override fun setIsLoggedIn() = prefs.edit().putBoolean("is_logged_in", true).apply()

    override fun clear() = prefs.edit().clear().apply()
}
