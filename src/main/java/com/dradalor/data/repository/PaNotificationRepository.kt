/*
 * Loads and deletes parent notifications through the API, passing the stored token as a Bearer
 * value. It also reads or clears the locally stored user data.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.DeleteNotificationResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.PaNotificationResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import retrofit2.Response

class PaNotificationRepository(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService
)  {
    private  fun getAccessToken(): String? {
        return preferencesHelper.getToken()?.let { "Bearer $it" }
    }

     /**
      * Returns null and sends nothing when no token is stored. Otherwise params reach the API
      * unchanged.
      */
     suspend fun deleteNotification(params: Map<String, String>): Response<DeleteNotificationResponse>? = getAccessToken()?.let {
        apiService.deleteNotification(it,params)
    }

    suspend fun getNotificationList(): Response<PaNotificationResponse>? = getAccessToken()?.let {
        apiService.getParentNotifications(it)
    }

    fun logout() {
        preferencesHelper.clear()
    }

    fun getUserFromPrefs(): LoginResponse.Data? {
        return preferencesHelper.getUser()
    }
}
