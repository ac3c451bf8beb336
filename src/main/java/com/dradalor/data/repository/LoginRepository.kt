/*
 * Performs the login and OTP requests without a token. It stores session values supplied by the
 * caller (token, type, user id, user and the logged-in flag) into the preferences that the other
 * repositories read.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.SendOtpResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import retrofit2.Response

class LoginRepository(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService
) {


    /**
     * No token is attached, and the result is never null, unlike the authenticated calls.
     */
    suspend fun login(params: Map<String, String>): Response<LoginResponse> {
        return apiService.login(params)
    }

    suspend fun sendOtp(params: Map<String, String>): Response<SendOtpResponse> {
        return apiService.sendOtp(params)
    }

    fun setUserToPref(user: String) {
        preferencesHelper.setUser(user)
    }

    /**
     * Stored raw; the other repositories add the "Bearer " prefix when they read it.
     */
    fun setTokenToPref(token: String) {
        preferencesHelper.token = token
    }

    fun setType(type: String) {
        preferencesHelper.type = type
    }

    fun setUserId(userId: String) {
        preferencesHelper.userId = userId
    }

    fun setIsLoggedIn()=preferencesHelper.setIsLoggedIn()

    fun logout() {
        preferencesHelper.clear()
    }

    fun setNotification(notification: String) {
        preferencesHelper.notification=notification
    }

    /**
     * Returns null when nothing is stored, otherwise the stored value's string form.
     */
    fun getNotification(): String? {
        return  preferencesHelper.notification?.toString()
    }
}
