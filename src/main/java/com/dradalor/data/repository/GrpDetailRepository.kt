/*
 * Handles group details, leaving a group and removing a member. All three calls share one rule:
 * build the bearer header from the stored token, or return null before any request.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.ExitGrpResponse
import com.dradalor.data.models.GrpDetailResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.RemoveUserResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import retrofit2.Response

class GrpDetailRepository(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService
) {

    /**
     * Reads preferences on every call, so a token saved after this repository was created is still
     * picked up.
     */
    private fun getAccessToken(): String? {
        val token = preferencesHelper.token ?: return null
        return "Bearer $token"
    }

    suspend fun getGroupDetail(params: Map<String, String>): Response<GrpDetailResponse>? {
        val token = getAccessToken() ?: return null
        return apiService.getGroupDetail(token, params)
    }

    suspend fun exitGrp(params: Map<String, String>): Response<ExitGrpResponse>? {
        val token = getAccessToken() ?: return null
        return apiService.exitGroup(token, params)
    }

    /**
     * Params are forwarded unchanged, so the caller's map alone decides which member is removed.
     */
    suspend fun removeUser(params: Map<String, String>): Response<RemoveUserResponse>? {
        val token = getAccessToken() ?: return null
        return apiService.removeUser(token, params)
    }

    fun logout() {
        preferencesHelper.clear()
    }

    fun getUserFromPrefs(): LoginResponse.Data {
        return preferencesHelper.getUser()
    }


}
