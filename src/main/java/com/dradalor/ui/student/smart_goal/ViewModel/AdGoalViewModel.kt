/*
 * Reads the saved user when the view model is built, exposes it as LiveData, and submits a new
 * goal to the server. adGoal posts a loading state, then one outcome through a one-shot event.
 * That outcome is the response on body status 200, the body message or a generic error for other
 * statuses, unauthorized on HTTP 401, and the parsed error message on 412. Exceptions and a
 * missing connection give network or generic errors. Unlike the settings flow, a successful add
 * stores nothing locally.
 */
package com.dradalor.ui.student.smart_goal.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalor.data.models.AddGoalResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.repository.AddGoalRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.launch

class AdGoalViewModel(private val addGoalRepository: AddGoalRepository, private val networkHelper: NetworkHelper) : ViewModel() {

    private val _addGoalResponse: SingleLiveEvent<Resource<AddGoalResponse>> = SingleLiveEvent()
    val addGoalResponse: LiveData<Resource<AddGoalResponse>> get() = _addGoalResponse

    private val _user = MutableLiveData<LoginResponse.Data>()
    val user: LiveData<LoginResponse.Data> get() = _user

    init {
        getUserFromPref()
    }

    fun getUserFromPref() {
        val user = addGoalRepository.getUserFromPrefs()
        // A null from the repository leaves user without a value.
        user?.run {
            _user.postValue(this)
        }
    }

    fun logout() = addGoalRepository.logout()

    /**
     * The params are passed unchanged to addGoal. A call counts as success only when the HTTP call
     * succeeds and the body status is also 200.
     */
    fun adGoal(params: Map<String, String>) {
        viewModelScope.launch {
            _addGoalResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected())
                try {
                    val response = addGoalRepository.addGoal(params)
                    if (response!!.isSuccessful) {
                        // A 2xx response with a missing body or another status falls to the else
                        // branch.
                        if (response.body()?.status == 200) {
                            _addGoalResponse.postValue(Resource.success(response.body()))
                        } else {
                            // Without a body message, a generic error is posted.
                            _addGoalResponse.postValue(Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null))
                        }
                    } else {
                        val moshi: Moshi = Moshi.Builder().build()
                        val jsonAdapter: JsonAdapter<AddGoalResponse> = moshi.adapter(AddGoalResponse::class.java)
                        // Parsing runs only when the body message is read, so a non-JSON body
                        // ends in the generic catch only for a 412.
                        val responseApi by lazy { jsonAdapter.fromJson(response.errorBody()!!.string()) }
                        if (response.code() == 401)
                            // The error body is never read for a 401, so the HTTP reason phrase is
                            // sent as the message.
                            _addGoalResponse.postValue(Resource.unAuthorized(response.message(), null))
                        else if (response.code() == 412)
                            _addGoalResponse.postValue(Resource.error(responseApi?.message ?: "Something went wrong, Please try again.", null))
                        else
                            _addGoalResponse.postValue((Resource.error("Something went wrong, Please try again.", null)))
                    }
                } catch (e: UnknownHostException) {
                    _addGoalResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _addGoalResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    // This catches a null response, a JSON parsing failure on a 412 and any other
                    // failure, and prints the stack trace before posting the generic error.
                    e.printStackTrace()
                    _addGoalResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                }
            else
                _addGoalResponse.postValue(Resource.networkError("No Internet Connection", null))
        }
    }

}
