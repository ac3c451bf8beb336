/*
 * Wraps the advertisement and payment calls of ApiService so that each one sends the stored login
 * token as a Bearer value. Each suspend method reads the token anew from PreferencesHelper,
 * forwards its arguments unchanged, and returns null without making a request when no token is
 * stored.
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

class AdvPlanRepository(private val preferencesHelper: PreferencesHelper, private val apiService: ApiService) {

    /**
     * For a stored token "abc" this yields "Bearer abc"; with no stored token it yields null.
     */
    private fun getAccessToken(): String? {
        val token = preferencesHelper.getToken()
        return token?.let { "Bearer $it" }
    }

    suspend fun postAd(
        params: Map<String, RequestBody>,
        userPicFilePart: MultipartBody.Part?
    ): Response<PostAdResponse>? {
        // The return inside let exits postAd itself, so the elvis branch runs only when the token
        // is missing; a null userPicFilePart is passed on as it is.
        getAccessToken()?.let { token ->
            return apiService.addAdvertisement(token, params, userPicFilePart)
        } ?: return null
    }

    suspend fun getAdvPlan(): Response<AdvPlanResponse>? {
        getAccessToken()?.let { token ->
            return apiService.getAdvPlan(token)
        } ?: return null
    }

    suspend fun createOrder(params: Map<String, String>): Response<CreateOrderResponse>? {
        getAccessToken()?.let { token ->
            return apiService.createOrder(token, params)
        } ?: return null
    }

    suspend fun verifyPayment(params: Map<String, String>): Response<VerifyPaymentResponse>? {
        getAccessToken()?.let { token ->
            return apiService.verifyPayment(token, params)
        } ?: return null
    }

    fun logout() {
        preferencesHelper.clear()
    }

    fun getUserFromPrefs(): LoginResponse.Data? {
        return preferencesHelper.getUser()
    }
}
