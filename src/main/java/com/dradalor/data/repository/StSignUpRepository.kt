/*
 * Handles student registration and the saving of the session that follows it. Unlike the other
 * repositories, its API calls send no authorization header and never return null, because they run
 * before a token exists. setTokenToPref stores the raw token, which the other repositories later
 * prefix with "Bearer ".
 */
package com.dradalor.data.repository

import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.StSignUpResponse
import com.dradalor.data.models.StdResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import retrofit2.Response

class StSignUpRepository(private val preferencesHelper: PreferencesHelper, private val apiService: ApiService) {

    // Register
    suspend fun studentSignUp(params: Map<String, String>): Response<StSignUpResponse> = apiService.studentSignUp(params)

    // Save Model
    fun setUserToPref(user: String) {
        // The user is saved as a string here but read back as LoginResponse.Data by
        // getUserFromPrefs, so the saved string must match that model's shape.
        preferencesHelper.setUser(user)
    }

    // Save Token
    fun setTokenToPref(token: String) {
        preferencesHelper.token = token
    }

    // Save Type
    fun setType(type: String) {
        preferencesHelper.type = type
    }

    // Clear all data from prefs
    fun logout() {
        preferencesHelper.clear()
    }

    // Get Model From Prefs
    fun getUserFromPrefs(): LoginResponse.Data {
        return preferencesHelper.user
    }

    // Save Notification
    fun setNotification(notification: String) {
        preferencesHelper.notification = notification
    }


    // Standard List from Cloud
    suspend fun getStdListT(): Response<StdResponse> {
        return apiService.getStdList()
    }
}
