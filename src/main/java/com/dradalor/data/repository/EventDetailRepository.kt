/*
 * Fetches event details with a bearer header built from the stored token. When no token is stored
 * it returns null instead of calling the API. Logout and the cached user come straight from
 * preferences.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.EventDetailResponse
import com.dradalor.data.models.LoginResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import retrofit2.Response

class EventDetailRepository(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService
) {

    private fun getAccessToken(): String? {
        val token = preferencesHelper.token ?: return null
        return "Bearer $token"
    }

    /**
     * A null result means no token was stored. It is distinct from a Response that carries an HTTP
     * error.
     */
    suspend fun getEventDetail(params: Map<String, String>): Response<EventDetailResponse>? {
        val token = getAccessToken() ?: return null
        return apiService.getEventDetail(token, params)
    }

    fun logout() {
        preferencesHelper.clear()
    }

    fun getUserFromPrefs(): LoginResponse.Data {
        return preferencesHelper.getUser()
    }
}
