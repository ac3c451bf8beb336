/*
 * Registers a tutor through ApiService and lets callers store the resulting user, token and type
 * in preferences.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.TuSignUpResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import retrofit2.Response

class TuSignUpRepository(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService
) {

    /**
     * Unlike the other repositories' calls, this sends no authorization header and never returns
     * null, only the Retrofit Response.
     */
    suspend fun tutorSignUp(params: Map<String, String>) :Response<TuSignUpResponse>{
        return apiService.tutorSignUp(params)
    }
    fun setUserToPref(user: String) {
        preferencesHelper.setUser(user)
    }
    /**
     * Stores the raw token; the other repositories add the Bearer prefix when they read it back.
     */
    fun setTokenToPref(token: String){
        preferencesHelper.token = token
    }
    fun setType(type: String){
        preferencesHelper.type= type
    }
    fun logout() {
        preferencesHelper.clear()
    }

    fun getUserFromPrefs(): LoginResponse.Data? {
        return preferencesHelper.user
    }

}
