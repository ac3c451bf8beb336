/*
 * Loads the notification list and handles accepting, rejecting and deleting notifications through
 * apiService with a bearer header from the stored token. All three network methods stop early with
 * null when no token is stored; otherwise they pass back Retrofit's Response, whose HTTP status
 * the caller still has to check.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.DeleteNotificationResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.NotificationResponse
import com.dradalor.data.models.RequestStatusResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import retrofit2.Response

class NotificationRepository(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService
) {
    private fun getAccessToken(): String? {
        return preferencesHelper.token?.let { "Bearer $it" }
    }

    suspend fun getNotificationList(): Response<NotificationResponse>? {
        val accessToken: String = getAccessToken() ?: return null
        // The list comes from the tutor notification endpoint of apiService.
        return apiService.getTutorNotificationList(accessToken)
    }

    /**
     * One call serves both accept and reject, with only the params map passed beside the header.
     */
    suspend fun acceptRejectRequest(params: Map<String, String>): Response<RequestStatusResponse>? {
        val accessToken: String = getAccessToken() ?: return null
        return apiService.acceptRejectRequest(accessToken, params)
    }

    suspend fun deleteNotification(params: Map<String, String>): Response<DeleteNotificationResponse>? {
        val accessToken: String = getAccessToken() ?: return null
        return apiService.deleteNotification(accessToken, params)
    }

    fun logout() {
        preferencesHelper.clear()
    }

    fun getUserFromPrefs(): LoginResponse.Data {
        return preferencesHelper.getUser()
    }

}
