/*
 * Runs the login and OTP-request flows for a screen. Each public call launches a coroutine in
 * viewModelScope that posts a loading state, checks connectivity, calls LoginRepository, and turns
 * the HTTP result or thrown exception into one Resource posted to its own event. Views observe the
 * read-only LiveData properties. login also saves the returned user data through the repository
 * before posting success, so the stored session is in place when observers see success.
 */
package com.dradalor.ui.login.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.SendOtpResponse
import com.dradalor.data.repository.LoginRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.Moshi
import kotlinx.coroutines.launch
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class LoginViewModel(
    private val loginRepository: LoginRepository,
    private val networkHelper: NetworkHelper
) : ViewModel() {

    private val _loginResponse = SingleLiveEvent<Resource<LoginResponse>>()
    private val _sendOtpResponse = SingleLiveEvent<Resource<SendOtpResponse>>()


    /**
     * Exposes the mutable events as plain LiveData, so views can observe results but only this
     * class can post them.
     */
    val loginResponse : LiveData<Resource<LoginResponse>>
        get() = _loginResponse
    val sendOtpResponse : LiveData<Resource<SendOtpResponse>>
        get() = _sendOtpResponse


    /**
     * Delegates to the repository and posts nothing to loginResponse, so observers get no event
     * for a logout.
     */
    fun logout() {
        loginRepository.logout()
    }

    fun login(params: Map<String, String>) {
        viewModelScope.launch {

            // Loading is posted before the connectivity check, so an offline attempt shows loading
            // followed by networkError.
            _loginResponse.postValue(Resource.loading(null))
            if (!networkHelper.isNetworkConnected()) {
                _loginResponse.postValue(Resource.networkError("No Internet Connection",null))
                // Leaves only this coroutine, so no repository call is made while offline.
                return@launch
            }

            try {
                val response = loginRepository.login(params)
                if (response.isSuccessful) {
                    // A 2xx HTTP response can still report failure in the body's status field. A
                    // null body makes status null, which is not 200, so it falls into the error
                    // branch with the default message.
                    if (response.body()?.status != 200) {
                        _loginResponse.postValue(Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null))
                    } else {
                        //Complete Object is converted into string so that it to serialize and store into Preference
                        val user=response.body()?.data
                        val adapter = Moshi.Builder().build().adapter(LoginResponse.Data::class.java)
                        val json = adapter.toJson(user)
                        loginRepository.apply {
                            // If data is null, user!! throws before any setter runs, and the
                            // generic Exception catch posts the default error. The string
                            // templates turn a null field into the text "null" rather than
                            // failing.
                            setType("${user!!.type}")
                            setIsLoggedIn()
                            setUserId("${user.id}")
                            setUserToPref(json)
                            setNotification("${response.body()!!.data?.notificationSetting}")
                            setTokenToPref("${user.vAuthToken}")
                        }
                        // Success carries the whole response body, not just its data object.
                        _loginResponse.postValue(Resource.success(response.body()))
                    }
                } else{
                    // The error body is decoded with the LoginResponse adapter so that its message
                    // field can be reused for a 412.
                    val adapter = Moshi.Builder().build().adapter(LoginResponse::class.java)
                    // The error body is parsed only when a branch reads it, so an empty or
                    // non-JSON body does not affect the 401 state.
                    val errorResponse by lazy { adapter.fromJson(response.errorBody()!!.string()) }
                    // A 401 uses the HTTP reason phrase from response.message(), not the body. A
                    // 412 uses the body's message, and every other code gets the fixed default
                    // text.
                    when(response.code()) {
                        401 -> {
                            _loginResponse.postValue(
                                Resource.unAuthorized
                                    (
                                    response.message(),
                                    null
                                )
                            )
                        }
                        412 -> {
                            _loginResponse.postValue(
                                errorResponse?.message?.let {
                                    Resource.error(
                                        it,
                                        null
                                    )
                                } ?: Resource.error("Something went wrong, Please try again.", null)
                            )
                        }
                        else -> {
                            _loginResponse.postValue(
                                Resource.error("Something went wrong, Please try again.",
                                    null
                                )
                            )
                        }
                    }
                }

            }
            catch (exception: UnknownHostException) {
                // message.toString() turns a null exception message into the text "null".
                _loginResponse.postValue(Resource.error(exception.message.toString(),null))
            } catch (exception: SocketTimeoutException) {
                _loginResponse.postValue(Resource.error(exception.message.toString(),null))
            } catch (exception: Exception) {
                // Also catches parse failures from the lazy errorResponse and the !! checks above,
                // and reports them all with the same default text.
                exception.printStackTrace()
                _loginResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
            }

        }
    }
    /**
     * Follows the same steps as login against sendOtp, but stores nothing on success.
     */
    fun sendOtp(params: Map<String, String>) {
        viewModelScope.launch {
            _sendOtpResponse.postValue(Resource.loading(null))
            if (!networkHelper.isNetworkConnected()) {
                _sendOtpResponse.postValue(Resource.networkError("No Internet Connection",null))
                return@launch
            }
            try {
                val response = loginRepository.sendOtp(params)
                if (response.isSuccessful) {
                    // As in login, only a body status of 200 counts as success, and a null body
                    // becomes the default error.
                    if (response.body()?.status != 200) {
                        _sendOtpResponse.postValue(Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null))
                    } else {
                        _sendOtpResponse.postValue(Resource.success(response.body()))
                    }
                } else{
                    val adapter = Moshi.Builder().build().adapter(SendOtpResponse::class.java)
                    // As in login, the error body is parsed only when a branch reads it.
                    val errorResponse by lazy { adapter.fromJson(response.errorBody()!!.string()) }
                    // Uses the same code mapping as login: 401 takes the reason phrase, 412 takes
                    // the body message, and every other code gets the default text.
                    when(response.code()) {
                        401 -> {
                            _sendOtpResponse.postValue(
                                Resource.unAuthorized
                                    (
                                    response.message(),
                                    null
                                )
                            )
                        }
                        412 -> {
                            _sendOtpResponse.postValue(
                                errorResponse?.message?.let {
                                    Resource.error(
                                        it,
                                        null
                                    )
                                } ?: Resource.error("Something went wrong, Please try again.", null)
                            )
                        }
                        else -> {
                            _sendOtpResponse.postValue(
                                Resource.error("Something went wrong, Please try again.",
                                    null
                                )
                            )
                        }
                    }
                }

            }
            catch (exception: UnknownHostException) {
                // A null exception message is posted as the text "null".
                _sendOtpResponse.postValue(Resource.error(exception.message.toString(),null))
            } catch (exception: SocketTimeoutException) {
                _sendOtpResponse.postValue(Resource.error(exception.message.toString(),null))
            } catch (exception: Exception) {
                exception.printStackTrace()
                _sendOtpResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
            }

        }
    }
}
