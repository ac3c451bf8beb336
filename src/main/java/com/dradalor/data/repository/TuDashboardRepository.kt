/*
 * Serves the dashboard with a server logout call, the stored type and user, and a local clear of
 * preferences.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.LogoutResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import retrofit2.Response

class TuDashboardRepository(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService
) {
    private fun getAccessToken(): String? {
        return preferencesHelper.token?.let { "Bearer $it" }
    }
    /**
     * Sends the logout request with the bearer header and returns null without a request when no
     * token is stored. It clears nothing locally.
     */
    suspend fun logout1(): Response<LogoutResponse>?{
        val accessToken=getAccessToken()?:return null
        return apiService.logout(accessToken)
    }

    /**
     * Converts whatever the helper stores as type to a string; null when unset.
     */
    fun getType(): String? {
        return preferencesHelper.type?.toString()
    }
    fun logout() {
        preferencesHelper.clear()
    }


    fun getUserFromPrefs(): LoginResponse.Data? {
        return preferencesHelper.user
    }


}
