/*
 * Runs the sign-up and send-OTP requests in viewModelScope coroutines and reports each one's
 * progress as Resource values on its own SingleLiveEvent, exposed read-only as LiveData. Each
 * request first posts loading, then checks connectivity, calls the repository and maps the
 * Retrofit Response. A 2xx reply whose body status is 200 becomes success. HTTP 401 becomes
 * unAuthorized, no connection becomes networkError, and every other outcome becomes error. Only a
 * successful sign-up writes to the repository: it stores the user type, the logged-in flag, the
 * id, the user data as JSON and the notification setting.
 */
package com.dradalor.ui.sign_up.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.SendOtpResponse
import com.dradalor.data.repository.SignUpRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.Moshi
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.launch
import retrofit2.Response

class SignUpViewModel(
    private val signUpRepository: SignUpRepository,
    private val networkHelper: NetworkHelper
) : ViewModel() {
    /**
     * Delegates straight to the repository and posts nothing to either LiveData.
     */
    fun logout() {
        signUpRepository.logout()
    }

    /**
     * Only this class posts to this event. Observers get it through signUpResponse, typed as plain
     * LiveData, which has no public setter.
     */
    private val _signUpResponse =
        SingleLiveEvent<Resource<LoginResponse>?>()
    val signUpResponse: LiveData<Resource<LoginResponse>?>
        get() = _signUpResponse


    /**
     * params goes to signUpRepository.signup unchanged. Each call launches its own coroutine, so
     * two quick calls run at the same time and both post to the same event. The coroutine is
     * cancelled when the ViewModel is cleared.
     */
    fun signup(params: Map<String, String>) {
        viewModelScope.launch {
            // postValue lets the coroutine post from any thread. Loading is posted before the
            // connectivity check, so an offline call still emits loading and then networkError.
            _signUpResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    // The when has a single branch. isSuccessful checks the HTTP code (200-299),
                    // and the status field inside the body is checked separately below.
                    when (val response = signUpRepository.signup(params)) {
                        is Response ->
                            if (response.isSuccessful) {
                                // Success needs both an HTTP 2xx and a body status of 200. A null
                                // body makes the safe call yield null, which is not 200, so it
                                // takes the else branch.
                                if (response.body()?.status == 200) {
                                    val data = response.body()?.data
                                    //storing user to preference
                                    val userJson = Moshi.Builder()
                                        .build()
                                        .adapter(LoginResponse.Data::class.java)
                                        .toJson(data)

                                    //save values
                                    // If the body has no data, !! throws here before setIsLoggedIn
                                    // runs. The generic catch then posts the fixed message.
                                    signUpRepository.setType(data!!.type.toString())
                                    // The writes run in a fixed order: type, logged-in flag, id,
                                    // user JSON, then notification setting. If a later write
                                    // throws, the earlier ones stay in place and the generic catch
                                    // posts the fixed message.
                                    signUpRepository.setIsLoggedIn()
                                    signUpRepository.setUserId(data.id.toString())
                                    signUpRepository.setUserToPref(userJson)
                                    signUpRepository.setNotification(data.notificationSetting.toString())

                                    // Success is posted only after all five repository calls
                                    // return. It carries the whole body, including status and
                                    // message, not only data.
                                    _signUpResponse.postValue(
                                        Resource.success(
                                            response.body()
                                        )
                                    )
                                } else {
                                    // A 2xx reply whose status is not 200 is reported with the
                                    // server message. If the body or its message is null, the
                                    // generic message is posted.
                                    _signUpResponse.postValue(
                                        response.body()?.message?.let { message ->
                                            Resource.error(
                                                message,
                                                null
                                            )
                                        } ?: Resource.error("Something went wrong, Please try again.", null)
                                    )
                                }
                            } else {
                                // The error body is parsed only when the 412 branch reads it.
                                // A null errorBody fails at
                                // !!, and malformed JSON makes Moshi throw; both end in the
                                // generic catch below.
                                val loginResponse by lazy {
                                // The error body is read into LoginResponse, the same type as a
                                // success body, so its message field supplies the 412 text.
                                // string() consumes the error body stream.
                                Moshi.Builder().build()
                                    .adapter(LoginResponse::class.java)
                                    .fromJson(
                                        response.errorBody()!!
                                            .string()
                                    )
                                }
                                // A 401 posts unAuthorized with response.message(), the HTTP
                                // reason phrase, not text from the body. The error body is never
                                // parsed on this path.
                                if (response.code() == 401) {
                                    _signUpResponse.postValue(
                                        Resource.unAuthorized(
                                            response.message(),
                                            null
                                        )
                                    )
                                } else if (response.code() == 412) {
                                    // Only HTTP 412 shows the message field from the error body.
                                    // For example, a 412 whose body carries a message posts
                                    // Resource.error with that text.
                                    _signUpResponse.postValue(
                                        loginResponse?.message?.let { message ->
                                            Resource.error(
                                                message,
                                                null
                                            )
                                        } ?: Resource.error("Something went wrong, Please try again.", null)
                                    )
                                } else {
                                    // Any other non-2xx code, such as 400 or 500, gets the fixed
                                    // message, and its error body is never read.
                                    _signUpResponse.postValue(
                                        Resource.error(
                                            "Something went wrong, Please try again.",
                                            null
                                        )
                                    )
                                }
                            }
                    }
                } catch (e: UnknownHostException) {
                    // A failed host lookup posts the exception's own text. A null message becomes
                    // the string "null" through toString().
                    _signUpResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _signUpResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    // Every other exception lands here, including the !! failures and Moshi parse
                    // errors. It is printed to standard error and posted with the fixed message.
                    e.printStackTrace()
                    _signUpResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.",
                            null
                        )
                    )
                }
            } else
                _signUpResponse.postValue(
                    Resource.networkError(
                        "No Internet Connection",
                        null
                    )
                )
        }
    }

    /**
     * Plays the same role as _signUpResponse for the OTP request, with SendOtpResponse as the
     * payload.
     */
    private val _sendOtpResponse =
        SingleLiveEvent<Resource<SendOtpResponse>?>()
    val sendOtpResponse: LiveData<Resource<SendOtpResponse>?>
        get() = _sendOtpResponse


    /**
     * Follows the same flow as signup but writes nothing to the repository. On success it only
     * forwards the body.
     */
    fun sendOtp(params: Map<String, String>) {
        viewModelScope.launch {
            _sendOtpResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    when (val response = signUpRepository.sendOtp(params)) {
                        is Response ->
                            if (response.isSuccessful) {
                                // For example, HTTP 200 with body status 200 posts success. HTTP
                                // 200 with any other status posts the body's message as an error.
                                if (response.body()?.status == 200) {
                                    _sendOtpResponse.postValue(
                                        Resource.success(
                                            response.body()
                                        )
                                    )
                                } else {
                                    _sendOtpResponse.postValue(
                                        response.body()?.message?.let { message ->
                                            Resource.error(
                                                message,
                                                null
                                            )
                                        } ?: Resource.error("Something went wrong, Please try again.", null)
                                    )
                                }
                            } else {
                                // The error body is read as SendOtpResponse. As in signup, this
                                // happens only when the 412 branch first reads errorResponse.
                                val errorResponse by lazy {
                                Moshi.Builder().build()
                                    .adapter(SendOtpResponse::class.java)
                                    .fromJson(
                                        response.errorBody()!!
                                            .string()
                                    )
                                }
                                // Observers can tell a 401 apart from other failures because it
                                // arrives as unAuthorized, carrying the HTTP reason phrase.
                                if (response.code() == 401) {
                                    _sendOtpResponse.postValue(
                                        Resource.unAuthorized(
                                            response.message(),
                                            null
                                        )
                                    )
                                } else if (response.code() == 412) {
                                    // If the parsed body or its message is null, the generic
                                    // message is posted.
                                    _sendOtpResponse.postValue(
                                        errorResponse?.message?.let { message ->
                                            Resource.error(
                                                message,
                                                null
                                            )
                                        } ?: Resource.error("Something went wrong, Please try again.", null)
                                    )
                                } else {
                                    _sendOtpResponse.postValue(
                                        Resource.error(
                                            "Something went wrong, Please try again.",
                                            null
                                        )
                                    )
                                }
                            }
                    }
                } catch (e: UnknownHostException) {
                    // Lookup failures and timeouts post the exception text, the same as in signup.
                    _sendOtpResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _sendOtpResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    // A null error body at !! or a Moshi parse failure on a 412 ends here and is
                    // posted with the fixed message.
                    e.printStackTrace()
                    _sendOtpResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.",
                            null
                        )
                    )
                }
            } else
                _sendOtpResponse.postValue(
                    Resource.networkError(
                        "No Internet Connection",
                        null
                    )
                )
        }
    }
}
