/*
 * Runs three group requests (load details, leave a group, remove a member) through the repository
 * and turns each outcome into a Resource state that the screen observes, and exposes the signed-in
 * user read once at construction. Each request method launches a coroutine in viewModelScope,
 * posts loading, checks connectivity, then maps the HTTP response: HTTP success with body status
 * 200 becomes success, and other body statuses become an error carrying the server message. HTTP
 * 401 becomes unAuthorized, 412 surfaces the error body's message, and other codes and exceptions
 * become generic errors. Each method writes only its own stream, so the three calls can run side
 * by side without sharing state.
 */
package com.dradalor.ui.student.group_info.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalor.data.models.ExitGrpResponse
import com.dradalor.data.models.GrpDetailResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.RemoveUserResponse
import com.dradalor.data.repository.GrpDetailRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import kotlinx.coroutines.launch
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * The repository supplies both the stored user and the three network calls, and networkHelper is
 * consulted before each call so offline requests never reach the repository.
 */
class GrpInfoViewModel(
    private val grpDetailRepository: GrpDetailRepository,
    private val networkHelper: NetworkHelper
) : ViewModel() {

    /**
     * The mutable stream stays private and only the read-only LiveData view is exposed, so results
     * reach observers only through the request methods below.
     */
    private val _grpDetailResponse = SingleLiveEvent<Resource<GrpDetailResponse>>()
    val grpDetailResponse: LiveData<Resource<GrpDetailResponse>>
        get() = _grpDetailResponse

    private val _exitGrpResponse = SingleLiveEvent<Resource<ExitGrpResponse>>()
    val exitGrpResponse: LiveData<Resource<ExitGrpResponse>>
        get() = _exitGrpResponse

    private val _removeUserResponse = SingleLiveEvent<Resource<RemoveUserResponse>>()
    val removeUserResponse: LiveData<Resource<RemoveUserResponse>>
        get() = _removeUserResponse

    /**
     * Plain MutableLiveData, unlike the three result streams. It stays without a value when no
     * user is stored.
     */
    private val _user = MutableLiveData<LoginResponse.Data>()
    val user: LiveData<LoginResponse.Data>
        get() = _user

    /**
     * Runs at construction, so the stored user is requested before any screen can start a group
     * request.
     */
    init {
        getUserFromPref()
    }

    private fun getUserFromPref() {
        // A null result leaves user unset instead of posting null, so observers can rely on any
        // delivered value being non-null.
        var userData = grpDetailRepository.getUserFromPrefs()
        if (userData != null) {
            _user.postValue(userData)
        }
    }

    /**
     * Only delegates to the repository. The user LiveData keeps whatever value it already holds.
     */
    fun logout() {
        grpDetailRepository.logout()
    }

    /**
     * params go to the repository unchanged. Every call launches a new coroutine, so overlapping
     * calls post to the same stream in the order their responses finish.
     */
    fun getGroupDetail(params: Map<String, String>) {
        viewModelScope.launch {
            // Posted before the connectivity check, so offline callers also get loading first.
            // With postValue, a loading value that is followed by another post before the main
            // thread runs may be replaced, and observers then see only the later value.
            _grpDetailResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    // A null response throws here and is caught by the generic Exception handler
                    // below, which posts the generic message.
                    val response = grpDetailRepository.getGroupDetail(params)!!
                    if (response.isSuccessful) {
                        // The body carries its own status apart from the HTTP code. For example,
                        // HTTP 200 with body status 500 and message "Group not found" posts
                        // Resource.error("Group not found").
                        if (response.body()?.status == 200) {
                            _grpDetailResponse.postValue(Resource.success(response.body()))
                        } else {
                            // If the body or its message is null, the generic message is posted.
                            _grpDetailResponse.postValue(response.body()?.message?.let { message ->
                                Resource.error(message, null)
                            } ?: Resource.error("Something went wrong, Please try again.", null))
                        }
                    } else {
                        // The adapter targets the same type as the success body, because the 412
                        // error body is read with that shape.
                        val moshi: Moshi = Moshi.Builder().build()
                        val jsonAdapter: JsonAdapter<GrpDetailResponse> =
                            moshi.adapter(GrpDetailResponse::class.java)
                        // The error body is parsed only when the 412 branch reads it, after the
                        // code is checked. A missing or non-JSON body throws there and ends in
                        // the generic catch below.
                        val serviceError by lazy { jsonAdapter.fromJson(response.errorBody()!!.string()) }
                        // 401 takes the HTTP reason phrase from response.message(), not the body,
                        // so the error body is never read on this path.
                        if (response.code() == 401) {
                            _grpDetailResponse.postValue(
                                Resource.unAuthorized(
                                    response.message(),
                                    null
                                )
                            )
                        } else if (response.code() == 412) {
                            // Only 412 surfaces the server's own message. As above, a null message
                            // posts the generic message.
                            _grpDetailResponse.postValue(serviceError?.message?.let { message ->
                                Resource.error(message, null)
                            } ?: Resource.error("Something went wrong, Please try again.", null))
                        } else {
                            // Any other failing code, such as 404 or 500, posts the fixed message
                            // and leaves the error body unread.
                            _grpDetailResponse.postValue(
                                Resource.error(
                                    "Something went wrong, Please try again.",
                                    null
                                )
                            )
                        }
                    }
                } catch (exception: UnknownHostException) {
                    // exception.message.toString() turns a null message into the text "null".
                    // These specific catches must stay above the Exception catch, because the
                    // first matching clause wins.
                    _grpDetailResponse.postValue(Resource.error(exception.message.toString(), null))
                } catch (exception: SocketTimeoutException) {
                    _grpDetailResponse.postValue(Resource.error(exception.message.toString(), null))
                } catch (exception: Exception) {
                    // Reached for a null response, an unreadable or non-JSON error body, and any
                    // other failure, so all of them share one user-facing message.
                    exception.printStackTrace()
                    _grpDetailResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.",
                            null
                        )
                    )
                }
            } else
                _grpDetailResponse.postValue(Resource.networkError("No Internet Connection", null))
        }
    }

    /**
     * Same flow as getGroupDetail, but the results are typed as ExitGrpResponse and posted to the
     * exit stream.
     */
    fun exitGrp(params: Map<String, String>) {
        viewModelScope.launch {
            _exitGrpResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    // As in getGroupDetail, a null response ends in the generic catch.
                    val response = grpDetailRepository.exitGrp(params)!!
                    if (response.isSuccessful) {
                        // Success needs both a 2xx HTTP code and body status 200. A missing body
                        // gives a null status and takes the error branch.
                        if (response.body()?.status == 200) {
                            _exitGrpResponse.postValue(Resource.success(response.body()))
                        } else {
                            _exitGrpResponse.postValue(response.body()?.message?.let { message ->
                                Resource.error(message, null)
                            } ?: Resource.error("Something went wrong, Please try again.", null))
                        }
                    } else {
                        val moshi: Moshi = Moshi.Builder().build()
                        val jsonAdapter: JsonAdapter<ExitGrpResponse> =
                            moshi.adapter(ExitGrpResponse::class.java)
                        // The error body is parsed lazily, only inside the 412 branch. Other codes
                        // leave it unread.
                        val serviceError by lazy { jsonAdapter.fromJson(response.errorBody()!!.string()) }
                        // The unAuthorized state gives observers a result distinct from a generic
                        // error.
                        if (response.code() == 401) {
                            _exitGrpResponse.postValue(
                                Resource.unAuthorized(
                                    response.message(),
                                    null
                                )
                            )
                        } else if (response.code() == 412) {
                            // A 412 whose body has no message falls back to the generic text.
                            _exitGrpResponse.postValue(serviceError?.message?.let { message ->
                                Resource.error(message, null)
                            } ?: Resource.error("Something went wrong, Please try again.", null))
                        } else {
                            _exitGrpResponse.postValue(
                                Resource.error(
                                    "Something went wrong, Please try again.",
                                    null
                                )
                            )
                        }
                    }
                } catch (exception: UnknownHostException) {
                    // The message here is the exception's own, not the fixed text used for other
                    // failures.
                    _exitGrpResponse.postValue(Resource.error(exception.message.toString(), null))
                } catch (exception: SocketTimeoutException) {
                    _exitGrpResponse.postValue(Resource.error(exception.message.toString(), null))
                } catch (exception: Exception) {
                    exception.printStackTrace()
                    _exitGrpResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.",
                            null
                        )
                    )
                }
            } else
                _exitGrpResponse.postValue(Resource.networkError("No Internet Connection", null))
        }
    }

    /**
     * Same flow again, with RemoveUserResponse and the remove-user stream. The params are passed
     * on as given.
     */
    fun removeUser(params: Map<String, String>) {
        viewModelScope.launch {
            _removeUserResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    val response = grpDetailRepository.removeUser(params)!!
                    if (response.isSuccessful) {
                        // A missing body yields a null status, so the request is treated as an
                        // error.
                        if (response.body()?.status == 200) {
                            _removeUserResponse.postValue(Resource.success(response.body()))
                        } else {
                            _removeUserResponse.postValue(response.body()?.message?.let { message ->
                                Resource.error(message, null)
                            } ?: Resource.error("Something went wrong, Please try again.", null))
                        }
                    } else {
                        val moshi: Moshi = Moshi.Builder().build()
                        val jsonAdapter: JsonAdapter<RemoveUserResponse> =
                            moshi.adapter(RemoveUserResponse::class.java)
                        // As in the other two methods, the error body is read only if the code is
                        // 412.
                        val serviceError by lazy { jsonAdapter.fromJson(response.errorBody()!!.string()) }
                        if (response.code() == 401) {
                            _removeUserResponse.postValue(
                                Resource.unAuthorized(
                                    response.message(),
                                    null
                                )
                            )
                        } else if (response.code() == 412) {
                            // Only 412 shows the server's own message. A null parse result or a
                            // null message posts the generic text.
                            _removeUserResponse.postValue(serviceError?.message?.let { message ->
                                Resource.error(message, null)
                            } ?: Resource.error("Something went wrong, Please try again.", null))
                        } else {
                            _removeUserResponse.postValue(
                                Resource.error(
                                    "Something went wrong, Please try again.",
                                    null
                                )
                            )
                        }
                    }
                } catch (exception: UnknownHostException) {
                    // UnknownHostException typically occurs when the host name cannot be resolved.
                    _removeUserResponse.postValue(Resource.error(exception.message.toString(), null))
                } catch (exception: SocketTimeoutException) {
                    _removeUserResponse.postValue(Resource.error(exception.message.toString(), null))
                } catch (exception: Exception) {
                    // The stack trace is printed before the generic error is posted. The caller
                    // receives no details beyond the fixed message.
                    exception.printStackTrace()
                    _removeUserResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.",
                            null
                        )
                    )
                }
            } else
                _removeUserResponse.postValue(Resource.networkError("No Internet Connection", null))
        }
    }

}
