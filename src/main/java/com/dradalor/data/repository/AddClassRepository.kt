/*
 * Wraps the ApiService calls for token lookup, user checks and class creation, each sent with a
 * Bearer header built from the stored token. When no token is stored, every network method returns
 * null without making a request, so callers must handle null separately from an HTTP error
 * Response.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.AddClassResponse
import com.dradalor.data.models.CheckUserResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.TokenResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response

class AddClassRepository(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService
) {
    /**
     * Returns null when the helper has no token; otherwise it adds the prefix, so a stored token
     * abc gives Bearer abc.
     */
    private fun getAccessToken(): String? {
        val token = preferencesHelper.token ?: return null
        return "Bearer $token"
    }

    suspend fun getToken(): Response<TokenResponse>? {
        return getAccessToken()?.let { apiService.getToken(it) }
    }

    suspend fun checkUser(
        params: Map<String, String>
    ): Response<CheckUserResponse>? {

        return getAccessToken()?.let {
            apiService.checkUser(
                it,
                params
            )
        }
    }

    /**
     * Sends params as multipart fields along with the optional notes part and the userFilePart
     * bodies; addClassWithoutUser makes the same kind of request without that list.
     */
    suspend fun addClass(
        params: Map<String, RequestBody>,
        notes: MultipartBody.Part?,
        userFilePart: List<RequestBody>
    ): Response<AddClassResponse>? {

        return getAccessToken()?.let {
            apiService.addClass(
                it,
                params,
                notes,
                userFilePart
            )
        }
    }

    suspend fun addClassWithoutUser(
        params: Map<String, RequestBody>,
        notes: MultipartBody.Part?
    ): Response<AddClassResponse>? {
        return getAccessToken()?.let {
            apiService.addClassWithoutUser(
                it,
                params,
                notes
            )
        }
    }

    fun logout() {
        preferencesHelper.clear()
    }

    /**
     * Returns the helper's user directly; the declared type is non-null, so no null check happens
     * here.
     */
    fun getUserFromPrefs(): LoginResponse.Data = preferencesHelper.user
}
