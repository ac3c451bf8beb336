/*
 * Forwards the class-student and attendance calls of ApiService with the stored token as a Bearer
 * value, reading it fresh from PreferencesHelper each time. Every suspend method returns null and
 * sends nothing when no token is stored. Logout and getUserFromPrefs work on the same preferences
 * store.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.AddAttendanceResponse
import com.dradalor.data.models.AttendanceResponse
import com.dradalor.data.models.ClassStudentResponse
import com.dradalor.data.models.LoginResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import retrofit2.Response

class AttendanceRepository(private val preferencesHelper: PreferencesHelper, private val apiService: ApiService) {

    private fun getAccessToken(): String? {
        val token = preferencesHelper.getToken()
        return token?.let { "Bearer $it" }
    }


    suspend fun getClassStudent(params: Map<String, String>): Response<ClassStudentResponse>? {
        // The return inside the lambda leaves the method, so null comes back only when
        // getAccessToken gave null.
        getAccessToken()?.let { token ->
            return apiService.getClassStudent(token, params)
        } ?: return null
    }

    /**
     * students and status go to the API as two separate lists next to params, forwarded unchanged.
     */
    suspend fun addAttendance(params: Map<String, String>,students:ArrayList<String>,
                              status:ArrayList<String>): Response<AddAttendanceResponse>? {
        getAccessToken()?.let { token ->
            return apiService.addAttendance(token, params,students,status)
        } ?: return null
    }

    suspend fun getAttendance(params: Map<String, String>): Response<AttendanceResponse>? {
        getAccessToken()?.let { token ->
            return apiService.getAttendance(token, params)
        } ?: return null
    }

    /**
     * Calls clear on the preferences store that getAccessToken reads the token from.
     */
    fun logout() {
        preferencesHelper.clear()
    }

    fun getUserFromPrefs(): LoginResponse.Data? {
        return preferencesHelper.getUser()
    }
}
