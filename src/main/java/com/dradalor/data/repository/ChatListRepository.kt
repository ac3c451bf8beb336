/*
 * Fetches the chat list with the saved token sent as a Bearer value, and gives access to the saved
 * user and to clearing preferences; the fetch returns null without any request when no token is
 * stored.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.ChatListResponse
import com.dradalor.data.models.LoginResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import retrofit2.Response

class ChatListRepository(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService
) {
    private fun getAccessToken(): String? {
        return preferencesHelper.token?.let { "Bearer $it" }
    }

    suspend fun getChatList(
    ): Response<ChatListResponse>? {
        val accessToken = getAccessToken() ?: return null

        return apiService.getChatList(
            accessToken)
    }

    // Clear user data
    fun logout() {
        preferencesHelper.clear()
    }

    // Get user data
    fun getUserFromPrefs(): LoginResponse.Data? {
        return preferencesHelper.getUser()
    }


}
