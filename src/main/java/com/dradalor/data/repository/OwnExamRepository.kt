/*
 * Wraps the exam-mark API calls so each request carries the stored token as a Bearer authorization
 * value, and also reads the stored user or clears preferences. Each suspend call first builds that
 * value. When no token is saved it returns null without calling the API, so callers must handle
 * both a null result and the Response itself.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.AddExamMarksResponse
import com.dradalor.data.models.DeleteMarksResponse
import com.dradalor.data.models.ExamMarksResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.OwnExamListResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import retrofit2.Response

class OwnExamRepository(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService
)  {
    /**
     * Prefixes the saved token with "Bearer ", and yields null when no token is stored.
     */
    private  fun getAccessToken(): String? {
        return preferencesHelper.getToken()?.let { "Bearer $it" }
    }

    suspend fun getOwnExamMarks(): Response<ExamMarksResponse>? = getAccessToken()?.let {
        apiService.getOwnExamMarks(it)
    }

    suspend fun getOwnExamList(): Response<OwnExamListResponse>? = getAccessToken()?.let {
        apiService.getOwnExamList(it)
    }

    suspend fun addExamMarks(params: Map<String, String>): Response<AddExamMarksResponse>? = getAccessToken()?.let {
        apiService.addExamMarks(it,params)
    }

    suspend fun deleteExamMarks(params: Map<String, String>): Response<DeleteMarksResponse>? = getAccessToken()?.let {
        apiService.deletExamMarks(it,params)
    }

    fun logout() {
        preferencesHelper.clear()
    }

    fun getUserFromPrefs(): LoginResponse.Data? {
        return preferencesHelper.getUser()
    }
}
