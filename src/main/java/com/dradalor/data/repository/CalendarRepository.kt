/*
 * Fetches the timetable data and PDF download responses from ApiService, each with the stored
 * token prefixed by "Bearer ". Each returns null without making a request when no token is stored.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.DownloadPdfResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.TimeTableResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import retrofit2.Response

class CalendarRepository(private val preferencesHelper: PreferencesHelper, private val apiService: ApiService) {

    private fun getAccessToken(): String? {
        val token = preferencesHelper.getToken()
        return token?.let { "Bearer $it" }
    }


 /**
  * The return inside let exits the method, so the elvis branch only handles a missing token.
  */
 suspend fun getCalendarData(params: Map<String, String>): Response<TimeTableResponse>? {
        getAccessToken()?.let { token ->
            return apiService.getCalendarData(token, params)
        } ?: return null
    }

    /**
     * Same null rule for a missing token; params are forwarded unchanged.
     */
    suspend fun downloadPdf(params: Map<String, String>): Response<DownloadPdfResponse>? {
        getAccessToken()?.let { token ->
            return apiService.downloadPdf(token, params)
        } ?: return null
    }

    fun logout() {
        preferencesHelper.clear()
    }

    /**
     * Returns the user held in preferences, which may be null.
     */
    fun getUserFromPrefs(): LoginResponse.Data? {
        return preferencesHelper.getUser()
    }
}
