/*
 * Backs the tutor notification screen by reading the stored user once at creation and running
 * three network calls: list notifications, accept or reject a request, and delete a notification.
 * Each call publishes its progress and outcome as Resource states on its own observable stream.
 * Every call method launches in viewModelScope, posts a loading state and then either a network
 * error when offline, a success, an unauthorized state or an error. All three share one decision
 * path: an HTTP success still needs body status 200, 401 and 412 are handled apart from other
 * failures, and any thrown exception ends as an error.
 */
package com.dradalor.ui.tutor.tutor_notification.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalor.data.models.DeleteNotificationResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.NotificationResponse
import com.dradalor.data.models.RequestStatusResponse
import com.dradalor.data.repository.NotificationRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.Moshi
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.launch

/**
 * Takes its repository and network checker through the constructor and has no default constructor,
 * so a ViewModelProvider factory must supply both.
 */
class TuNotificationViewModel(
    private val notificationRepository: NotificationRepository,
    private val networkHelper: NetworkHelper
) : ViewModel() {
    /**
     * Writable streams, one per call; each call method is the only writer of its own stream, and
     * the getters below expose the same objects to observers as read-only LiveData.
     */
    private val _notificationListResponse: SingleLiveEvent<Resource<NotificationResponse?>> =
        SingleLiveEvent()
    private val _deleteNotificationResponse: SingleLiveEvent<Resource<DeleteNotificationResponse?>> =
        SingleLiveEvent()

    private val _acceptRejectResponse: SingleLiveEvent<Resource<RequestStatusResponse?>> =
        SingleLiveEvent()

    /**
     * Holds the stored user; it keeps no value at all when the repository returns no user, because
     * nothing is posted then.
     */
    private val _user: MutableLiveData<LoginResponse.Data?> = MutableLiveData<LoginResponse.Data?>()

    val notificationListResponse: LiveData<Resource<NotificationResponse?>>
        get() = _notificationListResponse

    val deleteNotificationResponse: LiveData<Resource<DeleteNotificationResponse?>>
        get() = _deleteNotificationResponse

    val acceptRejectResponse: LiveData<Resource<RequestStatusResponse?>>
        get() = _acceptRejectResponse

    val user: LiveData<LoginResponse.Data?>
        get() = _user

    /**
     * Runs once per ViewModel instance, so the stored user is read when the ViewModel is created,
     * not each time the screen observes it again.
     */
    init {
        getUserFromPref()
    }

    private fun getUserFromPref() {
        // Read on the thread that builds the ViewModel; postValue hands the value to the main
        // thread, so observers receive it only after construction has returned.
        val user: LoginResponse.Data? = notificationRepository.getUserFromPrefs()
        if (user != null) {
            _user.postValue(user)
        }
    }

    /**
     * Delegates to the repository only; none of the streams here is cleared, so observers keep
     * their last values.
     */
    fun logout() {
        notificationRepository.logout()
    }

    /**
     * Fetches the notification list and posts loading and then one outcome to
     * notificationListResponse; calling it again starts another independent coroutine.
     */
    fun getNotificationList() {
        viewModelScope.launch {
            // Loading is posted before the connectivity check, so observers see it even when the
            // result is the offline error.
            _notificationListResponse.postValue(Resource.loading(null))

            // When offline, the repository is not called at all and only the network error follows
            // the loading state.
            if (networkHelper.isNetworkConnected()) {
                try {
                    // The !! turns a null response into a NullPointerException, which reaches the
                    // last catch and becomes the generic error.
                    val response = notificationRepository.getNotificationList()!!
                    if (response.isSuccessful) {
                        // HTTP success alone is not enough; the body's own status must also be
                        // 200. Otherwise the body's message is posted as an error, or the generic
                        // message when there is no body or message.
                        if (response.body()?.status != null && response.body()?.status == 200) {
                            _notificationListResponse.postValue(Resource.success(response.body()))
                        } else {
                            /*Response Status Failed*/
                            _notificationListResponse.postValue(
                                Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null)
                            )
                        }
                        /*Response Status SUCCESS End*/
                    } else {
                        // A new Moshi instance and an adapter for the success body type are built
                        // for each failed response, so the error body is read with the success
                        // shape and only its message is used.
                        val moshi = Moshi.Builder().build()
                        val jsonAdapter =
                            moshi.adapter(NotificationResponse::class.java)
                        // The body is parsed only when a branch below reads it, so a body that is
                        // not valid JSON ends in the common error branch only for a 412.
                        val jsonResponse by lazy { jsonAdapter.fromJson(response.errorBody()!!.string()) }

                        /*Error 401 Start*/
                        if (response.code() == 401) {
                            // A 401 uses the HTTP reason phrase from the status line, and the
                            // error body is never parsed.
                            _notificationListResponse.postValue(
                                Resource.unAuthorized(
                                    response.message(),
                                    null
                                )
                            )
                        }
                        /*Error 401 End*/

                        /*Error 412 Start */
                        else if (response.code() == 412) {
                            // When the error body has no message, the generic error is posted.
                            _notificationListResponse.postValue(
                                Resource.error(jsonResponse?.message ?: "Something went wrong, Please try again.", null)
                            )
                        }
                        /*Error 412 End  */
                        else {
                            // Any other failing status, such as 404 or 500, gets the generic text
                            // without the body being read.
                            _notificationListResponse.postValue(
                                Resource.error(

                                    "Something went wrong, Please try again.",
                                    null
                                )
                            )
                        }
                    }
                } catch (hx: UnknownHostException) {
                    // A failed host lookup or a timeout posts the exception's own message; when
                    // that message is null, toString gives the text "null". Both catches must come
                    // before the Exception catch, which would otherwise take these exceptions.
                    _notificationListResponse.postValue(Resource.error(hx.message.toString(), null))
                } catch (hx: SocketTimeoutException) {
                    _notificationListResponse.postValue(Resource.error(hx.message.toString(), null))
                } catch (e: Exception) {
                    // Takes every other exception, including the one from !!, a missing error body
                    // or a failed parse of a 412 body. It prints the stack trace and posts the
                    // generic text.
                    e.printStackTrace()
                    /*Common Error Start*/
                    _notificationListResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.",
                            null
                        )
                    )
                    /*Common Error End*/
                }
            } else {
                // Reached only when the network check fails; for example, airplane mode gives
                // loading, then networkError "No Internet Connection".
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
     * Passes params to the repository unchanged and follows the same path as getNotificationList,
     * posting to acceptRejectResponse. For example, HTTP 200 with body status 400 and message "X"
     * posts error "X", and HTTP 412 with an error body message "Y" posts error "Y".
     */
    fun acceptRejectRequest(params: Map<String, String>) {
        viewModelScope.launch {
            _acceptRejectResponse.postValue(Resource.loading(null))

            if (networkHelper.isNetworkConnected()) {
                try {
                    // A null response fails here and reaches the final catch as the generic error.
                    val response = notificationRepository.acceptRejectRequest(params)!!
                    if (response.isSuccessful) {
                        // Success also requires body status 200; otherwise the body message, or
                        // the generic message, is posted as an error.
                        if (response.body()?.status != null && response.body()?.status == 200) {
                            _acceptRejectResponse.postValue(Resource.success(response.body()))
                        } else {
                            /*Response Status Failed*/
                            _acceptRejectResponse.postValue(
                                Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null)
                            )
                        }
                        /*Response Status SUCCESS End*/
                    } else {
                        // The error body is read with the RequestStatusResponse shape, and only
                        // its message field matters.
                        val moshi = Moshi.Builder().build()
                        val jsonAdapter =
                            moshi.adapter(RequestStatusResponse::class.java)
                        // Parsed only when a branch below reads it, so an unparseable body ends in
                        // the common error branch only for a 412.
                        val jsonResponse by lazy { jsonAdapter.fromJson(response.errorBody()!!.string()) }

                        /*Error 401 Start*/
                        if (response.code() == 401) {
                            // Only the status line's reason phrase is passed on for 401; the body
                            // stays unread.
                            _acceptRejectResponse.postValue(
                                Resource.unAuthorized(
                                    response.message(),
                                    null
                                )
                            )
                        }
                        /*Error 401 End*/

                        /*Error 412 Start */
                        else if (response.code() == 412) {
                            // A 412 without a message posts the generic error.
                            _acceptRejectResponse.postValue(
                                Resource.error(jsonResponse?.message ?: "Something went wrong, Please try again.", null)
                            )
                        }
                        /*Error 412 End  */
                        else {
                            _acceptRejectResponse.postValue(
                                Resource.error(

                                    "Something went wrong, Please try again.",
                                    null
                                )
                            )
                        }
                    }
                } catch (hx: UnknownHostException) {
                    // Network-level exceptions post their own message instead of the generic text.
                    _acceptRejectResponse.postValue(Resource.error(hx.message.toString(), null))
                } catch (hx: SocketTimeoutException) {
                    _acceptRejectResponse.postValue(Resource.error(hx.message.toString(), null))
                } catch (e: Exception) {
                    // Also covers a 412 whose error body is missing or cannot be parsed.
                    e.printStackTrace()
                    /*Common Error Start*/
                    _acceptRejectResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.",
                            null
                        )
                    )
                    /*Common Error End*/
                }
            } else {
                // The repository is never called when offline.
                _acceptRejectResponse.postValue(
                    Resource.networkError(
                        "No Internet Connection",
                        null
                    )
                )
            }
        }
    }

    /**
     * Passes params to the repository unchanged and mirrors the other two calls, posting to
     * deleteNotificationResponse; a body with status 200 is the only success.
     */
    fun deleteNotification(params: Map<String, String>) {
        viewModelScope.launch {
            _deleteNotificationResponse.postValue(Resource.loading(null))

            if (networkHelper.isNetworkConnected()) {
                try {
                    val response = notificationRepository.deleteNotification(params)!!
                    if (response.isSuccessful) {
                        // As in the other calls, an HTTP success whose body status is missing or
                        // not 200 posts the body message, or the generic text, as an error.
                        if (response.body()?.status != null && response.body()?.status == 200) {
                            _deleteNotificationResponse.postValue(Resource.success(response.body()))
                        } else {
                            /*Response Status Failed*/
                            _deleteNotificationResponse.postValue(
                                Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null)
                            )
                        }
                        /*Response Status SUCCESS End*/
                    } else {
                        // The error body is read with the DeleteNotificationResponse shape, and
                        // only its message is used.
                        val moshi = Moshi.Builder().build()
                        val jsonAdapter =
                            moshi.adapter(DeleteNotificationResponse::class.java)
                        // Parsing happens only when a branch below reads it, so a body that is not
                        // JSON turns only a 412 into the generic error.
                        val jsonResponse by lazy { jsonAdapter.fromJson(response.errorBody()!!.string()) }

                        /*Error 401 Start*/
                        if (response.code() == 401) {
                            // A 401 carries the HTTP reason phrase, not any text from the error
                            // body.
                            _deleteNotificationResponse.postValue(
                                Resource.unAuthorized(
                                    response.message(),
                                    null
                                )
                            )
                        }
                        /*Error 401 End*/

                        /*Error 412 Start */
                        else if (response.code() == 412) {
                            // A 412 without a message posts the generic error.
                            _deleteNotificationResponse.postValue(
                                Resource.error(jsonResponse?.message ?: "Something went wrong, Please try again.", null)
                            )
                        }
                        /*Error 412 End  */
                        else {
                            _deleteNotificationResponse.postValue(
                                Resource.error(

                                    "Something went wrong, Please try again.",
                                    null
                                )
                            )
                        }
                    }
                } catch (hx: UnknownHostException) {
                    // A failed host lookup or a timeout posts the exception message, which is
                    // "null" when the exception has none.
                    _deleteNotificationResponse.postValue(Resource.error(hx.message.toString(), null))
                } catch (hx: SocketTimeoutException) {
                    _deleteNotificationResponse.postValue(Resource.error(hx.message.toString(), null))
                } catch (e: Exception) {
                    // Anything else thrown, including the null-response case, is logged and
                    // becomes the generic error.
                    e.printStackTrace()
                    /*Common Error Start*/
                    _deleteNotificationResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.",
                            null
                        )
                    )
                    /*Common Error End*/
                }
            } else {
                // When offline, the only states posted are loading and then this network error.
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
