/*
 * Runs sign-up and OTP requests without any token and writes session values to preferences. Unlike
 * the token-guarded repositories, both network calls return a non-null Response. The setters let a
 * caller store the user, token, type and user id and mark the session logged in, and the order of
 * those writes is left to the caller.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.SendOtpResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import retrofit2.Response

class SignUpRepository(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService
) {
    suspend fun signup(params: Map<String, String>): Response<LoginResponse> {
        return apiService.signup(params)
    }
    // 🔔 Send OTP Endpoint
    suspend fun sendOtp(params: Map<String, String>): Response<SendOtpResponse> {
        return apiService.sendOtp(params)
    }

    fun setUserToPref(user: String) {
        preferencesHelper.setUser(user)
    }

    fun setTokenToPref(token: String) {
        // Stores the raw token; the other repositories add the Bearer prefix when they read it
        // back.
        preferencesHelper.setToken(token)
    }

    fun setType(type: String) {
        preferencesHelper.setType(type)
    }

    fun setUserId(userId: String) {
        preferencesHelper.setUserId(userId)
    }

    fun setIsLoggedIn() {
        preferencesHelper.setIsLoggedIn()
    }

    // ✅ Clear user session
    fun logout() {
        preferencesHelper.clear()
    }


    fun getNotification(): String? = preferencesHelper.getNotification()
    fun setNotification(notification: String) {
        preferencesHelper.setNotification(notification)
    }
}
