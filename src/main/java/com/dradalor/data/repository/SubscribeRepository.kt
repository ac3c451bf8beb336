/*
 * Wraps API calls for orders, payment verification, syllabus purchase, coin price and download
 * status, plus local user and logout helpers. Each network method first builds a bearer header
 * from the stored token. It passes that header and the caller's parameters to ApiService and
 * returns the Retrofit Response unchanged. When no token is stored, the method returns null
 * without sending a request, so callers must handle null apart from an unsuccessful Response.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.BuySyllabusResponse
import com.dradalor.data.models.CoinPriceResponse
import com.dradalor.data.models.CreateOrderResponse
import com.dradalor.data.models.DownloadStatusResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.VerifyPaymentResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import retrofit2.Response

class SubscribeRepository(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService
) {
    /**
     * Returns null when no token is stored; otherwise adds the prefix, so token abc becomes Bearer
     * abc.
     */
    private fun getAccessToken(): String? {
        return preferencesHelper.token?.let { "Bearer $it" }
    }

    suspend fun downloadStatus(params: Map<String, String>): Response<DownloadStatusResponse>?{
        val accessToken=getAccessToken()?:return null
        return apiService.downloadStatus(accessToken,params)
    }

    suspend fun createOrder(params: Map<String, String>): Response<CreateOrderResponse>?{
        val accessToken=getAccessToken()?:return null
        return apiService.createOrder(accessToken,params)
    }

    suspend fun verifyPayment(params: Map<String, String>): Response<VerifyPaymentResponse>?{
        val accessToken=getAccessToken()?:return null
        return apiService.verifyPayment(accessToken,params)
    }

    suspend fun buySyllabus(params: Map<String, String>): Response<BuySyllabusResponse>?{
        val accessToken=getAccessToken()?:return null
        return apiService.buySyllabus(accessToken,params)
    }

    suspend fun getCoin(): Response<CoinPriceResponse>?{
        val accessToken=getAccessToken()?:return null
        return apiService.getCoin(accessToken)
    }
    /**
     * Only calls clear on the helper; no request is sent to the server.
     */
    fun logout() {
        preferencesHelper.clear()
    }

    fun getUserFromPrefs(): LoginResponse.Data? {
        return preferencesHelper.user
    }

}
