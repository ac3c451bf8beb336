/*
 * Wraps authenticated buddy-group calls. Each network method first builds a bearer header from the
 * stored token. If no token is stored, it returns null without calling the API.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.CheckUserResponse
import com.dradalor.data.models.CreateBuddyResponse
import com.dradalor.data.models.LoginResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response

class CreateBuddyRepository(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService
) {

    /**
     * Prefixes the stored token, so a stored "abc" yields "Bearer abc". A null token yields null,
     * which callers use to skip the request.
     */
    private fun getAccessToken(): String? {
        val token = preferencesHelper.token ?: return null
        return "Bearer $token"
    }

    suspend fun checkUser(params: Map<String, String>): Response<CheckUserResponse>? {
        val token = getAccessToken() ?: return null
        return apiService.checkUser(token, params)
    }

    fun logout() {
        preferencesHelper.clear()
    }

    fun getUserFromPrefs(): LoginResponse.Data {
        return preferencesHelper.getUser()
    }

    /**
     * The text fields, the optional image part and one body per member are passed through
     * unchanged, so the caller must build every multipart piece.
     */
    suspend fun createBuddyGroup(
        params: Map<String, RequestBody>,
        group_profile: MultipartBody.Part?,
        users: List<RequestBody>
    ): Response<CreateBuddyResponse>? {
        val token = getAccessToken() ?: return null
        return apiService.createBuddyGroup(token, params,group_profile,users)
    }

    /**
     * Same group request without an image, using plain strings for both fields and members.
     */
    suspend fun createBuddyGroupWithoutImg( params: Map<String, String>,
        users: List<String>): Response<CreateBuddyResponse>?{
        val token = getAccessToken() ?: return null
        return apiService.createBuddyGroupWithoutImg(token,params,users)
    }

}
