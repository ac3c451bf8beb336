/*
 * Wraps API calls for the to-do list, smart goals, calendar data and deletion of goals or to-dos,
 * along with local user and logout helpers. Every network method gets its bearer header from
 * getAccessToken. It hands that header, plus any parameters, to ApiService and returns the
 * Retrofit Response as is. A missing token ends the call with null before any request is made.
 */
package com.dradalor.data.repository

import com.dradalor.data.models.DeleteGoalResponse
import com.dradalor.data.models.DeleteToDoResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.SmartGoalListResponse
import com.dradalor.data.models.TimeTableResponse
import com.dradalor.data.models.ToDoListResponse
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import retrofit2.Response

class ToDoListRepository(
    private val preferencesHelper: PreferencesHelper,
    private val apiService: ApiService
) {
    /**
     * Yields null when no token is stored, else the token with a Bearer prefix: abc becomes Bearer
     * abc.
     */
    private fun getAccessToken(): String? {
        return preferencesHelper.token?.let { "Bearer $it" }
    }

    suspend fun getToDoList(): Response<ToDoListResponse>?{
        // The Elvis return skips the request entirely whenever getAccessToken gives null.
        val accessToken=getAccessToken()?:return null
        return apiService.getToDoList(accessToken)
    }

    suspend fun deleteGoal(params: Map<String, String>): Response<DeleteGoalResponse>?{
        val accessToken=getAccessToken()?:return null
        return apiService.deleteGoal(accessToken,params)
    }

    suspend fun deleteToDo(params: Map<String, String>): Response<DeleteToDoResponse>?{
        val accessToken=getAccessToken()?:return null
        return apiService.deleteToDo(accessToken,params)
    }

    suspend fun getCalendarData(params: Map<String, String>): Response<TimeTableResponse>?{
        val accessToken=getAccessToken()?:return null
        return apiService.getCalendarData(accessToken,params)
    }

    suspend fun getSmartGoalList(): Response<SmartGoalListResponse>?{
        val accessToken=getAccessToken()?:return null
        return apiService.getSmartGoalList(accessToken)
    }

    fun logout() {
        preferencesHelper.clear()
    }

    fun getUserFromPrefs(): LoginResponse.Data? {
        return preferencesHelper.user
    }

}
