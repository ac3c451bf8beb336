/*
 * Sends member list and add-member requests with a bearer header built from the stored token, and
 * exposes the saved user and logout. Both network methods return null without calling apiService
 * when no token is stored, so null means no request was sent.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.AddMemberResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.MemberListResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import retrofit2.Response

class MemberRepository(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService
) {
    /**
     * A stored token "abc" gives "Bearer abc"; no stored token gives null.
     */
    private fun getAccessToken(): String? {
        return preferencesHelper.token?.let { "Bearer $it" }
    }

    suspend fun getMemberList(params: Map<String, String>): Response<MemberListResponse>? {
        val accessToken: String = getAccessToken() ?: return null
        return apiService.getMembers(accessToken, params)
    }

    suspend fun addMemberList(
        params: Map<String, String>,
        users: ArrayList<String>
    ): Response<AddMemberResponse>? {
        val accessToken: String = getAccessToken() ?: return null
        return apiService.addMember(accessToken, params, users)
    }

    fun logout() {
        preferencesHelper.clear()
    }

    fun getUserFromPrefs(): LoginResponse.Data {
        return preferencesHelper.getUser()
    }

}
