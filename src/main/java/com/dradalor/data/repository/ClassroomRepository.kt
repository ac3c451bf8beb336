/*
 * Routes the classroom network calls through the ApiService, attaching the saved token as a Bearer
 * value to each, and exposes the saved user and a preference reset. Every network method follows
 * one pattern: read the token, return null without any request if none is stored, otherwise pass
 * the params map straight through. Callers must therefore handle a null result apart from the
 * returned Response.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.ClassInfoResponse
import com.dradalor.data.models.ClassListResponse
import com.dradalor.data.models.EnterClassResponse
import com.dradalor.data.models.ExitClassResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.TokenResponse
import com.dradalor.data.models.TutorExamMarksResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import retrofit2.Response

class ClassroomRepository(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService
) {

    // Get authorization token
    private fun getAccessToken(): String? {
        // For token abc the header value is "Bearer abc".
        return preferencesHelper.token?.let { "Bearer $it" }
    }

    /**
     * Get token
     */
    suspend fun getToken(): Response<TokenResponse>? {
        val accessToken = getAccessToken() ?: return null
        // getToken sends only the Bearer value, with no params map.
        return apiService.getToken(accessToken)

    }
    /**
     * Enter class
     */
    suspend fun enterClass(
        params: Map<String, String>
    ): Response<EnterClassResponse>? {
        val accessToken = getAccessToken() ?: return null
        return apiService.enterClass(accessToken, params)

    }


    /**
     * Get student class list
     */
    suspend fun getStudentClassList(
        params: Map<String, String>
    ): Response<ClassListResponse>? {
        val accessToken = getAccessToken() ?: return null
        return apiService.getStudentClassClist(accessToken, params)

    }
    /**
     * Get class info
     */
    suspend fun getClassInfo(
        params: Map<String, String>
    ): Response<ClassInfoResponse>? {
        val accessToken = getAccessToken() ?: return null
        return apiService.getClassInfo(accessToken, params)

    }


    /**
     * Exit class
     */
    suspend fun exitClass(
        params: Map<String, String>
    ): Response<ExitClassResponse>? {
        val accessToken = getAccessToken() ?: return null
        // Like enterClass, this returns null and sends nothing when no token is stored, so a
        // caller leaving a class must handle null separately from an unsuccessful Response.
        return apiService.exitClass(accessToken, params)

    }


    /**
     * Get tutor exam marks
     */
    suspend fun getTutorExamMarks(
        params: Map<String, String>
    ): Response<TutorExamMarksResponse>? {
        val accessToken = getAccessToken() ?: return null
        return apiService.getTutorExamMarks(accessToken, params)

    }

    // Clear user data
    fun logout() {
        // Calls clear on the preferences helper; any later call here that finds no token returns
        // null.
        preferencesHelper.clear()
    }

    // Get user data
    fun getUserFromPrefs(): LoginResponse.Data? {
        return preferencesHelper.getUser()
    }
}
