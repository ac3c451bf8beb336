/*
 * Runs the student sign-up request and the std-list fetch through StSignUpRepository, and reports
 * each one as Resource states on its own LiveData. Each call launches a coroutine in
 * viewModelScope, posts loading, checks connectivity with NetworkHelper, and then posts one
 * outcome: success, an error message, unAuthorized for HTTP 401, or networkError when offline.
 * Before a successful sign-up posts success, it stores the returned user, type, token and
 * notification setting through the repository. The stored user is read back once at construction,
 * and logout is passed straight to the repository.
 */
package com.dradalor.ui.student.st_sign_up.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.StSignUpResponse
import com.dradalor.data.models.StdResponse
import com.dradalor.data.repository.StSignUpRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.Moshi
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.launch

class StSignUpViewModel(
    private val signUpRepository: StSignUpRepository,
    private val networkHelper: NetworkHelper
) : ViewModel() {

    /**
     * Sign-up and std-list results use separate streams, so observers of one never receive the
     * other's loading or error states.
     */
    private val _signUpResponse = SingleLiveEvent<Resource<StSignUpResponse>>()
    private val _stdResponse = SingleLiveEvent<Resource<StdResponse>>()
    private val _user = MutableLiveData<LoginResponse.Data>()

    /**
     * Runs on construction, so observers of getUser see a stored user without calling anything
     * first.
     */
    init {
        getUserFromPref()
    }

    fun getSignUpResponse(): LiveData<Resource<StSignUpResponse>> = _signUpResponse

    fun getStdResponse(): LiveData<Resource<StdResponse>> = _stdResponse

    fun getUser(): LiveData<LoginResponse.Data> = _user


    /**
     * Posts only a non-null user; a missing user leaves any earlier value in place rather than
     * clearing it.
     */
    fun getUserFromPref() {
        val user = signUpRepository.getUserFromPrefs()
        if (user != null) {
            _user.postValue(user)
        }
    }

    fun logout() {
        signUpRepository.logout()
    }

    fun signup(params: Map<String, String>) {
        viewModelScope.launch {
            // Loading is posted before the connectivity check, so the loading state appears even
            // when the call ends in networkError.
            _signUpResponse.postValue(Resource.loading(null))

            // Only an explicit true counts as connected; any other result takes the No Internet
            // Connection branch.
            if (networkHelper.isNetworkConnected() == true) {

                try {
                    val response = signUpRepository.studentSignUp(params)
                    // isSuccessful covers HTTP 2xx, and the body's own status field is checked
                    // separately: HTTP 200 with body status 409 still ends as an error that
                    // carries the body's message.
                    if (response.isSuccessful) {
                        if (response.body()?.status == 200) {
                            val data = response.body()?.data
                            // The data object is serialized back to JSON so the repository can
                            // store the whole user as one string.
                            val json = Moshi.Builder().build()
                                .adapter(StSignUpResponse.Data::class.java).toJson(data)

                            // toString() turns a null field into the text "null", and that text is
                            // what gets stored. Success is posted only after these four writes
                            // return, so an observer reacting to it can read the stored user and
                            // token.
                            signUpRepository.setType(data!!.type.toString())
                            signUpRepository.setUserToPref(json)
                            signUpRepository.setTokenToPref(data.vAuthToken.toString())
                            signUpRepository.setNotification(data.notificationSetting.toString())


                            _signUpResponse.postValue(Resource.success(response.body()))
                        } else {

                            // Falls back to the fixed message when the body or its message is
                            // missing.
                            val errorMsg = response.body()?.message

                            if (errorMsg != null)
                                _signUpResponse.postValue(Resource.error(errorMsg, null))
                            else
                                _signUpResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                        }
                    } else {

                        val moshi = Moshi.Builder().build()
                        val jsonAdapter = moshi.adapter(StSignUpResponse::class.java)

                        // The error body is parsed only when the 412 branch reads it, so a missing
                        // or malformed body ends in the generic catch only there.
                        val errorResponse by lazy { jsonAdapter.fromJson(response.errorBody()!!.string()) }
                        // A 401 is reported with the HTTP reason phrase instead of the body, so
                        // observers can handle it apart from ordinary errors.
                        if (response.code() == 401) {
                            _signUpResponse.postValue(
                                Resource.unAuthorized(
                                    response.message(),
                                    null
                                )
                            )
                            return@launch
                        } else if (response.code() == 412) {

                            // If the body parses but has no message, the fixed text is shown
                            // instead.
                            val errorMsg = errorResponse?.message

                            if (errorMsg != null)
                                _signUpResponse.postValue(Resource.error(errorMsg, null))
                            else
                                _signUpResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                            return@launch
                        }
                        // Any other non-2xx code, for example 500 or 404, posts the fixed message.
                        _signUpResponse.postValue(
                            Resource.error(
                                "Something went wrong, Please try again.",
                                null
                            )
                        )
                    }
                } catch (e: UnknownHostException) {
                    // Host lookup and timeout failures show the exception message; a null message
                    // shows as the text "null".
                    _signUpResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _signUpResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    // Anything else, such as a failed parse of the 412 body or a null dereference,
                    // is logged and shown as the fixed message.
                    e.printStackTrace()
                    _signUpResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.",
                            null
                        )
                    )
                }
            } else {
                // Offline gets its own networkError state so observers can tell it apart from a
                // server failure.
                _signUpResponse.postValue(
                    Resource.networkError(
                        "No Internet Connection",
                        null
                    )
                )
            }
        }
    }

    /**
     * Fetches the std list with the same state sequence and error mapping as signup, but stores
     * nothing and posts the whole body on success.
     */
    fun getStdList() {
        viewModelScope.launch {
            _stdResponse.postValue(Resource.loading(null))

            if (networkHelper.isNetworkConnected() == true) {

                try {
                    val response = signUpRepository.getStdListT()
                    if (response.isSuccessful) {
                        if (response.body()?.status == 200) {

                            _stdResponse.postValue(Resource.success(response.body()))
                        } else {

                            val errorMsg = response.body()?.message

                            if (errorMsg != null)
                                _stdResponse.postValue(Resource.error(errorMsg, null))
                            else
                                _stdResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                        }
                    } else {

                        val moshi = Moshi.Builder().build()
                        val jsonAdapter = moshi.adapter(StdResponse::class.java)

                        // Same flow as signup: the error body is parsed only when the 412 branch
                        // reads it.
                        val errorResponse by lazy { jsonAdapter.fromJson(response.errorBody()!!.string()) }
                        // Same mapping as signup: 401 becomes unAuthorized with the reason phrase,
                        // 412 uses the parsed body message, and other codes fall through to the
                        // fixed message.
                        if (response.code() == 401) {
                            _stdResponse.postValue(
                                Resource.unAuthorized(
                                    response.message(),
                                    null
                                )
                            )
                            return@launch
                        } else if (response.code() == 412) {

                            val errorMsg = errorResponse?.message

                            if (errorMsg != null)
                                _stdResponse.postValue(Resource.error(errorMsg, null))
                            else
                                _stdResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                            return@launch
                        }
                        _stdResponse.postValue(
                            Resource.error(
                                "Something went wrong, Please try again.",
                                null
                            )
                        )
                    }
                } catch (e: UnknownHostException) {
                    _stdResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _stdResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    // Other failures, including an unparsable 412 body, are logged and reduced to
                    // the fixed message.
                    e.printStackTrace()
                    _stdResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.",
                            null
                        )
                    )
                }
            } else {
                // This branch makes no repository call, so nothing is fetched while offline.
                _stdResponse.postValue(
                    Resource.networkError(
                        "No Internet Connection",
                        null
                    )
                )
            }
        }
    }
}
