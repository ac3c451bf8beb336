/*
 * Sends to-do list creation requests through ApiService with a Bearer header built from the stored
 * token, and passes user lookup and clearing through to the preferences helper. addToDoList
 * returns null, and makes no request, when no token is stored.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.AddToDoResponse
import com.dradalor.data.models.LoginResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService

import retrofit2.Response

class AddToDoRepository(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService
) {
    private fun getAccessToken(): String? {
        val token = preferencesHelper.token ?: return null
        return "Bearer $token"
    }

    suspend fun addToDoList(
        params: Map<String, String>
    ): Response<AddToDoResponse>? {

        return getAccessToken()?.let {
            apiService.addToDoList(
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
