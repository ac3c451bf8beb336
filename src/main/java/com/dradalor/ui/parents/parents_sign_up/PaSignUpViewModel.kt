/*
 * Runs three parent-account requests through the repository: sign-up, user check and access
 * request. Each one posts to its own status stream: loading first, then one result. An offline
 * device gets a network error without calling the repository. An HTTP 401 becomes unAuthorized. A
 * 412 carries the server's message, and other failures carry a generic or exception text. Only a
 * successful sign-up stores anything: it writes type, user JSON, token and notification setting
 * through the repository before success is posted. Separately, construction loads any stored user
 * into `user`.
 */
package com.dradalor.ui.parents.parents_sign_up

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dradalor.data.models.AccessResponse
import com.dradalor.data.models.CheckUserResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.PaSignUpResponse
import com.dradalor.data.repository.PaSignUpRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.Moshi

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.launch

/**
 * The repository does the calls and storage; `networkHelper` only gates whether a request is
 * attempted.
 */
class PaSignUpViewModel(
    private val signUpRepository: PaSignUpRepository,
    private val networkHelper: NetworkHelper
) : ViewModel() {

    /**
     * The three request streams are written only with postValue, so they can be set from whichever
     * thread the coroutine runs on.
     */
    private val _signUpResponse = SingleLiveEvent<Resource<PaSignUpResponse>>()
    private val _checkUserResponse = SingleLiveEvent<Resource<CheckUserResponse>>()
    private val _accessResponse = SingleLiveEvent<Resource<AccessResponse>>()
    /**
     * Holds the stored user; it stays unset when the repository returns null.
     */
    private val _user = MutableLiveData<LoginResponse.Data>()

    /**
     * Runs at construction so `user` is filled from prefs. Because postValue is used, observers
     * see it on a later main-thread pass, not inside the constructor.
     */
    init {
        getUserFromPref()
    }

    val signUpResponse: LiveData<Resource<PaSignUpResponse>>
        get() = _signUpResponse

    val checkUserResponse: LiveData<Resource<CheckUserResponse>>
        get() = _checkUserResponse

    val accessResponse: LiveData<Resource<AccessResponse>>
        get() = _accessResponse

    val user: LiveData<LoginResponse.Data>
        get() = _user

    /**
     * A null result from prefs posts nothing, so an earlier value is kept. It is public and can be
     * called again to reload.
     */
    fun getUserFromPref() {
        signUpRepository.getUserFromPrefs()?.let {
            _user.postValue(it)
        }
    }

    /**
     * Delegates to the repository only; `_user` is not cleared here.
     */
    fun logout(){
        signUpRepository.logout()
    }

    /**
     * `params` goes to the repository unchanged; this method adds no fields and does no
     * validation.
     */
    fun signup(params: Map<String, String>) {

        viewModelScope.launch {

            // Loading is posted before the connectivity check, so even the offline case shows
            // loading followed by a network error.
            _signUpResponse.postValue(Resource.loading(null))

            // When offline the repository is never called.
            if (networkHelper.isNetworkConnected()) {

                try {

                    val response = signUpRepository.parentsSignUp(params)

                    if (response.isSuccessful) {

                        // An HTTP 2xx is not enough: the body's own `status` must equal 200. For
                        // example, a 200 response whose body has status 400 and message "exists"
                        // posts error "exists".
                        if (response.body()?.status == 200) {
                            val data = response.body()?.data
                            // The returned data is turned back into JSON with a default Moshi
                            // adapter so it can be stored as one string.
                            val moshi = Moshi.Builder().build()
                            val jsonAdapter = moshi.adapter(PaSignUpResponse.Data::class.java)
                            val userJson = jsonAdapter.toJson(data)
                            // Throws if the body has status 200 but no data; the generic catch
                            // then posts the generic error and nothing is stored. The four writes
                            // run before success is posted, so observers of success can read them
                            // back.
                            signUpRepository.setType(data!!.type.toString())
                            signUpRepository.setUserToPref(userJson)
                            // A null token or notification setting is stored as the text "null",
                            // because toString on null gives that.
                            signUpRepository.setTokenToPref(data.vAuthToken.toString())
                            signUpRepository.setNotification(data.notificationSetting.toString())
                            _signUpResponse.postValue(
                                Resource.success(
                                    response.body()
                                )
                            )
                            return@launch
                        } else {

                            _signUpResponse.postValue(
                                Resource.error(
                                    response.body()?.message
                                        ?: "Something went wrong, Please try again.", null
                                )
                            )
                            return@launch
                        }

                    } else {

                        // The error body is parsed for every code except 401, so a malformed body
                        // ends in the generic catch for those codes.
                        val json = response.errorBody()
                        val moshi = Moshi.Builder().build()
                        val jsonAdapter = moshi.adapter(PaSignUpResponse::class.java)
                        // Decoding can also yield null, for a JSON null body, which is why the
                        // branches read `error?.message`.
                        val error = if (response.code() == 401) null else jsonAdapter.fromJson(json!!.string())

                        // A 401 uses the HTTP reason phrase from response.message(), not the error
                        // body.
                        if (response.code() == 401) {

                            _signUpResponse.postValue(
                                Resource.unAuthorized(
                                    response.message(), null
                                )
                            )
                            return@launch
                        } else if (response.code() == 412) {
                            _signUpResponse.postValue(
                                Resource.error(error?.message ?: "Something went wrong, Please try again.", null)
                            )
                            return@launch
                        } else {
                            _signUpResponse.postValue(
                                Resource.error(
                                    "Something went wrong, Please try again.", null
                                )
                            )
                            return@launch
                        }

                    }

                } catch (e: UnknownHostException) {
                    _signUpResponse.postValue(
                        Resource.error(
                            e.message.toString(),
                            null
                        )
                    )
                } catch (e: SocketTimeoutException) {
                    _signUpResponse.postValue(
                        Resource.error(
                            e.message.toString(),
                            null
                        )
                    )
                } catch (e: Exception) {
                    // Every other failure lands here, including a thrown `!!`, malformed JSON or a
                    // failed repository call, and is shown only as the generic text.
                    e.printStackTrace()
                    _signUpResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.",
                            null
                        )
                    )
                }

            } else {

                // networkError is a separate Resource kind, so the UI can tell offline apart from
                // a failed request.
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
     * Same flow as signup but against the user-check call, and nothing is stored on success.
     */
    fun checkUser(params: Map<String, String>) {

        viewModelScope.launch {

            _checkUserResponse.postValue(Resource.loading(null))

            if (networkHelper.isNetworkConnected()) {

                try {

                    val response = signUpRepository.checkUser(params)

                    // The repository may return a null response here; the `!!` then throws and the
                    // generic catch posts the generic error.
                    if (response!!.isSuccessful) {

                        // Success still requires `status` 200 in the body; the whole body is
                        // passed to observers.
                        if (response.body()?.status == 200) {
                            _checkUserResponse.postValue(
                                Resource.success(
                                    response.body()
                                )
                            )
                            return@launch
                        } else {

                            _checkUserResponse.postValue(
                                Resource.error(
                                    response.body()?.message
                                        ?: "Something went wrong, Please try again.", null
                                )
                            )
                            return@launch
                        }

                    } else {

                        // Parsed for every code except 401, so an unparseable body skips the 412
                        // handling.
                        val json = response.errorBody()
                        val moshi = Moshi.Builder().build()
                        val jsonAdapter = moshi.adapter(CheckUserResponse::class.java)
                        val error = if (response.code() == 401) null else jsonAdapter.fromJson(json!!.string())

                        // Same 401/412/other mapping as signup, decoding errors as
                        // CheckUserResponse.
                        if (response.code() == 401) {

                            _checkUserResponse.postValue(
                                Resource.unAuthorized(
                                    response.message(), null
                                )
                            )
                            return@launch
                        } else if (response.code() == 412) {
                            _checkUserResponse.postValue(
                                Resource.error(error?.message ?: "Something went wrong, Please try again.", null)
                            )
                            return@launch
                        } else {
                            _checkUserResponse.postValue(
                                Resource.error(
                                    "Something went wrong, Please try again.",
                                    null
                                )
                            )
                            return@launch
                        }

                    }

                } catch (e: UnknownHostException) {
                    _checkUserResponse.postValue(
                        Resource.error(
                            e.message.toString(),
                            null
                        )
                    )
                } catch (e: SocketTimeoutException) {
                    _checkUserResponse.postValue(
                        Resource.error(
                            e.message.toString(),
                            null
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    _checkUserResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.",
                            null
                        )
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
        }
    }

    /**
     * Same flow for the access request; the result is only posted, never stored.
     */
    fun getAccess(params: Map<String, String>) {

        viewModelScope.launch {

            _accessResponse.postValue(Resource.loading(null))

            if (networkHelper.isNetworkConnected()) {

                try {

                    val response = signUpRepository.getAccess(params)

                    if (response.isSuccessful) {

                        // As in the other calls, an HTTP 2xx with a body status other than 200
                        // becomes an error carrying the body message.
                        if (response.body()?.status == 200) {
                            _accessResponse.postValue(
                                Resource.success(
                                    response.body()
                                )
                            )
                            return@launch
                        } else {

                            _accessResponse.postValue(
                                Resource.error(
                                    response.body()?.message
                                        ?: "Something went wrong, Please try again.", null
                                )
                            )
                            return@launch
                        }

                    } else {

                        // Parsed for every non-2xx code except 401, though only the 412 branch
                        // reads it.
                        val json = response.errorBody()
                        val moshi = Moshi.Builder().build()
                        val jsonAdapter = moshi.adapter(AccessResponse::class.java)
                        val error = if (response.code() == 401) null else jsonAdapter.fromJson(json!!.string())

                        // 401 skips decoding and posts unAuthorized with the HTTP reason phrase.
                        if (response.code() == 401) {

                            _accessResponse.postValue(
                                Resource.unAuthorized(
                                    response.message(), null
                                )
                            )
                            return@launch
                        } else if (response.code() == 412) {
                            _accessResponse.postValue(
                                Resource.error(error?.message ?: "Something went wrong, Please try again.", null)
                            )
                            return@launch
                        } else {
                            _accessResponse.postValue(
                                Resource.error(
                                    "Something went wrong, Please try again.", null
                                )
                            )
                            return@launch
                        }

                    }

                } catch (e: UnknownHostException) {
                    _accessResponse.postValue(
                        Resource.error(
                            e.message.toString(),
                            null
                        )
                    )
                } catch (e: SocketTimeoutException) {
                    _accessResponse.postValue(
                        Resource.error(
                            e.message.toString(),
                            null
                        )
                    )
                } catch (e: Exception) {
                    // Posts the generic text so the UI never shows raw exception details from this
                    // branch.
                    e.printStackTrace()
                    _accessResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.",
                            null
                        )
                    )
                }

            } else {

                _accessResponse.postValue(
                    Resource.networkError(
                        "No Internet Connection",
                        null
                    )
                )
            }
        }
    }
}
