/*
 * Loads a chat's details and sends chat messages through ChatDetailRepository, posting each
 * outcome as a Resource to a LiveData that the screen observes. Both requests take the same path:
 * post loading, stop with a network error if NetworkHelper reports no connection, and otherwise
 * call the repository. The reply then becomes success, unAuthorized or error, chosen by the HTTP
 * status, the body's own status field or a thrown exception. The stored login user is read once
 * into user when the ViewModel is built, and logout is passed straight to the repository.
 */
package com.dradalor.ui.student.chat_details.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalor.data.models.ChatDetailResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.SendMsgResponse
import com.dradalor.data.repository.ChatDetailRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.Moshi
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ChatDetailViewModel(private val chatDetailRepository: ChatDetailRepository, private val networkHelper: NetworkHelper):ViewModel() {
    /**
     * Only this class posts to this holder, because it is private; observers read the results
     * through chatDetailResponse.
     */
    private val _chatDetailResponse= SingleLiveEvent<Resource<ChatDetailResponse>>()
    val chatDetailResponse: LiveData<Resource<ChatDetailResponse>>  get() = _chatDetailResponse

    private val _sendMsgResponse= SingleLiveEvent<Resource<SendMsgResponse>>()
    val sendMsgResponse: LiveData<Resource<SendMsgResponse>>  get() = _sendMsgResponse

    /**
     * This holder stays without a value when the preferences hold no user, because getUserFromPref
     * posts only non-null results.
     */
    private val _user= MutableLiveData<LoginResponse.Data>()
    val user: LiveData<LoginResponse.Data> get() = _user

    /**
     * Runs once, when the ViewModel is created, so the stored user is requested before any screen
     * call is made.
     */
    init {
        getUserFromPref()
    }

    private fun getUserFromPref(){
        chatDetailRepository.getUserFromPrefs()?.let{
            _user.postValue(it)
        }
    }

    /**
     * Passes straight to the repository and does not touch user, which keeps whatever value it
     * already had.
     */
    fun logout(){
        chatDetailRepository.logout()
    }

    /**
     * Each call starts its own coroutine in viewModelScope, so two quick calls run side by side,
     * and each posts its own loading and result states to the same holder.
     */
    fun getChatDetail(params: Map<String, String>) {
        viewModelScope.launch {
            // Loading is posted before the connectivity check, so observers see loading even when
            // the request ends at once with a network error.
            _chatDetailResponse.postValue(Resource.loading(null))
            if (!networkHelper.isNetworkConnected()) {
                _chatDetailResponse.postValue(
                    Resource.networkError(
                        "No Internet Connection",
                        null
                    )
                )
                // Leaves only this coroutine, and nothing below it runs without a connection.
                return@launch
            }
            try {
                // The !! turns a null result from the repository into a NullPointerException,
                // which the generic catch below reports as the generic error.
                val response = chatDetailRepository.getChatDetail(params)!!
                if (!response.isSuccessful) {
                    // Parsing runs before the status code is checked. A missing or malformed error
                    // body yields null here instead of throwing, so a 401 or 412 is still
                    // reported by its code.
                    val errorResponse = runCatching {
                        // A new Moshi instance and adapter are built for each failed response.
                        Moshi.Builder().build().adapter(
                            ChatDetailResponse::class.java
                        )
                            .fromJson(response.errorBody()!!.string())
                    }.getOrNull()
                    if (response.code() == 401) {
                        _chatDetailResponse.postValue(
                            Resource.unAuthorized(
                                response.message(),
                                null
                            )
                        )
                    } else if (response.code() == 412) {
                        // If the error body has no message, the generic error is posted instead.
                        _chatDetailResponse.postValue(
                            errorResponse?.message?.let {
                                Resource.error(
                                    it,
                                    null
                                )
                            } ?: Resource.error(
                                "Something went wrong, Please try again.",
                                null
                            )
                        )
                    } else {
                        _chatDetailResponse.postValue(
                            Resource.error(
                                "Something went wrong, Please try again.",
                                null
                            )
                        )
                    }
                } else if (response.body()?.status != 200) {
                    // Reached when HTTP succeeded but the body's status field is not 200. A null
                    // body also lands here, since null is not 200, and then posts the generic
                    // message. For example, HTTP 200 with a body status of 500 posts that body's
                    // message as an error.
                    _chatDetailResponse.postValue(
                        response.body()?.message?.let {
                            Resource.error(
                                it,
                                null
                            )
                        } ?: Resource.error(
                            "Something went wrong, Please try again.",
                            null
                        )
                    )
                } else {
                    // Only an HTTP success whose body status is exactly 200 counts as success, and
                    // the body is passed on as it is.
                    _chatDetailResponse.postValue(Resource.success(response.body()))
                }
            } catch (e: UnknownHostException) {
                // Posts the exception's own message, and a null message becomes the text "null"
                // through toString.
                _chatDetailResponse.postValue(Resource.error(e.message.toString(), null))
            } catch (e: SocketTimeoutException) {
                _chatDetailResponse.postValue(
                    Resource.error(
                        e.message.toString(),
                        null
                    )
                )
            } catch (e: Exception) {
                // Catches every other failure, including the NullPointerException from the !!
                // above. It comes after the two narrower catches, which take their exceptions
                // first.
                e.printStackTrace()
                _chatDetailResponse.postValue(
                    Resource.error(
                        "Something went wrong, Please try again.",
                        null
                    )
                )
            }
        }
    }

    /**
     * documentPart may be null and is then passed to the repository as null; params holds the
     * other multipart parts keyed by name.
     */
    fun sendMsg(params: Map<String, RequestBody>, documentPart: MultipartBody.Part?) {
        viewModelScope.launch {
            _sendMsgResponse.postValue(Resource.loading(null))
            if (!networkHelper.isNetworkConnected()) {
                _sendMsgResponse.postValue(
                    Resource.networkError(
                        "No Internet Connection",
                        null
                    )
                )
                return@launch
            }
            try {
                // As in getChatDetail, a null repository result throws here and ends in the
                // generic catch.
                val response = chatDetailRepository.sendMsg(params, documentPart)!!
                if (!response.isSuccessful) {
                    // A missing or malformed error body yields null here instead of throwing,
                    // as in getChatDetail.
                    val errorResponse = runCatching {
                        Moshi.Builder().build().adapter(
                            SendMsgResponse::class.java
                        )
                            .fromJson(response.errorBody()!!.string())
                    }.getOrNull()
                    // Unlike getChatDetail, 401 uses the parsed body's message, falling back to
                    // the HTTP reason phrase when the body has none.
                    if (response.code() == 401) {
                        _sendMsgResponse.postValue(
                            errorResponse?.message?.let {
                                Resource.unAuthorized(
                                    it,
                                    null
                                )
                            } ?: Resource.unAuthorized(
                                response.message(),
                                null
                            )
                        )
                    } else if (response.code() == 412) {
                        _sendMsgResponse.postValue(
                            errorResponse?.message?.let {
                                Resource.error(
                                    it,
                                    null
                                )
                            } ?: Resource.error(
                                "Something went wrong, Please try again.",
                                null
                            )
                        )
                    } else {
                        _sendMsgResponse.postValue(
                            Resource.error(
                                "Something went wrong, Please try again.",
                                null
                            )
                        )
                    }
                } else if (response.body()?.status != 200) {
                    // This is the same body-status check as in getChatDetail: any value but 200,
                    // or a missing body, posts the body's message or the generic one.
                    _sendMsgResponse.postValue(
                        response.body()?.message?.let {
                            Resource.error(
                                it,
                                null
                            )
                        } ?: Resource.error(
                            "Something went wrong, Please try again.",
                            null
                        )
                    )
                } else {
                    _sendMsgResponse.postValue(Resource.success(response.body()))
                }
            } catch (e: UnknownHostException) {
                // A lookup failure here is posted as networkError with a fixed message, while
                // getChatDetail posts a plain error that carries the exception's text.
                _sendMsgResponse.postValue(
                    Resource.networkError(
                        "No Internet Connection",
                        null
                    )
                )
            } catch (e: SocketTimeoutException) {
                // Timeouts are treated like lookup failures and are shown as no connection.
                _sendMsgResponse.postValue(
                    Resource.networkError(
                        "No Internet Connection",
                        null
                    )
                )
            } catch (e: Exception) {
                // Prints the stack trace, then posts the generic error for any failure not caught
                // above.
                e.printStackTrace()
                _sendMsgResponse.postValue(
                    Resource.error(
                        "Something went wrong, Please try again.",
                        null
                    )
                )
            }
        }
    }

}
