/*
 * Holds the state for a tutor's post-to-calendar screen. It loads the current user from
 * preferences when created and runs two network calls, the class list and the calendar post, each
 * publishing progress and outcome as Resource values on its own LiveData. Both calls follow one
 * path: post loading, check connectivity, call the repository, then map the HTTP code, the body's
 * status field and any thrown exception to success, error, unAuthorized or networkError. The
 * screen observes tutorClassResponse, postCalResponse and user, and the two calls may run in any
 * order, since each writes only its own stream.
 */
package com.dradalor.ui.tutor.post_st_calendar.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.PostCalResponse
import com.dradalor.data.models.TutorClassListResponse
import com.dradalor.data.repository.PostCalRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.launch

class PostCalViewModel(
    private val postCalRepository: PostCalRepository,
    private val networkHelper: NetworkHelper
) : ViewModel() {

    /**
     * Backing stream for the class-list request, exposed read-only as tutorClassResponse so that
     * only this ViewModel posts to it.
     */
    private val _tutorClassResponse = SingleLiveEvent<Resource<TutorClassListResponse>>()
    val tutorClassResponse: LiveData<Resource<TutorClassListResponse>> = _tutorClassResponse
    
    private val _postCalResponse = SingleLiveEvent<Resource<PostCalResponse>>()
    val postCalResponse: LiveData<Resource<PostCalResponse>> = _postCalResponse
    
    /**
     * Holds the signed-in user; it receives a value only if the repository finds one in
     * preferences.
     */
    private val _user = MutableLiveData<LoginResponse.Data>()
    val user: LiveData<LoginResponse.Data> = _user


    init {
        getUserFromPref()
    }
    
    /**
     * When no user is stored, nothing is posted and user stays without a value.
     */
    private fun getUserFromPref() = postCalRepository.getUserFromPrefs()?.let {
        _user.postValue(it)
    }
    
    /**
     * Delegates to the repository only; it does not clear user or either response stream.
     */
    fun logout() = postCalRepository.logout()
    
    /**
     * Each call launches a new coroutine in viewModelScope, which is cancelled when the ViewModel
     * is cleared; repeated calls run side by side and all post to the same stream.
     */
    fun getTutorClassList() {
        viewModelScope.launch {
            _tutorClassResponse.postValue(Resource.loading(null))
            // When offline, the repository is never called and networkError follows the loading
            // value.
            if (networkHelper.isNetworkConnected()) {
                try {
                    // A null response from the repository throws here and ends in the generic
                    // error through the last catch.
                    val response = postCalRepository.getTutorClassList()!!
                    if (response.isSuccessful) {
                        // An HTTP success can still carry a failing status in the body. If the
                        // body or its message is null, the generic error is posted.
                        if (response.body()?.status == 200) {
                            _tutorClassResponse.postValue(Resource.success(response.body()))
                        } else {
                            _tutorClassResponse.postValue(Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null))
                        }
                    } else {
                        val moshi = Moshi.Builder().build()
                        val jsonAdapter: JsonAdapter<TutorClassListResponse> = moshi.adapter(TutorClassListResponse::class.java)
                        // The error body is parsed only when a branch reads it, so a missing or
                        // unparsable body does not affect the 401 outcome.
                        val errorResponse by lazy { jsonAdapter.fromJson(response.errorBody()!!.string()) }
                        // Example: a 412 whose body parses with message "Slot taken" posts
                        // error("Slot taken"), while a 500 posts the generic text without reading
                        // the body at all.
                        when (response.code()) {
                            401 -> {
                                // The message comes from the HTTP reason phrase, not from the
                                // response body.
                                _tutorClassResponse.postValue(Resource.unAuthorized(response.message(), null))
                            }
                            // Only 412 shows the server's own message. If that message is absent,
                            // the generic error is posted.
                            412 -> {
                                // If the error body is null or does not parse into the model, the
                                // exception thrown by the lazy read is caught below and the
                                // generic error is posted instead.
                                _tutorClassResponse.postValue(Resource.error(errorResponse?.message ?: "Something went wrong, Please try again.", null))
                            }
                            else -> {
                                _tutorClassResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                            }
                        }
                    }
                } catch (e: UnknownHostException) {
                    _tutorClassResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _tutorClassResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    e.printStackTrace()
                    _tutorClassResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                }
            } else _tutorClassResponse.postValue(Resource.networkError("No Internet Connection", null))
        }
    }

    
    /**
     * Passes params unchanged to the repository and reports on postCalResponse, using the same
     * status and error-body rules as getTutorClassList.
     */
    fun postOnCalendar(params: Map<String, String>) {
        viewModelScope.launch {
            _postCalResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    val response = postCalRepository.postOnCalendar(params)!!
                    if (response.isSuccessful) {
                        // As with the class list, an HTTP success counts as success only when the
                        // body's status is 200.
                        if (response.body()?.status == 200) {
                            _postCalResponse.postValue(Resource.success(response.body()))
                        } else {
                            _postCalResponse.postValue(Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null))
                        }
                    } else {
                        val moshi = Moshi.Builder().build()
                        val jsonAdapter: JsonAdapter<PostCalResponse> = moshi.adapter(PostCalResponse::class.java)
                        // Read only in the 412 branch; a missing or unparsable body there falls
                        // through to the general catch.
                        val errorResponse by lazy { jsonAdapter.fromJson(response.errorBody()!!.string()) }
                        when (response.code()) {
                            401 -> {
                                _postCalResponse.postValue(Resource.unAuthorized(response.message(), null))
                            }
                            412 -> {
                                _postCalResponse.postValue(Resource.error(errorResponse?.message ?: "Something went wrong, Please try again.", null))
                            }
                            else -> {
                                _postCalResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                            }
                        }
                    }
                } catch (e: UnknownHostException) {
                    _postCalResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _postCalResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    e.printStackTrace()
                    _postCalResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                }
            } else _postCalResponse.postValue(Resource.networkError("No Internet Connection", null))
        }
    }

}
