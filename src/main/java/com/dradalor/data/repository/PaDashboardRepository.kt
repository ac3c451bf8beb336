/*
 * Offers two logout paths. logout only clears local preferences. logout1 sends the Bearer-prefixed
 * stored token to the API's logout endpoint, and returns null without a request when no token is
 * saved.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.LogoutResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import retrofit2.Response

class PaDashboardRepository(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService
)  {
    private  fun getAccessToken(): String? {
        return preferencesHelper.getToken()?.let { "Bearer $it" }
    }

    fun logout() {
        preferencesHelper.clear()
    }

    suspend fun logout1(): Response<LogoutResponse>? = getAccessToken()?.let {
        apiService.logout(it)
    }


    fun getUserFromPrefs(): LoginResponse.Data? {
        return preferencesHelper.getUser()
    }
}
