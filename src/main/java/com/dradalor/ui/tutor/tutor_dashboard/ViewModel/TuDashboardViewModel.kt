/*
 * Holds the signed-in user read from preferences and runs the tutor logout request, publishing
 * each logout outcome as a Resource event. The screen observes the read-only LiveData views, and
 * each is backed by a private mutable field that only this class writes. logoutTutor first posts a
 * loading state, then checks connectivity, calls the repository and maps the HTTP status and body
 * status to a success, error, unAuthorized or networkError value. Updates use postValue, so they
 * can be made from any thread.
 */
package com.dradalor.ui.tutor.tutor_dashboard.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.LogoutResponse
import com.dradalor.data.repository.TuDashboardRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.Moshi
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.launch

class TuDashboardViewModel(
    private val tuDashboardRepository: TuDashboardRepository,
    private val networkHelper: NetworkHelper

) : ViewModel() {

    private val _type: MutableLiveData<String> = MutableLiveData()
    val type: LiveData<String>
        get() = _type

    private val _user: MutableLiveData<LoginResponse.Data> = MutableLiveData()
    val user: LiveData<LoginResponse.Data>
        get() = _user


    /**
     * Kept as a SingleLiveEvent so each posted logout result is handled as a one-time event rather
     * than a lasting state.
     */
    private val _logoutResponse: SingleLiveEvent<Resource<LogoutResponse>> = SingleLiveEvent()
    val logoutResponse: LiveData<Resource<LogoutResponse>>
        get() = _logoutResponse


    /**
     * Posts only a non-null user, so a missing preference leaves the last posted user in place.
     */
    fun getUserFromPref() {
        val userFromPrefs = tuDashboardRepository.getUserFromPrefs()
        if (userFromPrefs != null)
            _user.postValue(userFromPrefs)
    }

    /**
     * Only delegates to the repository and posts nothing, unlike logoutTutor, which calls logout1
     * and reports the result.
     */
    fun logout() {
        tuDashboardRepository.logout()
    }

    fun logoutTutor() {
        viewModelScope.launch {
            _logoutResponse.postValue(Resource.loading(null))
            // When offline, the repository is never called and networkError follows the loading
            // state.
            if (networkHelper.isNetworkConnected()) {
                try {
                    // A null result from logout1 ends the coroutine, so loading stays the last
                    // value posted.
                    val response = tuDashboardRepository.logout1() ?: return@launch
                    if (response.isSuccessful) {
                        // A successful HTTP reply still needs a body status of 200; for example,
                        // HTTP 200 with a body status of 412 posts an error carrying the body's
                        // message.
                        if (response.body()?.status == 200) {
                            _logoutResponse.postValue(Resource.success(response.body()))
                        } else {
                            // When the body or its message is null, the generic error is posted
                            // as the event value.
                            _logoutResponse.postValue((response.body()?.message ?: "Something went wrong, Please try again.").let {
                                Resource.error(
                                    it, null
                                )
                            })
                        }
                    } else {
                        // Error responses carry a LogoutResponse JSON body
                        val moshi = Moshi.Builder()
                            .build()
                        val jsonAdapter = moshi.adapter(LogoutResponse::class.java)
                        val errorBody = response.errorBody()
                        // The error body is parsed for every code except 401. A missing or
                        // unparsable body throws here, and the catch-all below reports the
                        // generic message.
                        val message = if (response.code() == 401) null else jsonAdapter.fromJson(errorBody!!.string())
                        if (response.code() == 401) {
                            _logoutResponse.postValue(
                                Resource.unAuthorized(
                                    response.message(), null
                                )
                            )
                        } else if (response.code() == 412) {
                            // Only 412 shows the server's parsed message; a 500 with a valid body
                            // still gets the generic text.
                            _logoutResponse.postValue((message?.message ?: "Something went wrong, Please try again.").let {
                                Resource.error(
                                    it, null
                                )
                            })
                        } else {
                            _logoutResponse.postValue(
                                Resource.error(
                                    "Something went wrong, Please try again.", null
                                )
                            )
                        }
                    }
                } catch (e: UnknownHostException) {
                    // Posts the exception's own text, and a null message becomes the string "null"
                    // through toString.
                    _logoutResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _logoutResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    // This catch-all also covers a null error body and JSON parsing failures from
                    // the non-401 branch.
                    e.printStackTrace()
                    _logoutResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                }
            } else
                _logoutResponse.postValue(Resource.networkError("No Internet Connection", null))
        }
    }

}
