/*
 * Runs the two network calls of the edit-profile screen: it submits profile changes with an
 * optional picture, and it fetches the std list. Each call turns its outcome into a Resource on
 * its own observable stream. Both calls launch in viewModelScope, post a loading state first,
 * check connectivity, and then map the result. A body status of 200 is success, HTTP 401 is
 * unauthorized, HTTP 412 shows the server's message, and any other code or thrown exception
 * becomes an error message. A successful profile edit also writes the returned user back to
 * preferences as JSON, and the cached user is read from preferences at construction.
 */
package com.dradalor.ui.student.st_edit_profile.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.StdResponse
import com.dradalor.data.repository.EditProfileRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.Moshi

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.launch

import okhttp3.MultipartBody
import okhttp3.RequestBody

class EditProfileViewModel(
    private val editProfileRepository: EditProfileRepository,
    private val networkHelper: NetworkHelper
) : ViewModel() {

    /**
     * Each editProfile call posts loading here, then exactly one final Resource (success, error,
     * unAuthorized or networkError); the UI sees it through the read-only editProfileResponse.
     */
    private val _editProfileResponse = SingleLiveEvent<Resource<LoginResponse>>()
    val editProfileResponse: LiveData<Resource<LoginResponse>>
        get() = _editProfileResponse

    private val _stdResponse = SingleLiveEvent<Resource<StdResponse>>()
    val stdResponse: LiveData<Resource<StdResponse>>
        get() = _stdResponse

    /**
     * Unlike the two response streams this is a plain MutableLiveData holding the user last read
     * from preferences.
     */
    private val _user = MutableLiveData<LoginResponse.Data>()
    val user : LiveData<LoginResponse.Data>
        get() = _user

    /**
     * Loading at construction means observers of user get the stored user without calling
     * anything, if preferences hold one.
     */
    init {
        getUserFromPref()
    }

    /**
     * When the repository returns null nothing is posted, so _user keeps whatever value it had
     * before.
     */
    fun getUserFromPref(){
        editProfileRepository.getUserFromPrefs()?.let {
            _user.postValue(it)
        }
    }

    /**
     * Only delegates to the repository; _user is not cleared here.
     */
    fun logout(){
        editProfileRepository.logout()
    }

    /**
     * params are multipart text parts keyed by field name; userPicFilePart is passed to the
     * repository as given, null included.
     */
    fun editProfile(params: Map<String, RequestBody>, userPicFilePart: MultipartBody.Part?) {
        viewModelScope.launch {
            // Loading is posted before the connectivity check, so an offline call yields loading
            // followed by networkError.
            _editProfileResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    val response = editProfileRepository.editProfile(params, userPicFilePart)
                    // If the repository returns null, the !! throws and the generic Exception
                    // catch reports the fixed message.
                    if (response!!.isSuccessful) {
                        // An HTTP 2xx alone is not success: a 200 reply whose body status is 400
                        // falls to the else branch and shows the body's message.
                        if (response.body()?.status == 200) {
                            val userData = response.body()?.data
                            val moshi = Moshi.Builder().build()
                            val jsonAdapter = moshi.adapter(LoginResponse.Data::class.java)
                            val userJson = jsonAdapter.toJson(userData)
                            // Only preferences are updated; _user keeps the old user until
                            // getUserFromPref is called again.
                            editProfileRepository.setUserToPref(userJson)

                            // Success carries the whole response body, not just its data.
                            _editProfileResponse.postValue(Resource.success(response.body()))
                        } else {
                            _editProfileResponse.postValue(
                                response.body()?.message?.let {
                                    Resource.error(
                                        it, null
                                    )
                                } ?: Resource.error("Something went wrong, Please try again.", null)
                            )
                        }
                    } else {
                        val error = response.errorBody()
                        val moshi = Moshi.Builder().build()
                        val jsonAdapter = moshi.adapter(LoginResponse::class.java)
                        // The error body is parsed only when the 412 branch reads it, so a body
                        // that doesn't parse as LoginResponse throws and is reported by the
                        // generic catch only for a 412.
                        val errorResponse by lazy { jsonAdapter.fromJson(error!!.string()) }
                        // For 401 the text comes from the HTTP reason phrase, not from the error
                        // body, which stays unread.
                        if (response.code() == 401) {
                            _editProfileResponse.postValue(
                                Resource.unAuthorized(
                                    response.message(),
                                    null
                                )
                            )
                        } else if (response.code() == 412) {
                            _editProfileResponse.postValue(
                                errorResponse?.message?.let { it ->
                                    Resource.error(
                                        it, null
                                    )
                                } ?: Resource.error("Something went wrong, Please try again.", null)
                            )
                        } else {
                            // Any other failing code, such as 500, gets the fixed message without
                            // touching the error body.
                            _editProfileResponse.postValue(
                                Resource.error(
                                    "Something went wrong, Please try again.",
                                    null
                                )
                            )
                        }
                    }
                } catch (e: UnknownHostException) {
                    // e.message.toString() turns a null message into the text "null" rather than
                    // failing.
                    _editProfileResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _editProfileResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    // The generic catch comes after the two network-specific ones; placed first,
                    // it would take those exceptions and they would lose their own messages.
                    e.printStackTrace()
                    _editProfileResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.",
                            null
                        )
                    )
                }
            } else {
                // No request is made when offline.
                _editProfileResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }

    /**
     * Follows the same flow as editProfile against _stdResponse, but writes nothing to
     * preferences.
     */
    fun getStdList() {
        viewModelScope.launch {
            _stdResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    // The response is used without a null check, unlike in editProfile.
                    val response = editProfileRepository.getStdListT()
                    if (response.isSuccessful) {
                        // As in editProfile, a 2xx reply still needs a body status of 200 to count
                        // as success.
                        if (response.body()?.status == 200) {
                            _stdResponse.postValue(Resource.success(response.body()))
                        } else {
                            _stdResponse.postValue(
                                response.body()?.message?.let {
                                    Resource.error(
                                        it, null
                                    )
                                } ?: Resource.error("Something went wrong, Please try again.", null)
                            )
                        }
                    } else {
                        val error = response.errorBody()
                        val moshi = Moshi.Builder().build()
                        val jsonAdapter = moshi.adapter(StdResponse::class.java)
                        // As in editProfile, the error body is parsed only for a 412, so a body
                        // that isn't a StdResponse ends in the generic catch only there.
                        val errorResponse by lazy { jsonAdapter.fromJson(error!!.string()) }
                        if (response.code() == 401) {
                            _stdResponse.postValue(Resource.unAuthorized(response.message(), null))
                        } else if (response.code() == 412) {
                            _stdResponse.postValue(
                                errorResponse?.message?.let { it ->
                                    Resource.error(
                                        it, null
                                    )
                                } ?: Resource.error("Something went wrong, Please try again.", null)
                            )
                        } else {
                            _stdResponse.postValue(
                                Resource.error(
                                    "Something went wrong, Please try again.",
                                    null
                                )
                            )
                        }
                    }
                } catch (e: UnknownHostException) {
                    // A null exception message reaches the UI as the text "null".
                    _stdResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _stdResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    e.printStackTrace()
                    _stdResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.",
                            null
                        )
                    )
                }
            } else {
                _stdResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }

}
