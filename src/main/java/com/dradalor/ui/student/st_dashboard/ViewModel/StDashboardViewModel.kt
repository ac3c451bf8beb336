/*
 * Holds the student dashboard's user, logout and ad-status state, and turns repository calls into
 * Resource values that the UI observes. The stored user is read from preferences when the object
 * is built. logout() only delegates to the repository, while logoutStudent() and adStatus() run a
 * network call in viewModelScope. Each of those two first posts loading, checks connectivity, and
 * then maps the result: a body status of 200 becomes success, 401 becomes unauthorized, and other
 * bodies, HTTP codes and exceptions become error. The mutable holders are private and exposed as
 * read-only LiveData, so only this class posts to them.
 */
package com.dradalor.ui.student.st_dashboard.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalor.data.models.AdStatusResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.LogoutResponse
import com.dradalor.data.repository.StDashboardRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.Moshi
import kotlinx.coroutines.launch
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Both dependencies come in through the constructor, so whatever creates this ViewModel must
 * supply them.
 */
class StDashboardViewModel(
    private val stDashboardRepository: StDashboardRepository,
    private val networkHelper: NetworkHelper
) : ViewModel() {
    /**
     * Only this class writes here; observers see it through the read-only logoutResponse view.
     */
    private val _logoutResponse = SingleLiveEvent<Resource<LogoutResponse>>()
    val logoutResponse: LiveData<Resource<LogoutResponse>>
        get() = _logoutResponse

    /**
     * A plain MutableLiveData keeps the latest user, and LiveData redelivers that value to any
     * observer added later.
     */
    private val _user = MutableLiveData<LoginResponse.Data>()
    val user: LiveData<LoginResponse.Data>
        get() = _user

    private val _adStatusResponse = SingleLiveEvent<Resource<AdStatusResponse>>()
    val adStatusResponse: LiveData<Resource<AdStatusResponse>>
        get() = _adStatusResponse

    /**
     * Runs once per ViewModel instance, so user is filled before the screen can call any other
     * method.
     */
    init {
        getUserFromPref()
    }

    /**
     * If the repository returns null, nothing is posted and any user already held stays unchanged.
     */
    fun getUserFromPref() {
        // Live user data
        stDashboardRepository.getUserFromPrefs()?.let {
            _user.postValue(it)
        }
    }

    fun logout() {
        // Unlike logoutStudent, this makes no network call and posts nothing to logoutResponse.
        stDashboardRepository.logout()
    }

    fun logoutStudent() {
        // The launched coroutine is tied to viewModelScope, so clearing the ViewModel cancels a
        // call that is still running.
        viewModelScope.launch {
            // Loading is posted before the connectivity check, so an offline attempt still posts
            // loading just before networkError.
            _logoutResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    // If the repository returns null, the let block is skipped and loading stays
                    // the last value posted.
                    stDashboardRepository.logout1()
                        ?.let {
                            // HTTP success and the body's own status are checked separately. For
                            // example, an HTTP 200 whose body has status 400 posts an error
                            // carrying the body's message.
                            if (it.isSuccessful) {
                                if (it.body()?.status == 200) {
                                    _logoutResponse.postValue(Resource.success(it.body()))
                                } else {
                                    // When the body or its message is null, the generic message is
                                    // posted.
                                    _logoutResponse.postValue(
                                        it.body()?.message?.let { message ->
                                            Resource.error(
                                                message,
                                                null
                                            )
                                        } ?: Resource.error("Something went wrong, Please try again.", null)
                                    )
                                }
                            } else {
                                // This adapter is built only on the non-success path and is used
                                // only to read the error body.
                                val moshi = Moshi.Builder().build()
                                val adapter = moshi.adapter(LogoutResponse::class.java)
                                // The error body is parsed only when a branch reads it. If it is
                                // missing or isn't valid JSON for this model, the exception ends
                                // in the generic catch below, but only for a 412.
                                val errorResponse by lazy {
                                    // The lazy delegate reads the body at most once, which matters
                                    // because an OkHttp body string can be consumed only once.
                                    adapter.fromJson((it.errorBody()!!.string()))
                                }

                                when (it.code()) {
                                    // The unauthorized message comes from the HTTP status line,
                                    // not from the error body.
                                    401 -> {
                                        _logoutResponse.postValue(
                                            Resource.unAuthorized(
                                                it.message(),
                                                null
                                            )
                                        )
                                    }
                                    // Only a 412 uses the parsed error body's message; a missing
                                    // message posts the generic one.
                                    412 -> {
                                        _logoutResponse.postValue(
                                            errorResponse?.message?.let { message ->
                                                Resource.error(
                                                    message,
                                                    null
                                                )
                                            } ?: Resource.error("Something went wrong, Please try again.", null)
                                        )
                                    }
                                    else -> {
                                        // Any code other than 401 or 412, such as 500, gets the
                                        // generic message and leaves the error body unread.
                                        _logoutResponse.postValue(
                                            Resource.error(
                                                "Something went wrong, Please try again.",
                                                null
                                            )
                                        )
                                    }
                                }
                            }
                        }
                } catch (e: UnknownHostException) {
                    // If the exception has no message, toString() on null yields the text "null",
                    // and that text is what gets posted.
                    _logoutResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _logoutResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    e.printStackTrace()
                    _logoutResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.",
                            null
                        )
                    )
                }
            } else {
                // When offline, the repository is never called.
                _logoutResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }

    /**
     * The params map goes to the repository as is; this method adds no keys and checks none.
     */
    fun adStatus(params: Map<String, String>) {
        viewModelScope.launch {
            // As in logoutStudent, loading always comes first, and a null repository result leaves
            // it as the last value.
            _adStatusResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    stDashboardRepository.adStatus(params)
                        ?.let {
                            if (it.isSuccessful) {
                                // A null body fails this check and falls to the else branch, which
                                // then posts the generic message.
                                if (it.body()?.status == 200) {
                                    _adStatusResponse.postValue(Resource.success(it.body()))
                                } else {
                                    // A null body or message posts the generic message to adStatusResponse.
                                    _adStatusResponse.postValue(
                                        it.body()?.message?.let { message ->
                                            Resource.error(
                                                message,
                                                null
                                            )
                                        } ?: Resource.error("Something went wrong, Please try again.", null)
                                    )
                                }
                            } else {
                                val moshi = Moshi.Builder().build()
                                // This adapter parses the error body as AdStatusResponse, so a 412
                                // body must match that model's shape for its message to be read.
                                val adapter = moshi.adapter(AdStatusResponse::class.java)
                                // Same flow as logoutStudent. A missing or unparsable error body
                                // falls through to the generic catch for a 412.
                                val errorResponse by lazy {
                                    adapter.fromJson((it.errorBody()!!.string()))
                                }

                                when (it.code()) {
                                    // A 401 posts unAuthorized with the HTTP status text, so the
                                    // UI can handle it differently from an ordinary error.
                                    401 -> {
                                        _adStatusResponse.postValue(
                                            Resource.unAuthorized(
                                                it.message(),
                                                null
                                            )
                                        )
                                    }
                                    412 -> {
                                        _adStatusResponse.postValue(
                                            errorResponse?.message?.let { message ->
                                                Resource.error(
                                                    message,
                                                    null
                                                )
                                            } ?: Resource.error("Something went wrong, Please try again.", null)
                                        )
                                    }
                                    else -> {
                                        _adStatusResponse.postValue(
                                            Resource.error(
                                                "Something went wrong, Please try again.",
                                                null
                                            )
                                        )
                                    }
                                }
                            }
                        }
                } catch (e: UnknownHostException) {
                    // Network exceptions pass on their own message; any other exception is logged
                    // and replaced with the generic text.
                    _adStatusResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _adStatusResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    e.printStackTrace()
                    _adStatusResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.",
                            null
                        )
                    )
                }
            } else {
                // Uses networkError rather than error, so observers can tell offline apart from a
                // failed request.
                _adStatusResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }
}
