/*
 * Loads the stored user and runs four network requests for buying an ad plan and posting an ad:
 * fetch the plan, create an order, verify a payment, and upload the ad as multipart data. Each
 * request method launches on viewModelScope and posts a loading Resource. It then checks
 * connectivity, awaits the repository call, and turns the response or exception into a Resource on
 * that request's own stream. The five private holders are the only shared state, and each is
 * exposed read-only. Nothing here enforces an order between the calls; callers build the maps
 * passed to createOrder and verifyPayment.
 */
package com.dradalor.ui.tutor.buy_plan.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dradalor.data.models.AdvPlanResponse
import com.dradalor.data.models.CreateOrderResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.PostAdResponse
import com.dradalor.data.models.VerifyPaymentResponse
import com.dradalor.data.repository.AdvPlanRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.Moshi

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.launch

import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Keeps one stream per request, so an observer of one call never receives the states of another.
 * The stored user is pushed once when the view model is built.
 */
class AdvPlanViewModel constructor(
    private val advPlanRepository: AdvPlanRepository,
    private val networkHelper: NetworkHelper
): ViewModel() {

    /**
     * Writable holders stay private and are exposed through the LiveData getters below, so only
     * this class can post to them.
     */
    private val _advPlanResponse = SingleLiveEvent<Resource<AdvPlanResponse>>()
    private val _createOrderResponse = SingleLiveEvent<Resource<CreateOrderResponse>>()
    private val _verifyPaymentResponse = SingleLiveEvent<Resource<VerifyPaymentResponse>>()
    /**
     * Unlike the request streams, this one is a plain MutableLiveData and holds no value until a
     * stored user is found.
     */
    private val _user = MutableLiveData<LoginResponse.Data>()
    private val _postAdResponse = SingleLiveEvent<Resource<PostAdResponse>>()

    /**
     * Kotlin runs property initializers and init blocks in text order. This block must stay below
     * the declaration of _user, or _user would still be null when getUserFromPref posts to it.
     */
    init {
        getUserFromPref()
    }

    /**
     * Each getter returns the same holder typed as read-only LiveData, so observers cannot post to
     * it.
     */
    val advPlanResponse: LiveData<Resource<AdvPlanResponse>>
        get() = _advPlanResponse

    val createOrderResponse: LiveData<Resource<CreateOrderResponse>>
        get() = _createOrderResponse

    val verifyPaymentResponse: LiveData<Resource<VerifyPaymentResponse>>
        get() = _verifyPaymentResponse

    val user: LiveData<LoginResponse.Data>
        get() = _user

    val postAdResponse: LiveData<Resource<PostAdResponse>>
        get() = _postAdResponse

    /**
     * Posts only when the repository returns a user; a null result leaves _user as it was. Calling
     * it again re-reads the repository and posts the user anew.
     */
    fun getUserFromPref() {
        advPlanRepository.getUserFromPrefs()?.also {
            _user.postValue(it)
        }
    }

    /**
     * Only delegates to the repository. _user is not cleared here, so its observers keep the last
     * posted user.
     */
    fun logout() {
        advPlanRepository.logout()
    }

    /**
     * The result stream gets loading first, then a success, error, unAuthorized or networkError
     * Resource as traced in the branches below. Every branch posts its error text in the message
     * slot with null data.
     */
    fun getAdvPlan() {
        viewModelScope.launch {
            _advPlanResponse.postValue(Resource.loading(null))
            // When offline, the repository is never called and the stream goes straight from
            // loading to networkError.
            if (networkHelper.isNetworkConnected()) {
                try {
                    // The suspending repository call sits inside the try, so lookup failures,
                    // timeouts and other exceptions it throws reach the catch below.
                    val response = advPlanRepository.getAdvPlan() ?: return@launch
                    if (response.isSuccessful) {
                        // A 2xx HTTP code is not enough: the body's own status field must equal
                        // 200. For example, HTTP 200 with a body status of 422 is posted as an
                        // error that carries the body's message.
                        if (response.body()?.status == 200) {
                            _advPlanResponse.postValue(Resource.success(response.body()))
                        } else {
                            // When the body or its message is null, the generic message is posted
                            // instead.
                            _advPlanResponse.postValue(
                                Resource.error(
                                    response.body()?.message
                                        ?: "Something went wrong, Please try again.",
                                    null
                                )
                            )
                        }
                    } else {

                        // The error body is parsed with the success model, except for a 401. If
                        // that body is not JSON in this shape, fromJson throws, and the generic
                        // catch branch handles it.
                        val moshi = Moshi.Builder().build()
                        val jsonAdapter = moshi.adapter(AdvPlanResponse::class.java)
                        val errorResponse = if (response.code() == 401) null else jsonAdapter.fromJson(
                            response.errorBody()!!.string()
                        )
                        // Non-2xx codes map as follows: 401 gives unAuthorized with the HTTP
                        // reason phrase; 412 gives an error with the parsed body's message; any
                        // other code, such as 404 or 500, gives the generic message even though
                        // its body was parsed.
                        if (response.code() == 401) {
                            _advPlanResponse.postValue(
                                Resource.unAuthorized(
                                    response.message(),
                                    null
                                )
                            )
                        } else
                            if (response.code() == 412) {
                                _advPlanResponse.postValue(
                                    Resource.error(errorResponse?.message ?: "Something went wrong, Please try again.", null))
                            } else _advPlanResponse.postValue(
                                Resource.error(
                                    "Something went wrong, Please try again.",
                                    null
                                )
                            )
                    }
                } catch (exception: Exception) {
                    // Lookup failures and timeouts show their own exception message. Because
                    // toString is called on a nullable String, a null message becomes the text
                    // "null".
                    if (exception is UnknownHostException) {
                        _advPlanResponse.postValue(Resource.error(exception.message.toString(), null))
                    } else if (exception is SocketTimeoutException) {
                        _advPlanResponse.postValue(Resource.error(exception.message.toString(), null))
                    } else {
                        // Any other exception, including a Moshi failure while reading the error
                        // body, prints its stack trace and posts the generic message.
                        exception.printStackTrace()
                        _advPlanResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                    }
                }
            } else
                _advPlanResponse.postValue(Resource.networkError("No Internet Connection", null))
        }
    }

    /**
     * Follows the same loading, connectivity, status and error-code path as getAdvPlan, but posts
     * CreateOrderResponse values to _createOrderResponse. The caller chooses every key and value
     * in params, which goes to the repository as given.
     */
    fun createOrder(params: Map<String?, String?>) {
        viewModelScope.launch {
            _createOrderResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    val response = advPlanRepository.createOrder(params as Map<String, String>) ?: return@launch
                    if (response.isSuccessful) {
                        // Success needs both an HTTP 2xx code and a body status of 200. Otherwise
                        // the body's message is posted, or the generic text if the body or message
                        // is null.
                        if (response.body()?.status == 200) {
                            _createOrderResponse.postValue(Resource.success(response.body()))
                        } else {
                            _createOrderResponse.postValue(
                                Resource.error(
                                    response.body()?.message
                                        ?: "Something went wrong, Please try again.",
                                    null
                                )
                            )
                        }
                    } else {

                        // The error body is parsed unless the code is 401, as in getAdvPlan.
                        // A malformed body ends in the catch branch.
                        val moshi = Moshi.Builder().build()
                        val jsonAdapter = moshi.adapter(CreateOrderResponse::class.java)
                        val errorResponse = if (response.code() == 401) null else jsonAdapter.fromJson(
                            response.errorBody()!!.string()
                        )
                        // A 401 becomes unAuthorized and a 412 uses the server's message; every
                        // other failing code falls to the generic error.
                        if (response.code() == 401) {
                            _createOrderResponse.postValue(
                                Resource.unAuthorized(
                                    response.message(),
                                    null
                                )
                            )
                        } else
                            if (response.code() == 412) {
                                _createOrderResponse.postValue(
                                    Resource.error(errorResponse?.message ?: "Something went wrong, Please try again.", null))
                            } else _createOrderResponse.postValue(
                                Resource.error(
                                    "Something went wrong, Please try again.",
                                    null
                                )
                            )
                    }
                } catch (exception: Exception) {
                    // Network exceptions pass their own message through. All others are printed
                    // and reported with the generic text.
                    if (exception is UnknownHostException) {
                        _createOrderResponse.postValue(Resource.error(exception.message.toString(), null))
                    } else if (exception is SocketTimeoutException) {
                        _createOrderResponse.postValue(Resource.error(exception.message.toString(), null))
                    } else {
                        exception.printStackTrace()
                        _createOrderResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                    }
                }
            } else
                _createOrderResponse.postValue(Resource.networkError("No Internet Connection", null))
        }
    }

    /**
     * Uses the same path as createOrder, with VerifyPaymentResponse on its own stream, so a
     * pending order request and a verification can be observed separately.
     */
    fun verifyPayment(params: Map<String?, String?>) {
        viewModelScope.launch {
            _verifyPaymentResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    val response = advPlanRepository.verifyPayment(params as Map<String, String>) ?: return@launch
                    if (response.isSuccessful) {
                        // An HTTP 200 whose body status differs from 200 counts as a failed
                        // verification and carries the body's message.
                        if (response.body()?.status == 200) {
                            _verifyPaymentResponse.postValue(Resource.success(response.body()))
                        } else {
                            _verifyPaymentResponse.postValue(
                                Resource.error(
                                    response.body()?.message
                                        ?: "Something went wrong, Please try again.",
                                    null
                                )
                            )
                        }
                    } else {

                        // The error body is parsed as VerifyPaymentResponse unless the code is
                        // 401. Only a 412 uses its message.
                        val moshi = Moshi.Builder().build()
                        val jsonAdapter = moshi.adapter(VerifyPaymentResponse::class.java)
                        val errorResponse = if (response.code() == 401) null else jsonAdapter.fromJson(
                            response.errorBody()!!.string()
                        )
                        // Only a 401 skips parsing the error body. That is also the only case that
                        // posts unAuthorized, using the HTTP reason phrase rather than a body
                        // field.
                        if (response.code() == 401) {
                            _verifyPaymentResponse.postValue(
                                Resource.unAuthorized(
                                    response.message(),
                                    null
                                )
                            )
                        } else
                            if (response.code() == 412) {
                                _verifyPaymentResponse.postValue(
                                    Resource.error(errorResponse?.message ?: "Something went wrong, Please try again.", null))
                            } else _verifyPaymentResponse.postValue(
                                Resource.error(
                                    "Something went wrong, Please try again.",
                                    null
                                )
                            )
                    }
                } catch (exception: Exception) {
                    // The three catch branches each post an error with null data; only the last
                    // one prints a stack trace.
                    if (exception is UnknownHostException) {
                        _verifyPaymentResponse.postValue(Resource.error(exception.message.toString(), null))
                    } else if (exception is SocketTimeoutException) {
                        _verifyPaymentResponse.postValue(Resource.error(exception.message.toString(), null))
                    } else {
                        exception.printStackTrace()
                        _verifyPaymentResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                    }
                }
            } else
                _verifyPaymentResponse.postValue(Resource.networkError("No Internet Connection", null))
        }
    }

    /**
     * Sends the text parts in params together with an optional file part. A null userPicFilePart
     * is passed to the repository unchanged, so this method does not require a picture.
     */
    fun postAd( params: Map<String, RequestBody>, userPicFilePart: MultipartBody.Part?) {
        viewModelScope.launch {
            _postAdResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    // The upload runs inside the try, so a timeout during a large multipart body
                    // reaches the SocketTimeoutException branch below.
                    val response = advPlanRepository.postAd(params, userPicFilePart) ?: return@launch
                    if (response.isSuccessful) {
                        // A body status of 200 posts success with the whole PostAdResponse body.
                        // Any other status posts its message, or the generic text.
                        if (response.body()?.status == 200) {
                            _postAdResponse.postValue(Resource.success(response.body()))
                        } else {
                            _postAdResponse.postValue(
                                Resource.error(
                                    response.body()?.message
                                        ?: "Something went wrong, Please try again.",
                                    null
                                )
                            )
                        }
                    } else {

                        // The error body is read as PostAdResponse unless the code is 401, the
                        // same as the other requests.
                        val moshi = Moshi.Builder().build()
                        val jsonAdapter = moshi.adapter(PostAdResponse::class.java)
                        val errorResponse = if (response.code() == 401) null else jsonAdapter.fromJson(
                            response.errorBody()!!.string()
                        )
                        // Mapping of failing codes matches the other requests: 401 gives
                        // unAuthorized, 412 gives the parsed message, and anything else gives the
                        // generic error.
                        if (response.code() == 401) {
                            _postAdResponse.postValue(
                                Resource.unAuthorized(
                                    response.message(),
                                    null
                                )
                            )
                        } else
                            if (response.code() == 412) {
                                _postAdResponse.postValue(
                                    Resource.error(errorResponse?.message ?: "Something went wrong, Please try again.", null))
                            } else _postAdResponse.postValue(
                                Resource.error(
                                    "Something went wrong, Please try again.",
                                    null
                                )
                            )
                    }
                } catch (exception: Exception) {
                    // Lookup and timeout messages are shown as they are. Any other exception is
                    // printed before the generic error is posted, which ends this request's stream
                    // updates.
                    if (exception is UnknownHostException) {
                        _postAdResponse.postValue(Resource.error(exception.message.toString(), null))
                    } else if (exception is SocketTimeoutException) {
                        _postAdResponse.postValue(Resource.error(exception.message.toString(), null))
                    } else {
                        exception.printStackTrace()
                        _postAdResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                    }
                }
            } else
                _postAdResponse.postValue(Resource.networkError("No Internet Connection", null))
        }
    }
}
