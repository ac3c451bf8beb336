/*
 * Runs the login, sign-up and OTP-verification requests for the OTP screen and reports each
 * outcome as a Resource on its own one-shot LiveData stream. Each public call starts a coroutine
 * in viewModelScope that follows the same steps: post loading, check the network, call
 * OtpRepository, then map the HTTP status, the body's own status field and any exception to
 * success, error, unAuthorized or networkError. Only a successful login or sign-up writes session
 * state through the repository: type, logged-in flag, user id, token, notification setting and the
 * serialized user. The three streams are independent, so calls may overlap, and each stream gets
 * only its own results.
 */
package com.dradalor.ui.otp.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.VerifyOtpResponse
import com.dradalor.data.repository.OtpRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.Moshi

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.launch

/**
 * OtpRepository carries both the network calls and the stored session values, and NetworkHelper
 * gates every request.
 */
class OtpViewModel(
    private val otpRepository: OtpRepository,
    private val networkHelper: NetworkHelper
): ViewModel() {

    /**
     * Delegates straight to the repository; no stream is updated here.
     */
    fun logout() = otpRepository.logout()
    /**
     * Each stream is held privately as a SingleLiveEvent and exposed only as read-only LiveData,
     * so just this class can post to it.
     */
    private val _loginResponse: SingleLiveEvent<Resource<LoginResponse>> = SingleLiveEvent()
    val loginResponse: LiveData<Resource<LoginResponse>>
        get() = _loginResponse

    private val _signUpResponse: SingleLiveEvent<Resource<LoginResponse>> = SingleLiveEvent()
    val signUpResponse: LiveData<Resource<LoginResponse>>
        get() = _signUpResponse

    private val _verifyOtpResponse: SingleLiveEvent<Resource<VerifyOtpResponse>> = SingleLiveEvent()
    val verifyOtpResponse: LiveData<Resource<VerifyOtpResponse>>
        get() = _verifyOtpResponse

    /**
     * The params map is passed unchanged to the repository, and results arrive on loginResponse
     * rather than as a return value.
     */
    fun login(params: MutableMap<String, String>) {
        viewModelScope.launch {
            // Loading is posted before the connectivity check, so an offline observer sees loading
            // followed by networkError.
            _loginResponse.postValue(Resource.loading(null))
            // When offline, no request is made and nothing is stored.
            if (!networkHelper.isNetworkConnected()){
                _loginResponse.postValue(Resource.networkError("No Internet Connection", null))
                return@launch
            }
            try {
                val response  = otpRepository.login(params)
                if (response.isSuccessful){
                    // An HTTP success whose body status is not 200 is treated as an error. If the
                    // body or its message is missing, the generic message is posted.
                    if (response.body()?.status != 200){
                        _loginResponse.postValue(Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null))
                        return@launch
                    }
                    val data = response.body()?.data
                    val userJson = Moshi.Builder()
                        .build()
                        .adapter(LoginResponse.Data::class.java)
                        .toJson(data)
                    // If the body has no data, this non-null assertion throws before any
                    // preference is written. The generic catch then posts the generic error, so no
                    // partial session is stored.
                    otpRepository.setType(data!!.type.toString())
                    otpRepository.setIsLoggedIn()
                    otpRepository.setUserId(data.id.toString())
                    otpRepository.setUserToPref(userJson)
                    otpRepository.setTokenToPref(data.vAuthToken.toString())
                    otpRepository.setNotification(data.notificationSetting.toString())
                    // Observers get the whole body, status and message included, not just the
                    // data.
                    _loginResponse.postValue(Resource.success(response.body()))
                }else{
                    // The error body is parsed only when a branch reads it. An error body that is
                    // not valid JSON therefore throws and ends in the generic catch only for a
                    // 412.
                    val errorResponse by lazy { Moshi.Builder().build()
                        .adapter(LoginResponse::class.java).fromJson(response.errorBody()!!.string()) }
                    when (response.code()) {
                        // A 401 reports the HTTP reason phrase and never reads the error body.
                        401 -> _loginResponse.postValue(Resource.unAuthorized(response.message(), null))
                        // Only a 412 reports the server's message, and it posts the generic message
                        // when that message is absent.
                        412 -> _loginResponse.postValue(Resource.error(errorResponse?.message ?: "Something went wrong, Please try again.", null))
                        else -> {
                            // Every other non-2xx code, 500 for example, posts the generic message
                            // without reading the error body.
                            _loginResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                        }
                    }
                }
            }catch (unknownHostException: UnknownHostException){
                // If the exception has no message, toString on the null gives the text "null".
                _loginResponse.postValue(Resource.error(unknownHostException.message.toString(), null))
            }catch (socketTimeOutException: SocketTimeoutException){
                _loginResponse.postValue(Resource.error(socketTimeOutException.message.toString(), null))
            }catch (e: Exception){
                // This catch also takes parsing failures and the non-null assertions in the
                // success and 412 paths, and it always posts the generic message.
                e.printStackTrace()
                _loginResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
            }
        }
    }

    /**
     * Verification works like login, with the same status checks and exception mapping, but it
     * stores nothing.
     */
    fun verifyOtp(params: MutableMap<String, String>){
        viewModelScope.launch {
            _verifyOtpResponse.postValue(Resource.loading(null))
            if (!networkHelper.isNetworkConnected()){
                _verifyOtpResponse.postValue(Resource.networkError("No Internet Connection", null))
                return@launch
            }
            try {
                val response = otpRepository.verifyOtp(params)
                if (response.isSuccessful){
                    if (response.body()?.status != 200){
                        _verifyOtpResponse.postValue(Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null))
                        return@launch
                    }
                    // Success only forwards the body; no session value is written by verification.
                    _verifyOtpResponse.postValue(Resource.success(response.body()))
                }else{
                    // Here the error body is read as a VerifyOtpResponse, so only its message
                    // field is used for a 412.
                    val errorResponse by lazy { Moshi.Builder().build()
                        .adapter(VerifyOtpResponse::class.java).fromJson(response.errorBody()!!.string()) }
                    when (response.code()) {
                        401 -> _verifyOtpResponse.postValue(Resource.unAuthorized(response.message(), null))
                        412 -> _verifyOtpResponse.postValue(Resource.error(errorResponse?.message ?: "Something went wrong, Please try again.", null))
                        else -> {
                            _verifyOtpResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                        }
                    }
                }
            }catch (unknownHostException: UnknownHostException){
                _verifyOtpResponse.postValue(Resource.error(unknownHostException.message.toString(), null))
            }catch (socketTimeOutException: SocketTimeoutException){
                _verifyOtpResponse.postValue(Resource.error(socketTimeOutException.message.toString(), null))
            }catch (e: Exception){
                e.printStackTrace()
                _verifyOtpResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
            }
        }

    }

    /**
     * Sign-up follows the login flow step for step, and a successful result also logs the user in
     * by storing the same session values.
     */
    fun signup(params: MutableMap<String, String>){
        viewModelScope.launch {
            _signUpResponse.postValue(Resource.loading(null))
            if (!networkHelper.isNetworkConnected()){
                _signUpResponse.postValue(Resource.networkError("No Internet Connection", null))
                return@launch
            }
            try {
                val response = otpRepository.signup(params)
                if (response.isSuccessful){
                    if (response.body()?.status != 200){
                        _signUpResponse.postValue(Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null))
                        return@launch
                    }
                    val data = response.body()?.data
                    val userJson = Moshi.Builder()
                        .build()
                        .adapter(LoginResponse.Data::class.java)
                        .toJson(data)
                    otpRepository.setType(data!!.type.toString())
                    otpRepository.setIsLoggedIn()
                    otpRepository.setUserId(data.id.toString())
                    otpRepository.setTokenToPref(data.vAuthToken.toString())
                    // A null data or notificationSetting is stored as the text "null", because
                    // toString is called on a nullable value.
                    otpRepository.setNotification(response.body()!!.data?.notificationSetting.toString())
                    otpRepository.setUserToPref(userJson)
                    _signUpResponse.postValue(Resource.success(response.body()))
                }else{
                    // A sign-up error body is read with the LoginResponse adapter, the same type
                    // that login uses.
                    val errorResponse by lazy { Moshi.Builder().build()
                        .adapter(LoginResponse::class.java).fromJson(response.errorBody()!!.string()) }
                    when (response.code()) {
                        401 -> _signUpResponse.postValue(Resource.unAuthorized(response.message(), null))
                        412 -> _signUpResponse.postValue(Resource.error(errorResponse?.message ?: "Something went wrong, Please try again.", null))
                        else -> {
                            _signUpResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                        }
                    }
                }
            }catch (unknownHostException: UnknownHostException){
                _signUpResponse.postValue(Resource.error(unknownHostException.message.toString(), null))
            }catch (socketTimeOutException: SocketTimeoutException){
                _signUpResponse.postValue(Resource.error(socketTimeOutException.message.toString(), null))
            }catch (e: Exception){
                e.printStackTrace()
                _signUpResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
            }
        }
    }
}
