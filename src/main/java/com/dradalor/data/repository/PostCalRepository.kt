/*
 * Forwards the tutor class list and calendar post requests to the API with a bearer header made
 * from the stored token, and returns null instead of calling when no token exists. It also exposes
 * the stored user and clears the preferences on logout.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.PostCalResponse
import com.dradalor.data.models.TutorClassListResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import retrofit2.Response

class PostCalRepository constructor(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService
) {
    /**
     * Read anew on each access, so a token "abc" gives "Bearer abc" and a missing token gives
     * null.
     */
    private val accessToken: String?
        get() {
            val token = preferencesHelper.token
            return if (token != null) "Bearer $token" else null
        }

    suspend fun getTutorClassList(): Response<TutorClassListResponse>? {
        val token = accessToken ?: return null
        return apiService.getTutorClassList(token)
    }

    suspend fun postOnCalendar(
        params: Map<String, String>
    ): Response<PostCalResponse>? {
        // The params map goes to the API unchanged, and no keys are checked here.
        val token = accessToken ?: return null
        return apiService.postOnCalendar(token, params)
    }
    fun logout()
    {
        preferencesHelper.clear()
    }

    fun getUserFromPrefs(): LoginResponse.Data? = preferencesHelper.user

}
