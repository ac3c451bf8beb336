/*
 * Loads the member list and submits new members through MemberRepository, publishing each
 * request's progress and outcome as a Resource on its own LiveData stream, and exposes the user
 * stored in preferences. getMemberList and addMember follow the same sequence: post loading, check
 * connectivity, call the repository, then map the response to success, error, unAuthorized or
 * networkError. Success requires a body status of 200, not just an HTTP success code. Error
 * messages come from the response body, the error body on 412, the exception text for unreachable
 * hosts and timeouts, or a fixed generic text.
 */
package com.dradalor.ui.student.member_list.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalor.data.models.AddMemberResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.MemberListResponse
import com.dradalor.data.repository.MemberRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.Moshi
import kotlinx.coroutines.launch
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class MemberViewModel(
    private val memberRepository: MemberRepository,
    private val networkHelper: NetworkHelper
) : ViewModel() {

    /**
     * Every request posts loading first, then exactly one outcome: success, error, unAuthorized
     * or networkError.
     */
    private val _memberResponse = SingleLiveEvent<Resource<MemberListResponse>>()
    val memberResponse: LiveData<Resource<MemberListResponse>>
        get() = _memberResponse

    /**
     * Stream for addMember, posted in the same order as the member list stream.
     */
    private val _addMemberResponse = SingleLiveEvent<Resource<AddMemberResponse>>()
    val addMemberResponse: LiveData<Resource<AddMemberResponse>>
        get() = _addMemberResponse

    /**
     * Logged-in user read from preferences at construction; it stays without a value when none is
     * stored.
     */
    private val _user = MutableLiveData<LoginResponse.Data>()
    val user: LiveData<LoginResponse.Data>
        get() = _user

    init {
        getUserFromPref()
    }

    /**
     * Can be called again to refresh the user after preferences change; a null read leaves the
     * previous value in place.
     */
    fun getUserFromPref() {
        val user = memberRepository.getUserFromPrefs()
        if (user != null) {
            _user.postValue(user!!)
        }
    }

    fun logout() {
        memberRepository.logout()
    }

    /**
     * Params are passed to the repository as given. Example: an HTTP 200 response whose body has
     * status 500 and message "Invalid batch" posts error("Invalid batch").
     */
    fun getMemberList(params: Map<String, String>) {
        viewModelScope.launch {
            _memberResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    // A null response returns from the coroutine here, so observers see loading
                    // with no outcome posted after it.
                    val responce = memberRepository.getMemberList(params = params) ?: return@launch
                    if (responce.isSuccessful) {
                        // HTTP success alone is not enough; the body's own status must also be
                        // 200, and a missing body falls to the error branch.
                        if (responce.body()?.status == 200) {
                            _memberResponse.postValue(Resource.success(responce.body()))
                        } else {
                            val message = responce.body()?.message
                            if (message != null) {
                                _memberResponse.postValue(Resource.error(message, null))
                            } else {
                                // The generic error is posted when the body carries no message.
                                _memberResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                            }
                        }
                    } else {
                        val errorAdapter = Moshi.Builder().build().adapter<MemberListResponse>(
                            MemberListResponse::class.java
                        )
                        // The error body is parsed only when the 412 branch reads it. A
                        // missing body or malformed JSON throws and ends in the generic catch
                        // below.
                        val errors by lazy { errorAdapter.fromJson(responce.errorBody()!!.string()) }

                        // 401 maps to unAuthorized carrying the HTTP reason phrase rather than any
                        // error body text.
                        if (responce.code() == 401) {
                            _memberResponse.postValue(Resource.unAuthorized(responce.message(), null))
                        } else if (responce.code() == 412) {
                            val message = errors?.message
                            if (message != null) {
                                _memberResponse.postValue(Resource.error(message, null))
                            } else {
                                _memberResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                            }
                        } else {
                            _memberResponse.postValue(
                                Resource.error(
                                    "Something went wrong, Please try again.",
                                    null
                                )
                            )
                        }
                    }

                } catch (e: UnknownHostException) {
                    // These two carry the exception text; if the exception has no message,
                    // toString turns null into the text "null".
                    _memberResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _memberResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    // Any other failure, including a throw from parsing the error body, ends in
                    // the generic message.
                    e.printStackTrace()
                    _memberResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                }
            } else {
                // Without connectivity the repository is never called.
                _memberResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }

    /**
     * Same flow as getMemberList; users is passed to the repository next to params, and the result
     * goes to addMemberResponse.
     */
    fun addMember(params: Map<String, String>, users: ArrayList<String>) {
        viewModelScope.launch {
            _addMemberResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    val responce = memberRepository.addMemberList(params = params, users = users) ?: return@launch
                    if (responce.isSuccessful) {
                        // Success again needs body status 200 on top of HTTP success.
                        if (responce.body()?.status == 200) {
                            _addMemberResponse.postValue(Resource.success(responce.body()))
                        } else {
                            val message = responce.body()?.message
                            if (message != null) {
                                _addMemberResponse.postValue(Resource.error(message, null))
                            } else {
                                _addMemberResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                            }
                        }
                    } else {
                        val errorAdapter = Moshi.Builder().build().adapter<AddMemberResponse>(
                            AddMemberResponse::class.java
                        )
                        // As above, the error body is parsed only if the 412 branch reads it, and
                        // a failed parse lands in the generic catch.
                        val errors by lazy { errorAdapter.fromJson(responce.errorBody()!!.string()) }

                        if (responce.code() == 401) {
                            // 401 posts unAuthorized with the HTTP reason phrase.
                            _addMemberResponse.postValue(Resource.unAuthorized(responce.message(), null))
                        } else if (responce.code() == 412) {
                            val message = errors?.message
                            if (message != null) {
                                _addMemberResponse.postValue(Resource.error(message, null))
                            } else {
                                _addMemberResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                            }
                        } else {
                            _addMemberResponse.postValue(
                                Resource.error(
                                    "Something went wrong, Please try again.",
                                    null
                                )
                            )
                        }
                    }

                } catch (e: UnknownHostException) {
                    // Exception text is posted as is, or "null" when the exception has no message.
                    _addMemberResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _addMemberResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    e.printStackTrace()
                    _addMemberResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                }
            } else {
                // Offline, the request is skipped and only networkError follows loading.
                _addMemberResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }


}
