/*
 * Serves a dashboard with three API calls: an access check sent without a token, plus an ad status
 * query and a server logout that both need a bearer token from preferences. It also exposes the
 * stored user and a local preferences reset. The token-guarded calls return null without a request
 * when no token is stored.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.AccessResponse
import com.dradalor.data.models.AdStatusResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.LogoutResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import retrofit2.Response

class StDashboardRepository(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService,
) {
    private fun getAccessToken(): String? {
        return preferencesHelper.getToken()?.let { "Bearer $it" }
    }
    suspend fun getAccess(params: Map<String, String>): Response<AccessResponse> {
        return apiService.getAccess(params)
    }
    suspend fun adStatus(params: Map<String, String>): Response<AdStatusResponse>? {
        val accessToken = getAccessToken() ?: return null
        return apiService.adStatus(accessToken, params)}

    fun logout() {
        preferencesHelper.clear()
    }

    fun getUserFromPrefs(): LoginResponse.Data? = preferencesHelper.getUser()
    /**
     * Only tells the server to log out and touches no stored data; clearing local state is the
     * separate logout method.
     */
    suspend fun logout1(): Response<LogoutResponse>? {
        val accessToken = getAccessToken() ?: return null
        return apiService.logout(accessToken)}


}
