/*
 * Turns repository calls for four operations (the notification list, accepting or rejecting a
 * request, deleting a notification and adding parents) into Resource values, each posted to its
 * own LiveData stream. Every operation runs in viewModelScope and posts a loading state first.
 * When offline it posts a network error without calling the repository; otherwise it maps the HTTP
 * outcome to success, error or unauthorized. The stored user is read once from preferences at
 * construction, and logout is passed straight to the repository. The four request methods share no
 * state, so more than one can run at the same time.
 */
package com.dradalor.ui.student.notification.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalor.data.models.AddParentResponse
import com.dradalor.data.models.DeleteNotificationResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.RequestResponse
import com.dradalor.data.models.RequestStatusResponse
import com.dradalor.data.models.StNotificationResponse
import com.dradalor.data.repository.StNotificationRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import kotlinx.coroutines.launch
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * The repository serves preferences, logout and all four network calls. The network helper is
 * asked once, at the start of each request, whether a connection exists.
 */
class StNotificationViewModel(
        private val notificationRepository: StNotificationRepository,
        private val networkHelper: NetworkHelper,
) : ViewModel() {

    /**
     * Each private mutable holder is written only inside this class and exposed through a
     * read-only LiveData getter, so observers can watch it but not post to it.
     */
    private val _notificationListResponse = SingleLiveEvent<Resource<StNotificationResponse?>>()
    val notificationListResponse: LiveData<Resource<StNotificationResponse?>> get() = _notificationListResponse

    private val _deleteNotificationResponse = SingleLiveEvent<Resource<DeleteNotificationResponse?>>()
    val deleteNotificationResponse: LiveData<Resource<DeleteNotificationResponse?>> get() = _deleteNotificationResponse

    private val _addParentResponse = SingleLiveEvent<Resource<AddParentResponse?>>()
    val addParentResponse: LiveData<Resource<AddParentResponse?>> get() = _addParentResponse

    /**
     * The success type here is RequestResponse, although error bodies for the same call are parsed
     * as RequestStatusResponse.
     */
    private val _acceptRejectResponse = SingleLiveEvent<Resource<RequestResponse?>>()
    val acceptRejectResponse: LiveData<Resource<RequestResponse?>> get() = _acceptRejectResponse

    /**
     * Unlike the four result streams, this is a plain MutableLiveData. It stays without a value
     * when no user is stored in preferences.
     */
    private val _user = MutableLiveData<LoginResponse.Data>()
    val user: LiveData<LoginResponse.Data> get() = _user


    /**
     * Runs once per ViewModel instance, so the user is loaded before the screen observes it and is
     * not refreshed anywhere else in this class.
     */
    init {
        getUserFromPref()
    }

    private fun getUserFromPref() {
        val userPref = notificationRepository.getUserFromPrefs()
        // A null result posts nothing, so user stays empty rather than holding null.
        userPref?.let {
            _user.postValue(it)
        }
    }

    /**
     * Only delegates to the repository. No LiveData here is cleared, so user keeps its last value
     * after this call.
     */
    fun logout() {
        notificationRepository.logout()
    }

    /**
     * This is the result flow shared by all four request methods. For example, HTTP 200 with body
     * status 200 gives success, and HTTP 200 with body status 500 gives error with the body's
     * message. HTTP 401 gives unauthorized, HTTP 412 gives the server's message, and a thrown
     * exception gives error.
     */
    fun getNotificationList() {
        viewModelScope.launch {
            // Posted before the connectivity check, so observers see loading even in the offline
            // case, which then replaces it with networkError. postValue keeps only the latest
            // value if a second post arrives before the main thread runs it, so loading may be
            // skipped when the outcome follows at once.
            _notificationListResponse.postValue(Resource.loading(null))
            // When this is false, the repository is never called.
            if (networkHelper.isNetworkConnected()) {
                try {
                    // A null response ends the coroutine here with nothing more posted, so loading
                    // is the last value observers get for this call.
                    val response = notificationRepository.getNotificationList() ?: return@launch
                    // isSuccessful covers any 2xx code; the body's own status field then decides
                    // between success and error.
                    if (response.isSuccessful) {
                        when {
                            // Both the HTTP code and the body status must be 200. A null body
                            // makes status null, which fails this check and falls to the error
                            // branch.
                            response.body()?.status == 200 -> {
                                _notificationListResponse.postValue(Resource.success(response.body()))
                            }
                            else -> {
                                // When the body or its message is null, this posts the generic
                                // message.
                                _notificationListResponse.postValue(
                                        Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null)
                                )
                            }
                        }
                    } else {
                        // Moshi and the adapter are built again for every failed response, and the
                        // adapter reads the error body as the same class as the success body.
                        val moshi = Moshi.Builder().build()
                        val adapter: JsonAdapter<StNotificationResponse> =
                                moshi.adapter(StNotificationResponse::class.java)
                        // The error body is parsed only when a branch reads it, so a 401 is
                        // reported whatever the body holds. A missing body (the !! throws) or
                        // unparsable JSON on a 412 lands in the generic catch.
                        val errorResponse by lazy { adapter.fromJson(response.errorBody()!!.string()) }
                        // Only 401 and 412 get their own handling; any other failure code, such as
                        // 404 or 500, posts the generic message.
                        when (response.code()) {
                            // The text comes from response.message(), the reason text of the HTTP
                            // status line, not from the error body.
                            401 -> {  //UnAuthorized Access
                                _notificationListResponse.postValue(
                                        Resource.unAuthorized(
                                                response.message(),
                                                null
                                        )
                                )
                            }
                            // Only this branch uses the server's message. If that message is
                            // absent, the generic message is posted.
                            412 -> {  //Precondition Failed
                                // adapter.fromJson can return null for a JSON null body, and the
                                // ?. chain treats that the same as a missing message.
                                _notificationListResponse.postValue(
                                        errorResponse?.message?.let {
                                            Resource.error(
                                                    it,
                                                    null
                                            )
                                        } ?: Resource.error("Something went wrong, Please try again.", null)
                                )
                            }
                            else -> {
                                _notificationListResponse.postValue(
                                        Resource.error(
                                                "Something went wrong, Please try again.",
                                                null
                                        )
                                )
                            }
                        }
                    }
                } catch (e: UnknownHostException) {
                    // Host lookup failures and timeouts pass the exception's own message to
                    // observers instead of the fixed text. Both catches must stay above catch (e:
                    // Exception), because catch clauses are tried in order and the general one
                    // would otherwise take both.
                    _notificationListResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _notificationListResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    // Catches everything not handled above, including error-body parse failures.
                    // Only the stack trace is kept; observers get the fixed text.
                    e.printStackTrace()
                    _notificationListResponse.postValue(
                            Resource.error(
                                    "Something went wrong, Please try again.",
                                    null
                            )
                    )
                }
            } else {
                // Offline is reported as networkError rather than error, so observers can tell it
                // apart from server failures.
                _notificationListResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }

    /**
     * The params map is passed to the repository unchanged. The flow matches getNotificationList,
     * including the generic message when the message is missing.
     */
    fun acceptRejectRequest(params: Map<String, String>) {
        // Same steps as getNotificationList, written to acceptRejectResponse instead.
        viewModelScope.launch {
            _acceptRejectResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    // As above, a null response from the repository leaves acceptRejectResponse on
                    // loading.
                    val response = notificationRepository.acceptRejectRequest(params) ?: return@launch
                    if (response.isSuccessful) {
                        when {
                            // For example, HTTP 200 with body status 400 is not a success and
                            // posts the body's message as an error.
                            response.body()?.status == 200 -> {
                                _acceptRejectResponse.postValue(Resource.success(response.body()))
                            }
                            else -> {
                                _acceptRejectResponse.postValue(
                                        Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null)
                                )
                            }
                        }
                    } else {
                        // Error bodies here are parsed as RequestStatusResponse, not
                        // RequestResponse, so only that type's message field feeds the 412 branch.
                        val moshi = Moshi.Builder().build()
                        val adapter: JsonAdapter<RequestStatusResponse> =
                                moshi.adapter(RequestStatusResponse::class.java)
                        // As in getNotificationList, the error body is parsed only when a branch
                        // reads it; a missing or malformed body there ends in the generic catch.
                        val errorResponse by lazy { adapter.fromJson(response.errorBody()!!.string()) }
                        when (response.code()) {
                            // Nothing in this class calls logout on a 401; only the unauthorized
                            // state is posted.
                            401 -> {  //UnAuthorized Access
                                _acceptRejectResponse.postValue(
                                        Resource.unAuthorized(
                                                response.message(),
                                                null
                                        )
                                )
                            }
                            412 -> {  //Precondition Failed
                                _acceptRejectResponse.postValue(
                                        errorResponse?.message?.let {
                                            Resource.error(
                                                    it,
                                                    null
                                            )
                                        } ?: Resource.error("Something went wrong, Please try again.", null)
                                )
                            }
                            else -> {
                                _acceptRejectResponse.postValue(
                                        Resource.error(
                                                "Something went wrong, Please try again.",
                                                null
                                        )
                                )
                            }
                        }
                    }
                } catch (e: UnknownHostException) {
                    // Same split as in getNotificationList: lookup and timeout errors show the
                    // exception text, and every other exception shows the fixed text.
                    _acceptRejectResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _acceptRejectResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    e.printStackTrace()
                    _acceptRejectResponse.postValue(
                            Resource.error(
                                    "Something went wrong, Please try again.",
                                    null
                            )
                    )
                }
            } else {
                _acceptRejectResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }

    /**
     * Passes params to the repository's delete call unchanged and reports through
     * deleteNotificationResponse, with the same states as getNotificationList.
     */
    fun deleteNotification(params: Map<String, String>) {
        viewModelScope.launch {
            _deleteNotificationResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    // A null response leaves deleteNotificationResponse on loading, with nothing
                    // more posted.
                    val response = notificationRepository.deleteNotification(params) ?: return@launch
                    if (response.isSuccessful) {
                        when {
                            // HTTP 2xx with body status 200 is the only success; a null body posts
                            // the generic message.
                            response.body()?.status == 200 -> {
                                _deleteNotificationResponse.postValue(Resource.success(response.body()))
                            }
                            else -> {
                                _deleteNotificationResponse.postValue(
                                        Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null)
                                )
                            }
                        }
                    } else {
                        val moshi = Moshi.Builder().build()
                        val adapter: JsonAdapter<DeleteNotificationResponse> =
                                moshi.adapter(DeleteNotificationResponse::class.java)
                        // Parsing happens only when a branch reads the body, so parse failures do
                        // not override a 401 here either.
                        val errorResponse by lazy { adapter.fromJson(response.errorBody()!!.string()) }
                        // A 403, for instance, matches neither case and posts the generic error
                        // without reading the body.
                        when (response.code()) {
                            401 -> {  //UnAuthorized Access
                                _deleteNotificationResponse.postValue(
                                        Resource.unAuthorized(
                                                response.message(),
                                                null
                                        )
                                )
                            }
                            412 -> {  //Precondition Failed
                                _deleteNotificationResponse.postValue(
                                        errorResponse?.message?.let {
                                            Resource.error(
                                                    it,
                                                    null
                                            )
                                        } ?: Resource.error("Something went wrong, Please try again.", null)
                                )
                            }
                            else -> {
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
                    // Posts the exception's message, such as the text of a failed host lookup,
                    // rather than the fixed text.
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
                    // Only the stack trace is printed; the exception itself is not passed to
                    // observers.
                    e.printStackTrace()
                    _deleteNotificationResponse.postValue(
                            Resource.error(
                                    "Something went wrong, Please try again.",
                                    null
                            )
                    )
                }
            } else {
                // No request is sent while offline; observers get networkError with this fixed
                // text.
                _deleteNotificationResponse.postValue(
                        Resource.networkError(
                                "No Internet Connection",
                                null
                        )
                )
            }
        }
    }

    /**
     * Passes params to the repository's addParents call unchanged and reports through
     * addParentResponse, with the same states and status rules as the other request methods.
     */
    fun addParents(params: Map<String, String>) {
        viewModelScope.launch {
            _addParentResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    // As in the other methods, a null response stops here after only loading was
                    // posted.
                    val response = notificationRepository.addParents(params) ?: return@launch
                    if (response.isSuccessful) {
                        when {
                            // The success value carries the whole body, while every error and
                            // unauthorized value in this class carries null data.
                            response.body()?.status == 200 -> {
                                _addParentResponse.postValue(Resource.success(response.body()))
                            }
                            else -> {
                                _addParentResponse.postValue(
                                        Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null)
                                )
                            }
                        }
                    } else {
                        // Error bodies are parsed with the AddParentResponse adapter, the same
                        // class as the success body.
                        val moshi = Moshi.Builder().build()
                        val adapter: JsonAdapter<AddParentResponse> =
                                moshi.adapter(AddParentResponse::class.java)
                        // A missing or unparsable error body goes to the generic catch only when a
                        // branch reads it; the 401 branch does not.
                        val errorResponse by lazy { adapter.fromJson(response.errorBody()!!.string()) }
                        // Here too only the 412 branch reads the body; 401 and other codes do not.
                        when (response.code()) {
                            401 -> {  //UnAuthorized Access
                                _addParentResponse.postValue(
                                        Resource.unAuthorized(
                                                response.message(),
                                                null
                                        )
                                )
                            }
                            412 -> {  //Precondition Failed
                                _addParentResponse.postValue(
                                        errorResponse?.message?.let {
                                            Resource.error(
                                                    it,
                                                    null
                                            )
                                        } ?: Resource.error("Something went wrong, Please try again.", null)
                                )
                            }
                            else -> {
                                _addParentResponse.postValue(
                                        Resource.error(
                                                "Something went wrong, Please try again.",
                                                null
                                        )
                                )
                            }
                        }
                    }
                } catch (e: UnknownHostException) {
                    // Timeouts and failed lookups both post the exception text; anything else
                    // thrown is caught below.
                    _addParentResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _addParentResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    e.printStackTrace()
                    _addParentResponse.postValue(
                            Resource.error(
                                    "Something went wrong, Please try again.",
                                    null
                            )
                    )
                }
            } else {
                // When the connectivity check fails, this posts networkError and skips the
                // repository call.
                _addParentResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }

}
