/*
 * Sends class lookup and class edit requests to ApiService with a bearer token taken from
 * preferences, and exposes the stored user and a preferences reset. Each request method builds the
 * token first and returns null without calling the API when none is stored, so callers must tell
 * that null apart from an unsuccessful Response.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.AddClassResponse
import com.dradalor.data.models.ClassInfoResponse
import com.dradalor.data.models.LoginResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response

class PreviewClassRepository(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService,
) {
    private fun getAccessToken(): String? {
        // A stored token abc becomes "Bearer abc"; with no stored token the result is null.
        return preferencesHelper.getToken()?.let { "Bearer $it" }
    }
    suspend fun getMyClass(params: Map<String, String>): Response<ClassInfoResponse>? {
        val token = getAccessToken() ?: return null
        return apiService.getMyClass(token, params)
    }

    suspend fun editClassWithoutImg(params: Map<String, String>): Response<AddClassResponse>? {
        val token = getAccessToken() ?: return null
        return apiService.editClassWithoutImg(token, params)
    }

    suspend fun editClass(params: Map<String, RequestBody>, notes: MultipartBody.Part?): Response<AddClassResponse>? {
        val token = getAccessToken() ?: return null
        return apiService.editClass(token, params, notes)
    }

    fun logout() {
        preferencesHelper.clear()
    }

    fun getUserFromPrefs(): LoginResponse.Data? {
        return preferencesHelper.getUser()
    }

}
