/*
 * Sends chat detail requests and chat messages through the ApiService with the saved token
 * attached as a Bearer value, and exposes the saved user and a preference reset. Each network
 * method builds the header first and returns null, with no request made, when no token is stored.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.ChatDetailResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.SendMsgResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response

class ChatDetailRepository(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService
) {
    private fun getAccessToken(): String? {
        // A stored token abc becomes "Bearer abc"; a null token yields null.
        return preferencesHelper.token?.let { "Bearer $it" }
    }

    suspend fun getChatDetail(
        params: Map<String, String>
    ): Response<ChatDetailResponse>? {
        val accessToken = getAccessToken() ?: return null

        return apiService.getGroupChat(
            accessToken,params)
    }


    // Clear user data
    fun logout() {
        preferencesHelper.clear()
    }

    // Get user data
    fun getUserFromPrefs(): LoginResponse.Data? {
        return preferencesHelper.getUser()
    }

    suspend fun sendMsg(
        params: Map<String, RequestBody>
    ,document: MultipartBody.Part?): Response<SendMsgResponse>? {
        val accessToken = getAccessToken() ?: return null

        return apiService.sendMsg(
            accessToken,params,document)
    }

}
