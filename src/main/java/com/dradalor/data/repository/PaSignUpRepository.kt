/*
 * Handles parent sign-up and access requests, and stores the user, token, type and notification
 * strings in preferences. The sign-up, access and student-list calls go out without any token.
 * checkUser needs a stored token, so it returns null without a request until setTokenToPref has
 * saved one.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.AccessResponse
import com.dradalor.data.models.CheckUserResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.PaSignUpResponse
import com.dradalor.data.models.StdResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import retrofit2.Response

class PaSignUpRepository(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService
)  {
    /**
     * Builds the same Bearer value as the other repositories, and returns null while no token has
     * been saved.
     */
    private  fun getAccessToken(): String? {
        return preferencesHelper.getToken()?.let { "Bearer $it" }
    }

    suspend fun parentsSignUp(params: Map<String, String>): Response<PaSignUpResponse> {
        return apiService.parentsSignUp(params)
    }

    suspend fun getAccess(params: Map<String, String>): Response<AccessResponse> {
        return apiService.getAccess(params)
    }

    fun setUserToPref(user: String) {
        preferencesHelper.setUser(user)
    }

    fun setTokenToPref(token: String) {
        preferencesHelper.setToken(token)
    }

    fun  setType(type: String) {
        preferencesHelper.setType(type)
    }

    fun logout() {
        preferencesHelper.clear()
    }

    fun getUserFromPrefs(): LoginResponse.Data? {
        return preferencesHelper.getUser()
    }

     fun setNotification(notification: String) {
        preferencesHelper.setNotification(notification)
    }

    suspend  fun checkUser(params: Map<String, String>): Response<CheckUserResponse>? = getAccessToken()?.let {
        apiService.checkUser(it,params)
    }

    suspend fun getStdListT(): Response<StdResponse> {
        return apiService.getStdList()
    }
}
