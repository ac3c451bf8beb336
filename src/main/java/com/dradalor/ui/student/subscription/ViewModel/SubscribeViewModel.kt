/*
 * Drives the subscription screens by running five network requests (coin price, order creation,
 * payment verification, download status and syllabus purchase), and publishes each outcome as a
 * Resource on its own observable stream; a separate stream carries the stored user. A request
 * method launches a coroutine in viewModelScope, posts a loading state, checks connectivity
 * through NetworkHelper, calls the matching SubscribeRepository method and maps the response to
 * success, error, unAuthorized or networkError. The streams share no state, so requests can run
 * side by side and a screen observes only the ones it needs. No call order is required. The user
 * is loaded once in init and can be reloaded with getUserFromPref.
 */
package com.dradalor.ui.student.subscription.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalor.data.models.BuySyllabusResponse
import com.dradalor.data.models.CoinPriceResponse
import com.dradalor.data.models.CreateOrderResponse
import com.dradalor.data.models.DownloadStatusResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.VerifyPaymentResponse
import com.dradalor.data.repository.SubscribeRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.Moshi
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.launch

/**
 * Both dependencies come from whoever creates the ViewModel. The repository performs the calls and
 * the preference access, while networkHelper only decides whether a call is attempted.
 */
class SubscribeViewModel(
    private val subscribeRepository: SubscribeRepository,
    private val networkHelper: NetworkHelper
) : ViewModel() {

    /**
     * The event holder stays private and the public property is typed as plain LiveData, so
     * screens can observe results but only this ViewModel posts them. The same pairing is repeated
     * for each stream below.
     */
    private val _coinPriceResponse = SingleLiveEvent<Resource<CoinPriceResponse>>()
    val coinPriceResponse: LiveData<Resource<CoinPriceResponse>>
        get() = _coinPriceResponse


    private val _createOrderResponse = SingleLiveEvent<Resource<CreateOrderResponse>>()
    val createOrderResponse: LiveData<Resource<CreateOrderResponse>>
        get() = _createOrderResponse

    private val _verifyPaymentResponse = SingleLiveEvent<Resource<VerifyPaymentResponse>>()
    val verifyPaymentResponse: LiveData<Resource<VerifyPaymentResponse>>
        get() = _verifyPaymentResponse

    /**
     * Unlike the request streams, the user lives in an ordinary MutableLiveData, which keeps the
     * last user posted. It stays empty if preferences held no user.
     */
    private val _user = MutableLiveData<LoginResponse.Data>()
    val user: LiveData<LoginResponse.Data>
        get() = _user

    private val _downloadStatusResponse = SingleLiveEvent<Resource<DownloadStatusResponse>>()
    val downloadStatusResponse : LiveData<Resource<DownloadStatusResponse>>
        get() = _downloadStatusResponse

    private val _buySyllabusResponse = SingleLiveEvent<Resource<BuySyllabusResponse>>()
    val buySyllabusResponse: LiveData<Resource<BuySyllabusResponse>>
        get() = _buySyllabusResponse

    /**
     * Runs once when the ViewModel is created, so observers of user get the stored user without
     * the screen asking for it.
     */
    init {
        getUserFromPref()
    }

    /**
     * Posts only when the repository returns a non-null user. On null nothing is posted, so a user
     * loaded earlier stays in place instead of being cleared.
     */
    fun getUserFromPref() {
        subscribeRepository.getUserFromPrefs()?.let {
            _user.postValue(it)
        }
    }

    /**
     * Delegates straight to the repository and does not clear _user, so the user stream keeps its
     * last value after logout until it is reloaded.
     */
    fun logout() {
        subscribeRepository.logout()
    }


    /**
     * This fetches the coin price. The result arrives on coinPriceResponse, and the status and error
     * rules here are shared by every request method below.
     */
    fun getCoin() {
        // The coroutine is tied to viewModelScope, so a request still running when the ViewModel
        // is cleared is cancelled along with it.
        viewModelScope.launch {
            // Loading is posted before the connectivity check. postValue hands values to the main
            // thread, and when two posts land before that thread runs, only the later one is
            // delivered. A quick networkError or result can therefore replace this loading state
            // before observers see it.
            _coinPriceResponse.postValue(Resource.loading(null))

            if (networkHelper.isNetworkConnected()) {
                try {
                    // If the repository returns null, the coroutine ends here with no further
                    // post, so the stream is left at the loading state posted above. A screen
                    // waiting for a final state gets none in this case.
                    val result = subscribeRepository.getCoin() ?: return@launch
                    if (result.isSuccessful) {
                        // A 2xx HTTP response is not enough, because the body's own status must
                        // also be 200. A null body makes the test null == 200, which is false, so
                        // it falls into the error branch with the fallback message.
                        if(result.body()?.status == 200) {
                            _coinPriceResponse.postValue(Resource.success(result.body()))
                        } else {
                            _coinPriceResponse.postValue(
                                Resource.error(
                                    result.body()?.message
                                        ?: "Something went wrong, Please try again.",
                                    null
                                )
                            )

                        }
                    } else {
                        // A new Moshi instance and adapter are built for each failed response. The
                        // error body is decoded with the same type as a successful body, and only
                        // its message field is used.
                        val moshi = Moshi.Builder().build()
                        val errorJsonAdapter = moshi.adapter(CoinPriceResponse::class.java)
                        // The error body is parsed only when the 412 branch reads it, so a 412
                        // whose body is missing or is not valid JSON for CoinPriceResponse throws
                        // there and ends in the generic catch with the fallback message. The
                        // other request methods below parse it the same way.
                        val requestError by lazy {
                            errorJsonAdapter.fromJson(result.errorBody()!!.string())
                        }
                        // For example, a 401 posts unAuthorized carrying result.message(), the
                        // HTTP status text, and never touches the error body. A 500 skips the
                        // parse as well and posts the fixed fallback text.
                        when (result.code()) {
                            //Unauthorized
                            401 -> {
                                _coinPriceResponse.postValue(
                                    Resource.unAuthorized(
                                        result.message(),
                                        null
                                    )
                                )
                            }
                            //Validation Error
                            412 -> {
                                // requestError is evaluated for the first time here. A body that
                                // parses to null, or has no message, still yields the fallback
                                // text through the elvis operator.
                                _coinPriceResponse.postValue(
                                    Resource.error(
                                        requestError?.message
                                            ?: "Something went wrong, Please try again.",
                                        null
                                    )
                                )
                            }
                            else -> _coinPriceResponse.postValue(
                                Resource.error(
                                    "Something went wrong, Please try again.",
                                    null
                                )
                            )
                        }
                    }
                } catch (e: UnknownHostException) {
                    // e.message.toString() turns a missing message into the text "null", so the
                    // screen gets the exception's own text here rather than the fallback used by
                    // the generic catch.
                    _coinPriceResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _coinPriceResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    // This last catch also covers failures while reading or parsing the error body
                    // in the 412 branch above.
                    e.printStackTrace()
                    _coinPriceResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.",
                            null
                        )
                    )
                }
            } else {
                // No request is made without a connection. networkError lets the screen tell this
                // case apart from server and parsing failures, which are posted as error.
                _coinPriceResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }

    /**
     * Same flow as getCoin, with params passed unchanged to the repository. The result is decoded
     * as CreateOrderResponse and posted on createOrderResponse.
     */
    fun createOrder(params: Map<String,String>) {
        viewModelScope.launch {
            _createOrderResponse.postValue(Resource.loading(null))

            if (networkHelper.isNetworkConnected()) {
                try {
                    // A null return ends the coroutine right after the loading post, leaving
                    // createOrderResponse at loading.
                    val result = subscribeRepository.createOrder(params) ?: return@launch
                    if (result.isSuccessful) {
                        // Example: an HTTP 200 whose body reports status 412 posts error with that
                        // body's message. An HTTP 412 is instead handled below by parsing the
                        // error body.
                        if( result.body()?.status == 200) {
                            _createOrderResponse.postValue(Resource.success(result.body()))
                        } else {
                            _createOrderResponse.postValue(
                                Resource.error(
                                    result.body()?.message
                                        ?: "Something went wrong, Please try again.",
                                    null
                                )
                            )

                        }
                    } else {
                        val moshi = Moshi.Builder().build()
                        val errorJsonAdapter = moshi.adapter(CreateOrderResponse::class.java)
                        val requestError by lazy {
                            errorJsonAdapter.fromJson(result.errorBody()!!.string())
                        }
                        // 401 maps to unAuthorized and 412 to the decoded message. Any other
                        // non-2xx code, such as 404 or 503, gets the fixed fallback text.
                        when (result.code()) {
                            //Unauthorized
                            401 -> {
                                _createOrderResponse.postValue(
                                    Resource.unAuthorized(
                                        result.message(),
                                        null
                                    )
                                )
                            }
                            //Validation Error
                            412 -> {
                                _createOrderResponse.postValue(
                                    Resource.error(
                                        requestError?.message
                                            ?: "Something went wrong, Please try again.",
                                        null
                                    )
                                )
                            }
                            else -> _createOrderResponse.postValue(
                                Resource.error(
                                    "Something went wrong, Please try again.",
                                    null
                                )
                            )
                        }
                    }
                } catch (e: UnknownHostException) {
                    // Only the exception's message is passed on. Unlike the generic catch below,
                    // no stack trace is printed for these two network failures.
                    _createOrderResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _createOrderResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    e.printStackTrace()
                    _createOrderResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.",
                            null
                        )
                    )
                }
            } else {
                // Posted right after loading, so observers may receive only this value, for the
                // reason given in getCoin.
                _createOrderResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }

    /**
     * Mirrors createOrder for payment verification. params go to the repository unchanged, and the
     * decoded VerifyPaymentResponse is posted on verifyPaymentResponse.
     */
    fun verifyPayment(params: Map<String,String>) {
        viewModelScope.launch {
            _verifyPaymentResponse.postValue(Resource.loading(null))

            if(networkHelper.isNetworkConnected()) {
                try {
                    // As in the other methods, a null from the repository leaves
                    // verifyPaymentResponse at loading, and the screen receives no success or
                    // error for this payment.
                    val result = subscribeRepository.verifyPayment(params) ?: return@launch
                    if (result.isSuccessful) {
                        // On this stream a payment counts as verified only when the body status is
                        // 200. Any other status, including a missing body, posts error with the
                        // body's message or the fallback text.
                        if(result.body()?.status == 200){
                            _verifyPaymentResponse.postValue(Resource.success(result.body()))
                        } else {
                            _verifyPaymentResponse.postValue(Resource.error(result.body()?.message ?: "Something went wrong, Please try again.", null))
                        }
                    } else {
                        val moshi = Moshi.Builder().build()
                        val errorJsonAdapter = moshi.adapter(VerifyPaymentResponse::class.java)
                        // As in getCoin, this parse runs only when the 412 branch reads it, so an
                        // unreadable error body there ends in the generic catch.
                        val requestError by lazy { errorJsonAdapter.fromJson(result.errorBody()!!.string()) }
                        when (result.code()) {
                            //Unauthorized
                            401 -> {
                                // The HTTP reason phrase is passed along here, not a message from
                                // the body, which is never read on a 401.
                                _verifyPaymentResponse.postValue(Resource.unAuthorized(result.message(), null))
                            }
                            //Validation Error
                            412 -> {
                                _verifyPaymentResponse.postValue(Resource.error(requestError?.message ?: "Something went wrong, Please try again.", null))
                            }
                            else -> _verifyPaymentResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                        }
                    }
                } catch (e : UnknownHostException){
                    // A missing exception message reaches the screen as the text "null", the same
                    // as in getCoin.
                    _verifyPaymentResponse.postValue(Resource.error(e.message.toString(), null))
                }catch (e: SocketTimeoutException) {
                    _verifyPaymentResponse.postValue(Resource.error(e.message.toString(), null))
                }catch (e: Exception){
                    e.printStackTrace()
                    _verifyPaymentResponse.postValue(Resource.error("Something went wrong, Please try again.",null))
                }
            } else {
                _verifyPaymentResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }

    /**
     * Same flow for download status. Results are decoded as DownloadStatusResponse, and a 412
     * reads its message from an error body parsed with that type.
     */
    fun downloadStatus(params: Map<String,String>) {
        viewModelScope.launch {
            _downloadStatusResponse.postValue(Resource.loading(null))

            if(networkHelper.isNetworkConnected()) {
                try {
                    // A null from the repository leaves downloadStatusResponse at loading with no
                    // final state.
                    val result = subscribeRepository.downloadStatus(params) ?: return@launch
                    if (result.isSuccessful) {
                        if(result.body()?.status == 200){
                            _downloadStatusResponse.postValue(Resource.success(result.body()))
                        } else {
                            _downloadStatusResponse.postValue(Resource.error(result.body()?.message ?: "Something went wrong, Please try again.", null))
                        }
                    } else {
                        val moshi = Moshi.Builder().build()
                        val errorJsonAdapter = moshi.adapter(DownloadStatusResponse::class.java)
                        val requestError by lazy { errorJsonAdapter.fromJson(result.errorBody()!!.string()) }
                        when (result.code()) {
                            //Unauthorized
                            401 -> {
                                // The 401 case posts unAuthorized instead of error, so a screen
                                // can react to an expired session differently from a failed
                                // request.
                                _downloadStatusResponse.postValue(Resource.unAuthorized(result.message(), null))
                            }
                            //Validation Error
                            412 -> {
                                _downloadStatusResponse.postValue(Resource.error(requestError?.message ?: "Something went wrong, Please try again.", null))
                            }
                            else -> _downloadStatusResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                        }
                    }
                } catch (e : UnknownHostException){
                    _downloadStatusResponse.postValue(Resource.error(e.message.toString(), null))
                }catch (e: SocketTimeoutException) {
                    _downloadStatusResponse.postValue(Resource.error(e.message.toString(), null))
                }catch (e: Exception){
                    e.printStackTrace()
                    _downloadStatusResponse.postValue(Resource.error("Something went wrong, Please try again.",null))
                }
            } else {
                // The repository is not called at all in this branch, so no partial request is
                // made while offline.
                _downloadStatusResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }

    /**
     * Last of the request methods, for buying a syllabus. It follows the same order of loading,
     * connectivity check, repository call and status mapping, and posts to buySyllabusResponse.
     */
    fun buySyllabus(params: Map<String,String>) {
        viewModelScope.launch {
            _buySyllabusResponse.postValue(Resource.loading(null))

            if(networkHelper.isNetworkConnected()) {
                try {
                    // A null from the repository ends the coroutine here and leaves
                    // buySyllabusResponse at loading.
                    val result = subscribeRepository.buySyllabus(params) ?: return@launch
                    if (result.isSuccessful) {
                        // Success requires both a 2xx HTTP code and a body status of 200. A 2xx
                        // with any other body status is posted as error with the body's message.
                        if(result.body()?.status == 200){
                            _buySyllabusResponse.postValue(Resource.success(result.body()))
                        } else {
                            _buySyllabusResponse.postValue(Resource.error(result.body()?.message ?: "Something went wrong, Please try again.", null))
                        }
                    } else {
                        val moshi = Moshi.Builder().build()
                        val errorJsonAdapter = moshi.adapter(BuySyllabusResponse::class.java)
                        val requestError by lazy { errorJsonAdapter.fromJson(result.errorBody()!!.string()) }
                        when (result.code()) {
                            //Unauthorized
                            401 -> {
                                // Carries result.message(), the HTTP status text, with no data
                                // attached.
                                _buySyllabusResponse.postValue(Resource.unAuthorized(result.message(), null))
                            }
                            //Validation Error
                            412 -> {
                                // The message comes from the error body parsed as
                                // BuySyllabusResponse. A missing or null message falls back to the
                                // fixed text.
                                _buySyllabusResponse.postValue(Resource.error(requestError?.message ?: "Something went wrong, Please try again.", null))
                            }
                            else -> _buySyllabusResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                        }
                    }
                } catch (e : UnknownHostException){
                    // The timeout and unknown-host cases report the exception text instead of the
                    // fallback message.
                    _buySyllabusResponse.postValue(Resource.error(e.message.toString(), null))
                }catch (e: SocketTimeoutException) {
                    _buySyllabusResponse.postValue(Resource.error(e.message.toString(), null))
                }catch (e: Exception){
                    e.printStackTrace()
                    _buySyllabusResponse.postValue(Resource.error("Something went wrong, Please try again.",null))
                }
            } else {
                // Offline purchases end here with networkError and never reach the repository.
                _buySyllabusResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }
}
