/*
 * Forwards the ad calls (plans, order creation, payment verification and the multipart ad upload)
 * to the API, each with a bearer header made from the stored token. If no token is stored, each
 * call returns null before touching apiService. It also exposes the stored user and a logout that
 * clears the preferences.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.AdvPlanResponse
import com.dradalor.data.models.CreateOrderResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.PostAdResponse
import com.dradalor.data.models.VerifyPaymentResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response

class PostAdRepository constructor(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService
) {
    /**
     * Built fresh from preferences on each read, so a token "abc" becomes "Bearer abc" and a
     * missing token becomes null, which every call below turns into a null result.
     */
    private val accessToken: String?
        get() {
            val token = preferencesHelper.token
            return if (token != null) "Bearer $token" else null
        }


    suspend fun createOrder(params: Map<String, String>): Response<CreateOrderResponse>? {
        val token = accessToken ?: return null
        return apiService.createOrder(token, params)
    }

    suspend fun verifyPayment(params: Map<String, String>): Response<VerifyPaymentResponse>? {
        val token = accessToken ?: return null
        return apiService.verifyPayment(token, params)
    }

    suspend fun postAd(
        params: Map<String, @JvmSuppressWildcards RequestBody>,
        userPicFilePart: MultipartBody.Part?
    ): Response<PostAdResponse>? {
        // Null here means no token was stored and no upload was attempted.
        val token = accessToken ?: return null
        return apiService.addAdvertisement(token, params, userPicFilePart)
    }

    suspend fun getAdvPlan(): Response<AdvPlanResponse>? {
        val token = accessToken ?: return null
        return apiService.getAdvPlan(token)
    }

    fun logout()
    {
        preferencesHelper.clear()
    }

    fun getUserFromPrefs(): LoginResponse.Data? = preferencesHelper.user

}
