/*
 * Fetches the chat list for the student buddy screen and loads the stored user when the view model
 * is created. getChatList posts a loading state, then exactly one outcome (success, error,
 * unauthorized or network error) to chatListResponse. The outcome depends on connectivity, the
 * HTTP result and the status code inside the body. The user comes from the repository's stored
 * preferences and is exposed read-only through user.
 */
package com.dradalor.ui.student.buddy.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalor.data.models.ChatListResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.repository.ChatListRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import kotlinx.coroutines.launch
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class ChatListViewModel(
    private val chatListRepository: ChatListRepository,
    private val networkHelper: NetworkHelper
) : ViewModel() {

    private val _user = MutableLiveData<LoginResponse.Data?>()
    val user: LiveData<LoginResponse.Data?>
        get() = _user

    /**
     * Each getChatList call posts loading first and then one final state, so observers can show
     * progress and then replace it.
     */
    private val _chatListResponse = SingleLiveEvent<Resource<ChatListResponse?>>()
    val chatListResponse: LiveData<Resource<ChatListResponse?>>
        get() = _chatListResponse


    /**
     * The user is loaded at construction, so observers of user get it without an explicit call.
     */
    init {
        getUserFromPref()
    }

    fun getUserFromPref() {
        val user = chatListRepository.getUserFromPrefs()
        // When no user is stored, nothing is posted and user keeps its earlier value, which starts
        // as unset.
        if (user != null) _user.postValue(user)
    }


    fun logout() {
        chatListRepository.logout()
    }

    fun getChatList() {

        // The coroutine is tied to viewModelScope, so it is cancelled when the view model is
        // cleared.
        viewModelScope.launch {

            _chatListResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    // A null response from the repository makes the !! throw, and the generic
                    // catch below turns that into the generic message.
                    val response = chatListRepository.getChatList()!!
                    if (response.isSuccessful) {
                        // HTTP success alone is not enough, because the body's own status must be
                        // 200; for example, HTTP 200 with body status 500 takes the error branch.
                        if (response.body()?.status == 200) {
                            _chatListResponse.postValue(
                                Resource.success(
                                    response.body()
                                )
                            )
                        } else {
                            // If the body or its message is null, this posts the generic message.
                            _chatListResponse.postValue(response.body()?.message?.let {
                                Resource.error(
                                    it, null
                                )
                            } ?: Resource.error("Something went wrong, Please try again.", null))
                        }
                    } else {
                        // The error body is read with the same response shape to get its message,
                        // which only 412 uses, so it is parsed only there. A parse failure falls to
                        // the generic catch.
                        val errorAdapter: JsonAdapter<ChatListResponse> =
                            Moshi.Builder().build().adapter(ChatListResponse::class.java)
                        // Being lazy, the error body is only read and parsed when the 412 branch
                        // asks for it.
                        val responseObject by lazy { errorAdapter.fromJson(
                            response.errorBody()!!.string()
                        ) }
                        when (response.code()) {
                            // On 401 the HTTP reason phrase is used, not the error body.
                            401 -> _chatListResponse.postValue(
                                Resource.unAuthorized(
                                    response.message(), null
                                )
                            )
                            412 -> _chatListResponse.postValue(
                                Resource.error(responseObject?.message ?: "Something went wrong, Please try again.", null)
                            )
                            else
                            -> _chatListResponse.postValue(

                                Resource.error("Something went wrong, Please try again.", null)
                            )
                        }
                    }
                } catch (e: UnknownHostException) {
                    // If the exception has no message, toString on null posts the text "null".
                    _chatListResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _chatListResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    // This catches everything not matched above, including the null response from
                    // the repository and error body parse failures.
                    e.printStackTrace()
                    _chatListResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.",
                            null
                        )
                    )
                }
            } else {
                // When offline, no request is made at all.
                _chatListResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }
}
