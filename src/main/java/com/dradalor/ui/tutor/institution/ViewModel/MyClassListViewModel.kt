/*
 * Fetches the class list and deletes classes through the repository, posting each request's
 * progress and result as Resource states that the screen observes. Both requests follow one path:
 * post loading, check connectivity, call the repository, then turn the HTTP result into success,
 * error, unAuthorized or networkError. A separate user LiveData is filled from stored preferences
 * when the view model is created.
 */
package com.dradalor.ui.tutor.institution.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalor.data.models.DeleteClassResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.MyClassListResponse
import com.dradalor.data.repository.MyClassListRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.launch

class MyClassListViewModel(private val myClassListRepository: MyClassListRepository,private val networkHelper: NetworkHelper):
    ViewModel() {

    /**
     * Holds list-request states. Outside code only sees the read-only `myClassListResponse`.
     */
    private val _myClassListResponse = SingleLiveEvent<Resource<MyClassListResponse?>>()
    val myClassListResponse: LiveData<Resource<MyClassListResponse?>> get() = _myClassListResponse

    private val _deleteClassResponse = SingleLiveEvent<Resource<DeleteClassResponse?>>()
    val deleteClassResponse: LiveData<Resource<DeleteClassResponse?>> get() = _deleteClassResponse

    /**
     * Plain MutableLiveData keeps the last user, so an observer that attaches later still receives
     * it.
     */
    private val _user = MutableLiveData<LoginResponse.Data>()
    val user: LiveData<LoginResponse.Data> get() = _user


    /**
     * Runs on construction, so the user is published before any screen asks for it.
     */
    init {
        getUserFromPref()
    }
    fun getUserFromPref() {
        // When the repository returns null, nothing is posted and `user` keeps no value.
        myClassListRepository.getUserFromPrefs()?.let { it1 -> _user.postValue(it1) }
    }

    fun logout() {
        myClassListRepository.logout()
    }

    fun getMyClassList() {
        viewModelScope.launch {
            // Loading is posted before the connectivity check, so an offline call posts loading
            // first and then networkError.
            _myClassListResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    // A null response throws NullPointerException here, which the last catch turns
                    // into the generic error.
                    val response = myClassListRepository.getMyClassList()!!
                    if (response.isSuccessful) {
                        // A 2xx reply is only a success if the body's own status is also 200. For
                        // example, HTTP 200 with status 400 posts error with the body's message,
                        // or the fallback text if the message is null.
                        if (response.body()?.status == 200) {
                            _myClassListResponse.postValue(Resource.success(response.body()))
                        } else {
                            _myClassListResponse.postValue(Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null))
                        }
                    } else {
                        // Error bodies share the success model, parsed for their message
                        val moshi: Moshi = Moshi.Builder().build()
                        val adapter: JsonAdapter<MyClassListResponse> = moshi.adapter<MyClassListResponse>(
                            MyClassListResponse::class.java)
                        // Parsed only when the 412 branch reads it, so an error body that isn't valid
                        // JSON throws there and ends in the generic catch.
                        val errors: MyClassListResponse? by lazy { adapter.fromJson(response.errorBody()!!.string()) }
                        // For 401 the message is the HTTP reason phrase, not anything from the
                        // error body.
                        if (response.code() == 401) {
                            _myClassListResponse.postValue(Resource.unAuthorized(response.message(), null))
                        } else if (response.code() == 412) {
                            // Reading `errors` here is what parses the error body. If `fromJson`
                            // returns null or the message is null, the fallback text is used.
                            _myClassListResponse.postValue(Resource.error(errors?.message ?: "Something went wrong, Please try again.", null))
                        } else {
                            // Any other failing code, such as 500, posts the fixed text without
                            // reading the error body.
                            _myClassListResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                        }
                    }
                } catch (e: UnknownHostException) {
                    // `toString()` on a null exception message posts the text "null".
                    _myClassListResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _myClassListResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    // This catch must stay after the two specific ones, or it would take their
                    // exceptions and they would lose their own messages.
                    e.printStackTrace()
                    _myClassListResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                }
            } else _myClassListResponse.postValue(Resource.networkError("No Internet Connection", null))
        }
    }

    /**
     * Sends `params` to the repository unchanged and posts its states to `deleteClassResponse`,
     * mapping results the same way as the list request.
     */
    fun deleteClass(params: Map<String, String>) {
        viewModelScope.launch {
            _deleteClassResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    // A null response throws here and ends in the generic error below.
                    val response = myClassListRepository.deleteClass(params)!!
                    if (response.isSuccessful) {
                        // As with the list, HTTP success also needs body status 200.
                        if (response.body()?.status == 200) {
                            _deleteClassResponse.postValue(Resource.success(response.body()))
                        } else {
                            _deleteClassResponse.postValue(Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null))
                        }
                    } else {
                        // Error bodies share the success model, parsed for their message
                        val moshi: Moshi = Moshi.Builder().build()
                        val adapter: JsonAdapter<DeleteClassResponse> = moshi.adapter<DeleteClassResponse>(
                            DeleteClassResponse::class.java)
                        // As with the list, the error body is only read and parsed when the 412
                        // branch uses `errors`.
                        val errors: DeleteClassResponse? by lazy { adapter.fromJson(response.errorBody()!!.string()) }
                        if (response.code() == 401) {
                            // 401 carries the HTTP reason phrase as its message.
                            _deleteClassResponse.postValue(Resource.unAuthorized(response.message(), null))
                        } else if (response.code() == 412) {
                            _deleteClassResponse.postValue(Resource.error(errors?.message ?: "Something went wrong, Please try again.", null))
                        } else {
                            _deleteClassResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                        }
                    }
                } catch (e: UnknownHostException) {
                    // A null exception message posts the text "null".
                    _deleteClassResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _deleteClassResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    e.printStackTrace()
                    _deleteClassResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                }
            } else _deleteClassResponse.postValue(Resource.networkError("No Internet Connection", null))
        }
    }
}
