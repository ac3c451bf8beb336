/*
 * Sends profile edits with a bearer header built from the stored token, and reads or writes the
 * cached user in preferences. The standard-list call needs no token, so it never returns null.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.StdResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response

class EditProfileRepository(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService
) {

    private fun getAccessToken(): String? {
        val token = preferencesHelper.token ?: return null
        return "Bearer $token"
    }

    /**
     * Returns null when no token is stored. The picture part is nullable and is forwarded exactly
     * as given.
     */
    suspend fun editProfile(
        params: Map<String, RequestBody>,
        userPicFilePart: MultipartBody.Part?
    ): Response<LoginResponse>? {
        val token = getAccessToken() ?: return null
        return apiService.editProfile(token, params, userPicFilePart)
    }

    /**
     * The user arrives already as a string, so the caller decides how it is serialized.
     */
    fun setUserToPref(user: String) {
        preferencesHelper.setUser(user)
    }

    suspend fun getStdListT(): Response<StdResponse> {
        return apiService.getStdList()
    }

    fun logout() {
        preferencesHelper.clear()
    }

    fun getUserFromPrefs(): LoginResponse.Data {
        return preferencesHelper.getUser()
    }
}
