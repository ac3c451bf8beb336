/*
 * Runs three network calls through the repository (posting an ad with an optional image part,
 * creating an order, and verifying a payment) and publishes each outcome as a Resource on its own
 * event holder. It also exposes the user read from preferences at construction. Each call follows
 * the same flow: it posts loading, checks connectivity, then maps the reply. A 2xx reply whose
 * body status is 200 becomes success, a 401 becomes unauthorized, and a 412 carries the server's
 * message. Other codes and thrown exceptions become errors. Work runs in viewModelScope, so an
 * unfinished call is cancelled when the ViewModel is cleared.
 */
package com.dradalor.ui.tutor.advertisement.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dradalor.data.models.CreateOrderResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.PostAdResponse
import com.dradalor.data.models.VerifyPaymentResponse
import com.dradalor.data.repository.PostAdRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.launch

import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The repository does the actual requests and preference reads, and the network helper only gates
 * whether a request is attempted; the three calls share no state besides these two.
 */
class AdvViewModel(
    private val postAdRepository: PostAdRepository,
    private val networkHelper: NetworkHelper
) : ViewModel() {

    /**
     * Each call writes to its own holder, so a screen observing one result never receives another
     * call's outcome.
     */
    private val _postAdResponse = SingleLiveEvent<Resource<PostAdResponse>>()
    private val _createOrderResponse = SingleLiveEvent<Resource<CreateOrderResponse>>()
    private val _verifyPaymentResponse = SingleLiveEvent<Resource<VerifyPaymentResponse>>()
    /**
     * Holds a value only once preferences return a non-null user; until then observers of user
     * receive nothing.
     */
    private val _user = MutableLiveData<LoginResponse.Data>()

    /**
     * This block must stay below the _user declaration, since property initializers and init
     * blocks run in source order and _user would still be unset if this ran first. The getters
     * below have no backing fields, so their position does not matter.
     */
    init {
        getUserFromPref()
    }
    val postAdResponse: LiveData<Resource<PostAdResponse>>
        get() = _postAdResponse

    val createOrderResponse: LiveData<Resource<CreateOrderResponse>>
        get() = _createOrderResponse

    val verifyPaymentResponse: LiveData<Resource<VerifyPaymentResponse>>
        get() = _verifyPaymentResponse

    val user: LiveData<LoginResponse.Data>
        get() = _user

    /**
     * Uses postValue, so the user reaches observers later on the main thread rather than during
     * this call. A null result from preferences leaves any earlier value in place.
     */
    fun getUserFromPref() {
        with(postAdRepository) {
            getUserFromPrefs()?.let {
                _user.postValue(it)
            }
        }
    }

    /**
     * Only delegates to the repository; the user already posted in _user is not cleared here.
     */
    fun logout() = postAdRepository.logout()

    /**
     * params are the text parts of a multipart request keyed by field name; userPicFilePart may be
     * null to send the ad without an image.
     */
    fun postAd(params: Map<String, RequestBody>, userPicFilePart: MultipartBody.Part?) {
        viewModelScope.launch {
            // Loading is posted before the connectivity check, so an offline device sees loading
            // followed immediately by the network error.
            _postAdResponse.postValue(Resource.loading(null))

            if (networkHelper.isNetworkConnected()) {
                try {
                    // A null response ends the coroutine without posting again, leaving loading as
                    // the last state observers received.
                    val response = postAdRepository.postAd(params, userPicFilePart) ?: return@launch
                    if (response.isSuccessful) {
                        // The HTTP code and the body's own status are separate: a 2xx reply is
                        // treated as success only when the body also reports 200.
                        if (response.body()?.status == 200) {
                            _postAdResponse.postValue(Resource.success(response.body()?.let { it }))
                        } else {
                            // A 2xx reply whose status field is not 200 is an error; if the body
                            // or its message is null, the generic message is posted instead.
                            _postAdResponse.postValue(Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null))
                        }
                    } else {
                        // A fresh Moshi instance and adapter are built on every failed reply; the
                        // adapter is only used by the 412 branch.
                        val errorConverter: JsonAdapter<PostAdResponse> = Moshi.Builder().build().adapter(PostAdResponse::class.java)
                        // The error body is parsed only when a branch reads it, so a 401 is
                        // reported whatever its body holds; a body Moshi cannot read in the 412
                        // branch throws and is reported by the generic catch.
                        val error by lazy { errorConverter.fromJson(response.errorBody()!!.string()) }
                        // A 401 reports the HTTP reason phrase from the response line, not any
                        // message in the error body.
                        if (response.code() == 401)
                            _postAdResponse.postValue(Resource.unAuthorized(response.message(), null))
                        else if (response.code() == 412)
                            // Only a 412 shows the server's own message; a null message posts
                            // the generic error.
                            _postAdResponse.postValue(Resource.error(error?.message ?: "Something went wrong, Please try again.", null))
                        else
                            _postAdResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                    }
                } catch (e: UnknownHostException) {
                    // The exception message is passed through as is; if it is null, toString()
                    // yields the text "null", which is what observers then show.
                    _postAdResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _postAdResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    // Catches everything else, including a Moshi failure while parsing a 412 error
                    // body, and replaces it with the generic message.
                    e.printStackTrace()
                    _postAdResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                }
            } else {
                // No request is made while offline; networkError lets the UI tell this case apart
                // from a server error.
                _postAdResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }

    /**
     * Follows the same loading, connectivity, status and error-code flow as postAd, with plain
     * string parameters and no file part.
     */
    fun createOrder(params: Map<String, String>) {
        viewModelScope.launch {
            _createOrderResponse.postValue(Resource.loading(null))

            if (networkHelper.isNetworkConnected()) {
                try {
                    val response = postAdRepository.createOrder(params) ?: return@launch
                    if (response.isSuccessful) {
                        if (response.body()?.status == 200) {
                            _createOrderResponse.postValue(Resource.success(response.body()?.let { it }))
                        } else {
                            _createOrderResponse.postValue(response.body()?.message?.let { Resource.error(it, null) })
                        }
                    } else {
                        // Parsed lazily as in postAd, so only a 412 reply ever reads the error
                        // body.
                        val errorConverter: JsonAdapter<CreateOrderResponse> = Moshi.Builder().build().adapter(CreateOrderResponse::class.java)
                        val error by lazy { errorConverter.fromJson(response.errorBody()!!.string()) }
                        if (response.code() == 401)
                            _createOrderResponse.postValue(Resource.unAuthorized(response.message(), null))
                        else if (response.code() == 412)
                            _createOrderResponse.postValue(error?.message?.let { Resource.error(it, null) })
                        else
                            _createOrderResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                    }
                } catch (e: UnknownHostException) {
                    _createOrderResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _createOrderResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    e.printStackTrace()
                    _createOrderResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                }
            } else {
                _createOrderResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }

    /**
     * Mirrors createOrder step for step, reporting on its own holder so payment results stay
     * separate from order results.
     */
    fun verifyPayment(params: Map<String, String>) {
        viewModelScope.launch {
            _verifyPaymentResponse.postValue(Resource.loading(null))

            if (networkHelper.isNetworkConnected()) {
                try {
                    val response = postAdRepository.verifyPayment(params) ?: return@launch
                    if (response.isSuccessful) {
                        if (response.body()?.status == 200) {
                            _verifyPaymentResponse.postValue(Resource.success(response.body()?.let { it }))
                        } else {
                            _verifyPaymentResponse.postValue(response.body()?.message?.let { Resource.error(it, null) })
                        }
                    } else {
                        // The error body is parsed only in the 412 branch, since the lazy delegate
                        // defers reading it until it is first used.
                        val errorConverter: JsonAdapter<VerifyPaymentResponse> = Moshi.Builder().build().adapter(VerifyPaymentResponse::class.java)
                        val error by lazy { errorConverter.fromJson(response.errorBody()!!.string()) }
                        if (response.code() == 401)
                            _verifyPaymentResponse.postValue(Resource.unAuthorized(response.message(), null))
                        else if (response.code() == 412)
                            _verifyPaymentResponse.postValue(error?.message?.let { Resource.error(it, null) })
                        else
                            _verifyPaymentResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                    }
                } catch (e: UnknownHostException) {
                    _verifyPaymentResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _verifyPaymentResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    e.printStackTrace()
                    _verifyPaymentResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                }
            } else {
                _verifyPaymentResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }
}
