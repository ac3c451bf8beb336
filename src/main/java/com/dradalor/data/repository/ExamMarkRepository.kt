/*
 * Loads tutor exam marks using the stored token as a "Bearer" header. Without a stored token it
 * returns null and makes no request. Logout and the cached user come straight from preferences.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.TutorExamMarksResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import retrofit2.Response

class ExamMarkRepository(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService
) {

    private fun getAccessToken(): String? {
        val token = preferencesHelper.token ?: return null
        return "Bearer $token"
    }

    /**
     * Callers must check for null before reading the Response.
     */
    suspend fun getTutorExamMarks(params: Map<String, String>): Response<TutorExamMarksResponse>? {
        val token = getAccessToken() ?: return null
        return apiService.getTutorExamMarks(token, params)
    }

    fun logout() {
        preferencesHelper.clear()
    }

    fun getUserFromPrefs(): LoginResponse.Data {
        return preferencesHelper.getUser()
    }
}
