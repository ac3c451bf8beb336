/*
 * Submits a to-do entry through the repository and posts each outcome as a Resource on
 * addToDoResponse, which the screen observes. On creation it also copies the stored user from
 * preferences into user. Each addToDoList call posts loading first, then one final state:
 * networkError when offline, success, an error, or unAuthorized. Exceptions thrown while making
 * the request are caught and turned into errors.
 */
package com.dradalor.ui.student.task_type.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dradalor.data.models.AddToDoResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.repository.AddToDoRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.Moshi

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.launch

class AddToDoViewModel(private val addToDoRepository: AddToDoRepository, private val networkHelper: NetworkHelper) : ViewModel() {

    /**
     * Only getUserFromPref writes this value. If no user is stored, nothing is posted and the
     * earlier value stays.
     */
    private val _user = MutableLiveData<LoginResponse.Data>()
    private val _addToDoResponse = SingleLiveEvent<Resource<AddToDoResponse>>()

    val addToDoResponse: LiveData<Resource<AddToDoResponse>>
        get() = _addToDoResponse

    val user: LiveData<LoginResponse.Data>
        get() = _user

    /**
     * Runs once per ViewModel, so user is requested before any observer attaches. postValue
     * delivers the value later, on the main thread.
     */
    init {
        getUserFromPref()
    }

    fun getUserFromPref() {
        addToDoRepository.getUserFromPrefs()?.let { _user.postValue(it) }
    }

    fun logout() {
        addToDoRepository.logout()
    }

    fun addToDoList(params: Map<String, String>){
        // The launch runs in viewModelScope, so clearing the ViewModel cancels a request still in
        // flight.
        viewModelScope.launch {
            _addToDoResponse.postValue(Resource.loading(null))

            if (networkHelper.isNetworkConnected()) {
                try {
                    // A null response ends the coroutine with loading as the last posted state.
                    val response = addToDoRepository.addToDoList(params) ?: return@launch
                    if (response.isSuccessful) {
                        // An HTTP success still needs status 200 in the body. Otherwise the body
                        // message becomes the error, and a null message posts the generic one.
                        if (response.body()?.status == 200)
                            _addToDoResponse.postValue(Resource.success(response.body()))
                        else _addToDoResponse.postValue(Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null))
                    } else {
                        // A new Moshi adapter is built for each failed HTTP response.
                        val adapter = Moshi.Builder().build().adapter(AddToDoResponse::class.java)
                        // This is parsed only when a branch reads it. A missing or unparsable error
                        // body throws into the generic catch below.
                        val errorResponse by lazy { adapter.fromJson(response.errorBody()!!.string()) }

                        // A 401 takes its text from the HTTP status message, not from the body.
                        // Example: 412 uses the message in the error body, while 500 falls to the
                        // fixed text.
                        if (response.code() == 401)
                            _addToDoResponse.postValue(Resource.unAuthorized(response.message(), null))
                        else if (response.code() == 412)
                            _addToDoResponse.postValue(Resource.error(errorResponse?.message ?: "Something went wrong, Please try again.", null))
                        else
                            _addToDoResponse.postValue(
                                Resource.error(
                                    "Something went wrong, Please try again.",
                                    null
                                )
                            )
                    }

                } catch (e: UnknownHostException) {
                    // A null exception message becomes the text "null" through toString.
                    _addToDoResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _addToDoResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    // Any other failure, including a bad error body, is printed and then posted
                    // with the fixed text.
                    e.printStackTrace()
                    _addToDoResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                }
            } else
                _addToDoResponse.postValue(Resource.networkError("No Internet Connection", null))

        }
    }
}
