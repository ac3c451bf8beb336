/*
 * Drives the tutor's create-classroom screen: it loads the stored user and runs three kinds of
 * server calls (a token fetch, a user check and class creation) on viewModelScope through
 * AddClassRepository. Each call first posts a loading Resource to its own stream. Unless the
 * repository returns null, it then posts one outcome: success, error, unAuthorized or
 * networkError. All the network methods branch the same way: a connectivity check, the HTTP
 * status, the body's own status field, and a parsed error body for 412. Both addClass overloads
 * write to one shared stream, and the screen only observes the read-only LiveData getters.
 */
package com.dradalor.ui.tutor.create_classroom.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalor.data.models.AddClassResponse
import com.dradalor.data.models.CheckUserResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.TokenResponse
import com.dradalor.data.repository.AddClassRepository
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
 * The repository supplies the stored user, logout and every HTTP call, while NetworkHelper gates
 * each call on connectivity before any request is made.
 */
class AddClassViewModel(
    private val addClassRepository: AddClassRepository,
    private val networkHelper: NetworkHelper
) : ViewModel() {

        /**
         * Backing stream for getToken results, written only inside the ViewModel and exposed below
         * as LiveData so observers cannot post to it.
         */
        private val _tokenResponse = SingleLiveEvent<Resource<TokenResponse>>()
        val tokenResponse: LiveData<Resource<TokenResponse>>
            get() = _tokenResponse

        private val _checkUserResponse = SingleLiveEvent<Resource<CheckUserResponse>>()
        val checkUserResponse: LiveData<Resource<CheckUserResponse>>
            get() = _checkUserResponse

        /**
         * Shared by both addClass overloads, so an observer gets results from either without
         * knowing which one ran.
         */
        private val _addClassResponse = SingleLiveEvent<Resource<AddClassResponse>>()
        val addClassResponse: LiveData<Resource<AddClassResponse>>
            get() = _addClassResponse

        /**
         * Holds the stored user as the current value that observers of user receive.
         */
        private val _user = MutableLiveData<LoginResponse.Data>()
        val user: LiveData<LoginResponse.Data>
            get() = _user

        /**
         * Runs once per ViewModel instance, so the user is loaded as soon as the screen obtains
         * the ViewModel.
         */
        init {
            getUserFromPref()
        }

        fun getUserFromPref() {
            val userFromPrefs = addClassRepository.getUserFromPrefs()
            if (userFromPrefs != null) {
                // postValue hands the value to the main thread later, so user is not yet set when
                // init returns. When nothing is stored, nothing is posted and user keeps its
                // earlier value, or none.
                _user.postValue(userFromPrefs)
            }
        }

        /**
         * Only delegates to the repository; user keeps whatever value it last held.
         */
        fun logout() {
            addClassRepository.logout()
        }

        fun getToken() { viewModelScope.launch {
            try {
                // Loading is posted before the connectivity check, so even the offline path posts
                // loading and then networkError.
                _tokenResponse.postValue(Resource.loading(null))
                if (networkHelper.isNetworkConnected()) {
                    // A null response ends the coroutine here with nothing more posted, so loading
                    // is the last value observers get.
                    val response = addClassRepository.getToken() ?: return@launch
                    // isSuccessful covers HTTP 2xx, and the app-level status in the body is
                    // checked separately. For example, HTTP 200 with a body status of 500 still
                    // becomes an error carrying the body's message, or the fallback text if it has
                    // none.
                    if (response.isSuccessful) {
                        if (response?.body()?.status == 200) {
                            _tokenResponse.postValue(Resource.success(response.body())
                            )
                        } else
                            _tokenResponse.postValue(
                                Resource.error(response?.body()?.message ?: "Something went wrong, Please try again.", null)
                            )
                    } else {
                        // A Moshi instance and adapter are built on every failed response, only to
                        // read the error body's message field.
                        val moshi: Moshi = Moshi.Builder().build()
                        val jsonAdapter: JsonAdapter<TokenResponse> =
                            moshi.adapter(TokenResponse::class.java)
                        // The error body is parsed only when a branch below reads it. A body that
                        // Moshi can't read as TokenResponse throws there and falls through to the
                        // generic catch. A null errorBody() throws there too.
                        // string() consumes the body, so it can be read only once.
                        val errorResponseBody by lazy { jsonAdapter.fromJson(response.errorBody()!!.string()) }
                        // 401 uses the HTTP reason phrase and never reads the error body, so the
                        // lazy parse does not run on this branch.
                        if (response.code() == 401)
                            _tokenResponse.postValue(
                                Resource.unAuthorized(response.message(), null)
                            )
                        else if (response.code() == 412)
                            // Only 412 reads the parsed error body. Any other failing code, such
                            // as 404 or 500, falls to the generic text below.
                            _tokenResponse.postValue(
                                Resource.error(errorResponseBody?.message ?: "Something went wrong, Please try again.", null)
                            )
                        else
                            _tokenResponse.postValue(
                                Resource.error("Something went wrong, Please try again.", null)
                            )
                    }
                } else {
                    _tokenResponse.postValue(
                        Resource.networkError(
                            "No Internet Connection",
                            null
                        )
                    )
                }
            } catch (e: UnknownHostException) {
                // e.message.toString() turns a null message into the text "null", which is then
                // what the observer receives.
                _tokenResponse.postValue(Resource.error(e.message.toString(), null))
            } catch (e: SocketTimeoutException) {
                _tokenResponse.postValue(Resource.error(e.message.toString(), null))
            } catch (e: Exception) {
                // Any other failure ends here with the generic message, including a Moshi parse
                // error or a missing error body in the 412 branch.
                e.printStackTrace()
                _tokenResponse.postValue(
                    Resource.error("Something went wrong, Please try again.", null)
                )
            }
        } }

        /**
         * Follows the same flow as getToken: params go straight to the repository and results are
         * posted to checkUserResponse.
         */
        fun checkUser(params: Map<String, String>) { viewModelScope.launch {
            try {
                _checkUserResponse.postValue(Resource.loading(null))
                if (networkHelper.isNetworkConnected()) {
                    val response = addClassRepository.checkUser(params) ?: return@launch
                    if (response.isSuccessful) {
                        if (response?.body()?.status == 200) {
                            _checkUserResponse.postValue(Resource.success(response.body())
                            )
                        } else
                            _checkUserResponse.postValue(
                                Resource.error(response?.body()?.message ?: "Something went wrong, Please try again.", null)
                            )
                    } else {
                        val moshi: Moshi = Moshi.Builder().build()
                        val jsonAdapter: JsonAdapter<CheckUserResponse> =
                            moshi.adapter(CheckUserResponse::class.java)
                        // As in getToken, the body is read at most once and only by the 412 branch
                        // below.
                        val errorResponseBody by lazy { jsonAdapter.fromJson(response.errorBody()!!.string()) }
                        if (response.code() == 401)
                            _checkUserResponse.postValue(
                                Resource.unAuthorized(response.message(), null)
                            )
                        else if (response.code() == 412)
                            _checkUserResponse.postValue(
                                Resource.error(errorResponseBody?.message ?: "Something went wrong, Please try again.", null)
                            )
                        else
                            _checkUserResponse.postValue(
                                Resource.error("Something went wrong, Please try again.", null)
                            )
                    }
                } else {
                    _checkUserResponse.postValue(
                        Resource.networkError(
                            "No Internet Connection",
                            null
                        )
                    )
                }
            } catch (e: UnknownHostException) {
                // Here DNS and timeout failures surface as plain errors with the exception text,
                // whereas both addClass overloads report them as networkError.
                _checkUserResponse.postValue(Resource.error(e.message.toString(), null))
            } catch (e: SocketTimeoutException) {
                _checkUserResponse.postValue(Resource.error(e.message.toString(), null))
            } catch (e: Exception) {
                e.printStackTrace()
                _checkUserResponse.postValue(
                    Resource.error("Something went wrong, Please try again.", null)
                )
            }
        } }

        /**
         * Sends the class fields, an optional note file and the user list to the repository
         * unchanged; a null noteFilePart is passed through as is.
         */
        fun addClass(
            params: Map<String, RequestBody>,
            noteFilePart: MultipartBody.Part?, userList: List<RequestBody>
        ) { viewModelScope.launch {
            try {
                _addClassResponse.postValue(Resource.loading(null))
                if (networkHelper.isNetworkConnected()) {
                    val response = addClassRepository.addClass(params, noteFilePart, userList) ?: return@launch
                    if (response.isSuccessful) {
                        if (response?.body()?.status == 200) {
                            _addClassResponse.postValue(Resource.success(response.body())
                            )
                        } else
                            _addClassResponse.postValue(
                                Resource.error(response?.body()?.message ?: "Something went wrong, Please try again.", null)
                            )
                    } else {
                        val moshi: Moshi = Moshi.Builder().build()
                        val jsonAdapter: JsonAdapter<AddClassResponse> =
                            moshi.adapter(AddClassResponse::class.java)
                        // The 412 branch reads this without runCatching, so an unreadable body
                        // there lands in the generic catch and posts the generic text.
                        val errorResponseBody by lazy { jsonAdapter.fromJson(response.errorBody()!!.string()) }
                        // Unlike getToken and checkUser, 401 here takes its text from the parsed
                        // error body when it can be read, else from the HTTP reason phrase.
                        if (response.code() == 401)
                            _addClassResponse.postValue(
                                Resource.unAuthorized(runCatching { errorResponseBody?.message }.getOrNull() ?: response.message(), null)
                            )
                        else if (response.code() == 412)
                            _addClassResponse.postValue(
                                Resource.error(errorResponseBody?.message ?: "Something went wrong, Please try again.", null)
                            )
                        else
                            _addClassResponse.postValue(
                                Resource.error("Something went wrong, Please try again.", null)
                            )
                    }
                } else {
                    _addClassResponse.postValue(
                        Resource.networkError(
                            "No Internet Connection",
                            null
                        )
                    )
                }
            } catch (e: UnknownHostException) {
                // Host-lookup and timeout failures post networkError with the same text as the
                // offline branch, so the screen sees them the same way as having no connection.
                _addClassResponse.postValue(Resource.networkError("No Internet Connection", null))
            } catch (e: SocketTimeoutException) {
                _addClassResponse.postValue(Resource.networkError("No Internet Connection", null))
            } catch (e: Exception) {
                e.printStackTrace()
                _addClassResponse.postValue(
                    Resource.error("Something went wrong, Please try again.", null)
                )
            }
        } }
    /**
     * Overload without a user list. It calls addClassWithoutUser instead and then handles the
     * response the same way as the three-argument addClass.
     */
    fun addClass(
        params: Map<String, RequestBody>,
        noteFilePart: MultipartBody.Part?
    ) { viewModelScope.launch {
        try {
            _addClassResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                val response = addClassRepository.addClassWithoutUser(params, noteFilePart) ?: return@launch
                if (response.isSuccessful) {
                    if (response?.body()?.status == 200) {
                        _addClassResponse.postValue(Resource.success(response.body())
                        )
                    } else
                        _addClassResponse.postValue(
                            Resource.error(response?.body()?.message ?: "Something went wrong, Please try again.", null)
                        )
                } else {
                    val moshi: Moshi = Moshi.Builder().build()
                    val jsonAdapter: JsonAdapter<AddClassResponse> =
                        moshi.adapter(AddClassResponse::class.java)
                    val errorResponseBody by lazy { jsonAdapter.fromJson(response.errorBody()!!.string()) }
                    // For example, a 401 whose body parses with a message posts that message,
                    // while an unreadable body falls back to response.message().
                    if (response.code() == 401)
                        _addClassResponse.postValue(
                            Resource.unAuthorized(runCatching { errorResponseBody?.message }.getOrNull() ?: response.message(), null)
                        )
                    else if (response.code() == 412)
                        // A 412 with a readable message posts that message as an error; a 409
                        // matches neither branch and posts the generic text.
                        _addClassResponse.postValue(
                            Resource.error(errorResponseBody?.message ?: "Something went wrong, Please try again.", null)
                        )
                    else
                        _addClassResponse.postValue(
                            Resource.error("Something went wrong, Please try again.", null)
                        )
                }
            } else {
                _addClassResponse.postValue(
                    Resource.networkError(
                        "No Internet Connection",
                        null
                    )
                )
            }
        } catch (e: UnknownHostException) {
            // These two catches match the three-argument overload, so both overloads report
            // offline, DNS and timeout failures identically.
            _addClassResponse.postValue(Resource.networkError("No Internet Connection", null))
        } catch (e: SocketTimeoutException) {
            _addClassResponse.postValue(Resource.networkError("No Internet Connection", null))
        } catch (e: Exception) {
            e.printStackTrace()
            _addClassResponse.postValue(
                Resource.error("Something went wrong, Please try again.", null)
            )
        }
    } }

    }
