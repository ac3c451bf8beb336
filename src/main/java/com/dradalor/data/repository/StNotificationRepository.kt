/*
 * Wraps the notification and parent-request calls of ApiService with the same bearer-token guard
 * as the exam calls. Each network method builds the header from the stored token and returns null
 * without a request when there is none, while logout and the user lookup act directly on the
 * shared preferences store.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.AddParentResponse
import com.dradalor.data.models.DeleteNotificationResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.RequestResponse
import com.dradalor.data.models.StNotificationResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import retrofit2.Response

class StNotificationRepository(private val preferencesHelper: PreferencesHelper, private val apiService: ApiService) {

    /**
     * The header format is built separately in each repository, so a change to it must be made in
     * every copy to keep the requests consistent.
     */
    private fun getAccessToken(): String? {
        val token = preferencesHelper.token
        return if (token != null) "Bearer $token" else null
    }

    suspend fun addParents(params: Map<String, String>): Response<AddParentResponse>? {
        // A missing token gives null rather than an error Response, and callers must check for
        // both.
        val authHeader = getAccessToken() ?: return null
        return apiService.addParent(authHeader, params)
    }

    suspend fun acceptRejectRequest(params: Map<String, String>): Response<RequestResponse>? {
        val authHeader = getAccessToken() ?: return null
        return apiService.stAcceptRejectRequest(authHeader, params)
    }

    suspend fun deleteNotification(params: Map<String, String>): Response<DeleteNotificationResponse>? {
        val authHeader = getAccessToken() ?: return null
        return apiService.deleteNotification(authHeader, params)
    }

    suspend fun getNotificationList(): Response<StNotificationResponse>? {
        val authHeader = getAccessToken() ?: return null
        return apiService.getStNotification(authHeader)
    }

    // Clear all data from prefs
    fun logout() {
        // Clearing the preferences removes the token, which makes every later network call here
        // return null.
        preferencesHelper.clear()
    }

    // Get Model From Prefs
    fun getUserFromPrefs(): LoginResponse.Data {
        return preferencesHelper.user
    }
}
