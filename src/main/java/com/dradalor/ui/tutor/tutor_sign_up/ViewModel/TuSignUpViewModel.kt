/*
 * Tutor sign-up view model that publishes one sign-up result stream and the stored user as
 * LiveData. Construction loads any saved user from the repository into user. signup first posts
 * loading, then either posts a network error or calls the repository and maps the HTTP outcome to
 * a Resource. On a body status of 200, it turns the returned data into JSON with Moshi and stores
 * the type, that JSON and the auth token through the repository before posting success.
 */
package com.dradalor.ui.tutor.tutor_sign_up.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.TuSignUpResponse
import com.dradalor.data.repository.TuSignUpRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.Moshi
import kotlinx.coroutines.launch
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class TuSignUpViewModel(
    private val signUpRepository: TuSignUpRepository,
    private val networkHelper: NetworkHelper
) : ViewModel() {

    /**
     * Written with postValue so coroutine or background updates are allowed; the UI sees it only
     * through the read-only signUpResponse.
     */
    private val _signUpResponse = SingleLiveEvent<Resource<TuSignUpResponse>>()
    val signUpResponse: LiveData<Resource<TuSignUpResponse>>
        get() = _signUpResponse

    private val _user = MutableLiveData<LoginResponse.Data>()
    val user: LiveData<LoginResponse.Data>
        get() = _user

    /**
     * Posts only when the repository returns a user, so user holds no value when nothing is
     * stored.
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

    /**
     * Initializers run in textual order, so _user above already exists when this block calls
     * getUserFromPref.
     */
    init {
        getUserFromPref()
    }

    fun signup(params: Map<String, String>) {
        viewModelScope.launch {
            _signUpResponse.postValue(Resource.loading(null))
            // When offline, the request is never sent and networkError ends this launch.
            if (!networkHelper.isNetworkConnected()) {
                _signUpResponse.postValue(Resource.networkError("No Internet Connection", null))
                return@launch
            } else {
                try {
                    val response = signUpRepository.tutorSignUp(params)
                    if (response.isSuccessful) {
                        // A successful HTTP code alone is not enough; a body status other than 200
                        // posts the body's message, or the default text when the message is null.
                        if (response.body()?.status == 200) {
                            val tuSignUpData = response.body()?.data

                            val moshi = Moshi.Builder().build()
                            val tuSignUpAdapter = moshi.adapter(TuSignUpResponse.Data::class.java)
                            val userJson = tuSignUpAdapter.toJson(tuSignUpData)
                            // A null data field throws here, and the generic Exception catch turns
                            // that into the default error.
                            signUpRepository.setType(tuSignUpData!!.type.toString())
                            signUpRepository.setUserToPref(userJson)
                            signUpRepository.setTokenToPref(tuSignUpData.vAuthToken.toString())

                            // All three values are stored before success is posted.
                            _signUpResponse.postValue(Resource.success(response.body()))
                        } else {
                            _signUpResponse.postValue(Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null))
                        }
                    } else {
                        // The error body is parsed only when the 412 branch reads it
                        val mError = Moshi.Builder().build().adapter(TuSignUpResponse::class.java)
                        val error by lazy { mError.fromJson(response.errorBody()!!.string()) }
                        // Only 401 and 412 get their own results; any other failing code posts the
                        // default text.
                        if (response.code() == 401) {
                            _signUpResponse.postValue(Resource.unAuthorized(response.message(), null))
                        } else if (response.code() == 412) {
                            _signUpResponse.postValue(Resource.error(error?.message ?: "Something went wrong, Please try again.", null))
                        } else {
                            _signUpResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                        }
                    }
                } catch (exception: UnknownHostException) {
                    _signUpResponse.postValue(Resource.error(exception.message.toString(), null))
                } catch (exception: SocketTimeoutException) {
                    _signUpResponse.postValue(Resource.error(exception.message.toString(), null))
                } catch (exception: Exception) {
                    // Catches whatever the branches above throw, including a failed error-body
                    // parse in the 412 branch.
                    exception.printStackTrace()
                    _signUpResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                }
            }
        }
    }
}
