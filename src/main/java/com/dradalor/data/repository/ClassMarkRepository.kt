/*
 * Loads the students of a class and submits exam marks, each call sending the saved token as a
 * Bearer value; with no stored token either call returns null before any request. The seven lists
 * in addExam pass unchanged to addMarks in the same order, so changing their order here must
 * follow that method's signature.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.AddMarksResponse
import com.dradalor.data.models.ClassStudentResponse
import com.dradalor.data.models.LoginResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import retrofit2.Response

class ClassMarkRepository(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService
) {

    // Get authorization token
    private fun getAccessToken(): String? {
        // Prefixes the stored token with "Bearer "; it is null when no token is saved, which each
        // public call here treats as an early null return.
        return preferencesHelper.token?.let { "Bearer $it" }
    }

    /**
     * Get class students
     */
    suspend fun getClassStudent(
        params: Map<String, String>
    ): Response<ClassStudentResponse>? {
        val accessToken = getAccessToken() ?: return null
        return apiService.getClassStudent(accessToken, params)

    }

    /**
     * Add exam marks
     */
    suspend fun addExam(
        params: Map<String, String>,
        students: ArrayList<String>,
        marks: ArrayList<String>,
        grade: ArrayList<String>,
        remark: ArrayList<String>,
        notes: ArrayList<String>,
        display_status: ArrayList<String>,
        class_static: ArrayList<String>
    ): Response<AddMarksResponse>? {
        val accessToken = getAccessToken() ?: return null
        // Lists are sent as given; nothing here checks them for emptiness or matching sizes.
        return apiService.addMarks(accessToken, params, students, marks, grade, remark, notes, display_status, class_static)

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
