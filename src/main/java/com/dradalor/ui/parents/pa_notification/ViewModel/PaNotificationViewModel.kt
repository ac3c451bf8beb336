/*
 * Loads the parent's notification list and deletes single notifications, publishing every step as
 * a Resource on LiveData that the screen observes. Each request method launches a coroutine in
 * viewModelScope and posts loading first. It then checks connectivity and posts one outcome:
 * success, error with a message, unAuthorized for a 401, or networkError when offline. The stored
 * user is read once at construction and exposed separately, and logout is passed straight to the
 * repository. Both request methods share the same branching and differ only in the response type
 * and the LiveData they post to.
 */
package com.dradalor.ui.parents.pa_notification.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalor.data.models.DeleteNotificationResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.PaNotificationResponse
import com.dradalor.data.models.StNotificationResponse
import com.dradalor.data.repository.PaNotificationRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.Moshi
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.launch

class PaNotificationViewModel(
    private val notificationRepository: PaNotificationRepository,
    private val networkHelper: NetworkHelper
) : ViewModel() {

    /**
     * This is the private mutable source; the screen only sees the read-only
     * notificationListResponse view below, so only this class can post to it.
     */
    private val _notificationListResponse = SingleLiveEvent<Resource<PaNotificationResponse>>()
    val notificationListResponse: LiveData<Resource<PaNotificationResponse>>
        get() = _notificationListResponse


    private val _deleteNotificationResponse = SingleLiveEvent<Resource<DeleteNotificationResponse>>()
    val deleteNotificationResponse: LiveData<Resource<DeleteNotificationResponse>>
        get() = _deleteNotificationResponse


    /**
     * Holds the user saved in preferences; it has no value when none is stored, because null is
     * never posted.
     */
    private val _user = MutableLiveData<LoginResponse.Data>()
    val user: LiveData<LoginResponse.Data>
        get() = _user

    init {
        getUserFromPref()
    }

    private fun getUserFromPref() {
        // This runs in init, on whatever thread builds the ViewModel; postValue hands the value to
        // the main thread for observers.
        val userResponse = notificationRepository.getUserFromPrefs()
        if (userResponse != null) {
            _user.postValue(userResponse)
        }
    }

    fun logout() {
        notificationRepository.logout()
    }

    fun getNotificationList() {
        viewModelScope.launch {
            // Loading is posted before the connectivity check, so the screen sees loading followed
            // by networkError even when offline.
            _notificationListResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    // A null response from the repository throws here and is reported through the
                    // generic Exception catch.
                    notificationRepository.getNotificationList()!!.let {
                        if (it.isSuccessful) {
                            // Success needs both an HTTP 2xx code and a body status of 200; a 2xx
                            // reply whose body status is, say, 400 posts that body's message as an
                            // error.
                            if (it.body()?.status == 200) {
                                _notificationListResponse.postValue(Resource.success(it.body()))
                            } else {
                                // If the body or its message is null, the generic message is
                                // posted.
                                _notificationListResponse.postValue(it.body()?.message?.let { it1 ->
                                    Resource.error(
                                        it1,
                                        null
                                    )
                                } ?: Resource.error("Something went wrong, Please try again.", null))
                            }
                        } else {
                            // The error body is parsed only when the 412 branch reads it. An error
                            // body that is malformed or missing then throws, and ends in the
                            // generic catch below.
                            val moshi = Moshi.Builder().build()
                            val adapter = moshi.adapter(StNotificationResponse::class.java)
                            val errorBody by lazy { adapter.fromJson(it.errorBody()!!.string()) }
                            // For a 401 the posted text is the HTTP status message from the
                            // response, not anything from the error body.
                            if (it.code() == 401) {
                                _notificationListResponse.postValue(
                                    Resource.unAuthorized(
                                        it.message(),
                                        null
                                    )
                                )
                            } else if (it.code() == 412) {
                                // A 412 carries its user-facing text in the error body. A null
                                // message posts the generic message.
                                _notificationListResponse.postValue(errorBody?.message?.let { it1 ->
                                    Resource.error(
                                        it1, null
                                    )
                                } ?: Resource.error("Something went wrong, Please try again.", null))
                            } else {
                                // Any other failing code, such as 500, gets the generic message
                                // without the error body being read.
                                _notificationListResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                            }
                        }
                    }
                } catch (e: UnknownHostException) {
                    // The exception's own message is shown; if it has none, toString turns null
                    // into the text "null".
                    _notificationListResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _notificationListResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    // Catches everything else thrown in the try, including the error-body parse
                    // and the null-response case; it comes after the two specific catches so they
                    // take priority.
                    e.printStackTrace()
                    _notificationListResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                }
            } else {
                // No request is made when offline.
                _notificationListResponse.postValue(
                    Resource.networkError(
                        "No Internet Connection",
                        null
                    )
                )
            }
        }
    }


    /**
     * Sends params unchanged to the repository and reports the result on
     * deleteNotificationResponse, following the same branching as getNotificationList.
     */
    fun deleteNotification(params: Map<String, String>) {
        viewModelScope.launch {
            _deleteNotificationResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    notificationRepository.deleteNotification(
                        params
                    )!!.let {
                        if (it.isSuccessful) {
                            // Here too a 2xx reply counts only when the body status is 200;
                            // otherwise the body's message, or the generic text, is posted.
                            if (it.body()?.status == 200) {
                                _deleteNotificationResponse.postValue(Resource.success(it.body()))
                            } else {
                                _deleteNotificationResponse.postValue(it.body()?.message?.let { it1 ->
                                    Resource.error(
                                        it1,
                                        null
                                    )
                                } ?: Resource.error("Something went wrong, Please try again.", null))
                            }
                        } else {
                            val moshi = Moshi.Builder().build()
                            val adapter = moshi.adapter(DeleteNotificationResponse::class.java)
                            // Parsing happens only in the 412 branch, so a body that is missing or
                            // unreadable falls through to the generic catch only for a 412.
                            val errorBody by lazy { adapter.fromJson(it.errorBody()!!.string()) }
                            // As in the list call, a 401 reports the HTTP status message rather
                            // than the error body.
                            if (it.code() == 401) {
                                _deleteNotificationResponse.postValue(
                                    Resource.unAuthorized(
                                        it.message(),
                                        null
                                    )
                                )
                            } else if (it.code() == 412) {
                                // The 412 text comes from the error body parsed as
                                // DeleteNotificationResponse; a null message falls back to the
                                // generic text.
                                _deleteNotificationResponse.postValue(errorBody?.message?.let { it1 ->
                                    Resource.error(
                                        it1, null
                                    )
                                } ?: Resource.error("Something went wrong, Please try again.", null))
                            } else {
                                _deleteNotificationResponse.postValue(
                                    Resource.error(
                                        "Something went wrong, Please try again.",
                                        null
                                    )
                                )
                            }
                        }
                    }
                } catch (e: UnknownHostException) {
                    // Host lookup and timeout failures show the exception's message, unlike the
                    // generic text used for other exceptions.
                    _deleteNotificationResponse.postValue(
                        Resource.error(
                            e.message.toString(),
                            null
                        )
                    )
                } catch (e: SocketTimeoutException) {
                    _deleteNotificationResponse.postValue(
                        Resource.error(
                            e.message.toString(),
                            null
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    _deleteNotificationResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.",
                            null
                        )
                    )
                }
            } else {
                // When offline, networkError is posted right after loading and the request is
                // skipped.
                _deleteNotificationResponse.postValue(
                    Resource.networkError(
                        "No Internet Connection",
                        null
                    )
                )
            }
        }
    }
}
