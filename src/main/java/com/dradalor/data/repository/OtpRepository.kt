/*
 * Runs the login, signup and OTP verification calls without any header and stores the resulting
 * session values in preferencesHelper. These network calls return Retrofit's Response directly and
 * never null; the setters each write one value (token, type, user id, notification, user,
 * logged-in flag), so the caller must invoke every setter it needs.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.VerifyOtpResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import retrofit2.Response

class OtpRepository(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService
) {
    suspend fun login(params: Map<String, String>): Response<LoginResponse> {
        return apiService.login(params)
    }

    private fun getAccessToken(): String? {
        return preferencesHelper.token?.let { "Bearer $it" }
    }

    fun setUserToPref(user: String) {
        preferencesHelper.setUser(user)
    }

    fun setTokenToPref(token: String) {
        // The raw token is stored without a prefix; each repository's getAccessToken adds "Bearer
        // " when reading it.
        preferencesHelper.token = token
    }

    fun setType(type: String) {
        preferencesHelper.type = type
    }

    fun setUserId(userId: String) {
        preferencesHelper.userId = userId
    }

    fun setNotification(notification: String) {
        preferencesHelper.notification = notification
    }

    fun setIsLoggedIn() {
        preferencesHelper.setIsLoggedIn()
    }

    fun logout() {
        preferencesHelper.clear()
    }


    suspend fun signup(params: Map<String, String>): Response<LoginResponse> {
        return apiService.signup(params)
    }

    suspend fun verifyOtp(params: Map<String, String>): Response<VerifyOtpResponse> {
        return apiService.verifyOtp(params)
    }

}
