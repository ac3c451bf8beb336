/*
 * Wraps the exam and syllabus calls of ApiService so that each request carries a bearer header
 * built from the token kept in PreferencesHelper. Every network method first calls getAccessToken.
 * When no token is stored, it returns null without sending anything, so callers must treat null as
 * a missing session, separate from an unsuccessful Response. Profile reads and logout go straight
 * to the same preferences store, whose state this class shares with the other repositories built
 * on that helper.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.AddSyllabusResponse
import com.dradalor.data.models.BuySyllabusResponse
import com.dradalor.data.models.DownloadStatusResponse
import com.dradalor.data.models.ExamListResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.StAddExamResponse
import com.dradalor.data.models.SubscribeExamResponse
import com.dradalor.data.models.SyllabusHistoryResponse
import com.dradalor.data.models.SyllabusResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response

class StExamRepository(private val preferencesHelper: PreferencesHelper, private val apiService: ApiService) {

    /**
     * Prefixes the stored token with "Bearer ", so a stored token abc becomes "Bearer abc". Only a
     * null token yields null, and any other stored value is sent as it is.
     */
    private fun getAccessToken(): String? {
        val token = preferencesHelper.token
        return if (token != null) "Bearer $token" else null
    }

    suspend fun buySyllabus(params: Map<String, String>): Response<BuySyllabusResponse>? {
        // The elvis return stops the call before any request is made when no token is stored,
        // which is why every network method here has a nullable return type.
        val authHeader = getAccessToken() ?: return null
        return apiService.buySyllabus(authHeader, params)
    }

    suspend fun downloadStatus(params: Map<String, String>): Response<DownloadStatusResponse>? {
        val authHeader = getAccessToken() ?: return null
        return apiService.downloadStatus(authHeader, params)
    }

    suspend fun subscribeExam(params: Map<String, String>): Response<SubscribeExamResponse>? {
        val authHeader = getAccessToken() ?: return null
        return apiService.subscribeExam(authHeader, params)
    }

    //Exam List from Cloud
    suspend fun getExamList(): Response<ExamListResponse>? {
        val authHeader = getAccessToken() ?: return null
        return apiService.getExamList(authHeader)
    }

    //Syllabus List from Cloud
    suspend fun getSyallabusList(): Response<SyllabusResponse>? {
        val authHeader = getAccessToken() ?: return null
        return apiService.getSyllabus(authHeader)
    }

    //Syllabus History List from Cloud
    suspend fun getSyllabusHistory(): Response<SyllabusHistoryResponse>? {
        val authHeader = getAccessToken() ?: return null
        return apiService.getSyllabusHistory(authHeader)
    }


    // Clear all data from prefs
    fun logout() {
        // Removes the stored token along with everything else, so every network method in this
        // class returns null until a new token is saved.
        preferencesHelper.clear()
    }

    // Get Model From Prefs
    fun getUserFromPrefs(): LoginResponse.Data {
        return preferencesHelper.user
    }

    // Add exam with its syllabus file
    suspend fun addExam(params: Map<String, RequestBody>, syllabus: MultipartBody.Part?): Response<StAddExamResponse>? {
        // The syllabus part is nullable and is passed to addExam unchanged, so an exam can be
        // submitted without a file part.
        val authHeader = getAccessToken() ?: return null
        return apiService.addExam(authHeader, params, syllabus)
    }

    // Upload syllabus file
    suspend fun addSyllabus(syllabus: MultipartBody.Part): Response<AddSyllabusResponse>? {
        val authHeader = getAccessToken() ?: return null
        return apiService.addSyllabus(authHeader, syllabus)
    }
}
