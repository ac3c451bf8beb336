/*
 * Fetches the user's class list and a class's students, and deletes classes, each call carrying a
 * bearer header from the stored token. Every network method returns null without touching
 * apiService when no token is stored, so callers must treat null as not sent rather than as a
 * failed response.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.ClassStudentResponse
import com.dradalor.data.models.DeleteClassResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.MyClassListResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import retrofit2.Response

class MyClassListRepository(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService
) {
    private fun getAccessToken(): String? {
        return preferencesHelper.token?.let { "Bearer $it" }
    }

    /**
     * Unlike the other two calls, this request takes no parameter map, only the header.
     */
    suspend fun getMyClassList(): Response<MyClassListResponse>? {
        val accessToken: String = getAccessToken() ?: return null
        return apiService.getMyClassList(accessToken)
    }

    suspend fun getClassStudent(params: Map<String, String>): Response<ClassStudentResponse>? {
        val accessToken: String = getAccessToken() ?: return null
        return apiService.getClassStudent(accessToken, params)
    }

    suspend fun deleteClass(params: Map<String, String>): Response<DeleteClassResponse>? {
        val accessToken: String = getAccessToken() ?: return null
        return apiService.deleteClass(accessToken, params)
    }

    fun logout() {
        preferencesHelper.clear()
    }

    fun getUserFromPrefs(): LoginResponse.Data {
        return preferencesHelper.getUser()
    }

}
