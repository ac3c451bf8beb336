/*
 * Sends smart-goal creation requests through ApiService with a Bearer header built from the stored
 * token, and passes user lookup and clearing through to the preferences helper. addGoal returns
 * null, and makes no request, when no token is stored.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.AddGoalResponse
import com.dradalor.data.models.LoginResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService

import retrofit2.Response

class AddGoalRepository(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService
) {
    private fun getAccessToken(): String? {
        val token = preferencesHelper.token ?: return null
        return "Bearer $token"
    }

    suspend fun addGoal(
        params: Map<String, String>
    ): Response<AddGoalResponse>? {

        return getAccessToken()?.let {
            apiService.addSmartGoal(
                it,
                params
            )
        }
    }

    fun logout() {
        preferencesHelper.clear()
    }

    fun getUserFromPrefs(): LoginResponse.Data = preferencesHelper.user
}
