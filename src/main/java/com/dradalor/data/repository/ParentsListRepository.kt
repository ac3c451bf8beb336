/*
 * Sends parent-related API calls, each with a bearer header built from the stored token, and
 * returns null without sending anything when no token is stored. It also exposes the stored user
 * and a logout that clears the preferences.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.AddParentResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.ParentListResponse
import com.dradalor.data.models.ShowParentResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import retrofit2.Response

class ParentsListRepository constructor(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService
) {
    /**
     * Recomputed from preferences on every read rather than cached, so a token saved or removed
     * later is picked up: a stored "abc" yields "Bearer abc", and a missing token yields null.
     */
    private val accessToken: String?
        get() {
            val token = preferencesHelper.token
            return if (token != null) "Bearer $token" else null
        }

    suspend fun addParents(params: Map<String, String>): Response<AddParentResponse>? {
        // A null result means no token was stored and no request was made, which callers must tell
        // apart from a Response that carries an HTTP error.
        val token = accessToken ?: return null
        return apiService.addParent(token,params)
    }

    suspend fun getParentsList(): Response<ParentListResponse>? {
        val token = accessToken ?: return null
        return apiService.getParentsList(token)
    }

    suspend fun getParentsAccess(): Response<ShowParentResponse>? {
        val token = accessToken ?: return null
        return apiService.showParentAccess(token)
    }

    fun logout()
    {
        preferencesHelper.clear()
    }

    fun getUserFromPrefs(): LoginResponse.Data? = preferencesHelper.user

}
