/*
 * Sends the ad status request with the stored token as a Bearer value, and returns null without a
 * request when no token is stored. It also exposes logout and the stored user.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.AdStatusResponse
import com.dradalor.data.models.LoginResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import retrofit2.Response

class BaseRepository(private val preferencesHelper: PreferencesHelper, private val apiService: ApiService) {

    private fun getAccessToken(): String? {
        val token = preferencesHelper.getToken()
        return token?.let { "Bearer $it" }
    }


    /**
     * params go to the API unchanged.
     */
    suspend fun adStatus(params: Map<String, String>): Response<AdStatusResponse>? {
        getAccessToken()?.let { token ->
            return apiService.adStatus(token, params)
        } ?: return null
    }


    fun logout() {
        preferencesHelper.clear()
    }

    fun getUserFromPrefs(): LoginResponse.Data? {
        return preferencesHelper.getUser()
    }
}
