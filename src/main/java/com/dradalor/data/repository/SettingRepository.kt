/*
 * Sends a notification settings update to the API and keeps user and notification values in
 * preferences. The server update needs a stored token and returns null without a request
 * otherwise, while the local getters and setters work with or without a token.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.LoginResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import retrofit2.Response

class SettingRepository(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService,
) {
    private fun getAccessToken(): String? {
        return preferencesHelper.getToken()?.let { "Bearer $it" }
    }

    suspend fun setNotification1(params: Map<String, String>): Response<LoginResponse>? {
        val accessToken = getAccessToken()  ?: return null // ✅ Get accessToken
        return apiService.setNotification(accessToken, params)
    }

    fun logout() {
        preferencesHelper.clear()
    }
    fun getUserFromPrefs(): LoginResponse.Data? = preferencesHelper.getUser()
    /**
     * Takes the user as a String, while getUserFromPrefs returns LoginResponse.Data.
     */
    fun setUserToPref(user: String) {
        preferencesHelper.setUser(user)
    }
    fun getNotification(): String? = preferencesHelper.getNotification()
    fun setNotification(notification: String) {
        preferencesHelper.setNotification(notification)
    }

}
