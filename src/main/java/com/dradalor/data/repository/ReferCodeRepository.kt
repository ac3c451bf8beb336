/*
 * Fetches the user's referral code and coin history with a bearer token from preferences, and
 * exposes the stored user and a preferences reset. Both fetches return null, and send no request,
 * when no token is stored.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.CoinHistoryResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.ReferralCodeResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import retrofit2.Response

class ReferCodeRepository(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService,
) {
    private fun getAccessToken(): String? {
        return preferencesHelper.getToken()?.let { "Bearer $it" }
    }
    suspend fun getReferCode(): Response<ReferralCodeResponse>? {
        // Null here means no stored token, not a failed request; HTTP errors come back inside the
        // Response.
        val accessToken = getAccessToken() ?: return null
        return apiService.getReferralCode(accessToken)
    }

    suspend fun getCoinHistory(): Response<CoinHistoryResponse>?{
        val accessToken = getAccessToken() ?: return null
        return apiService.getCoinHistory(accessToken)
    }

    fun logout() {
        preferencesHelper.clear()
    }

    fun getUserFromPrefs(): LoginResponse.Data? {
        return preferencesHelper.getUser()
    }

}
