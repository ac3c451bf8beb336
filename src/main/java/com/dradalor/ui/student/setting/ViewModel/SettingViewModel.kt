/*
 * Loads the saved notification setting and the saved user from the settings repository when the
 * view model is built, and exposes each as LiveData. It also sends a notification change to the
 * server. setNotification posts a loading state, then one outcome through a one-shot event:
 * success, the server's message, unauthorized, a network error or a generic error. On success it
 * writes the returned notification setting back through the repository. It also writes the
 * returned user, serialized by Moshi to JSON, so later calls to getNotificationFromPref and
 * getUserFromPref read the new values.
 */
package com.dradalor.ui.student.setting.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.repository.SettingRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.launch

class SettingViewModel(private val settingRepository: SettingRepository, private val networkHelper: NetworkHelper) : ViewModel() {

    private val _settingResponse: SingleLiveEvent<Resource<LoginResponse>> = SingleLiveEvent()
    val settingResponse: LiveData<Resource<LoginResponse>> get() = _settingResponse

    private val _notification = MutableLiveData<String>()
    val notification: LiveData<String> get() = _notification

    init {
        getNotificationFromPref()
    }

    /**
     * This is public so the screen can re-read the preference. When the repository returns null
     * nothing is posted, and notification keeps its earlier value.
     */
    fun getNotificationFromPref() {
        val setting = settingRepository.getNotification()
        setting?.run {
            _notification.postValue(this)
        }
    }

    private val _user = MutableLiveData<LoginResponse.Data>()
    val user: LiveData<LoginResponse.Data> get() = _user

    /**
     * The init blocks run in declaration order together with the property initializers. This block
     * comes after _user is initialized, while the first init block comes before it, so calling
     * getUserFromPref from the first block would find _user null.
     */
    init {
        getUserFromPref()
    }

    fun getUserFromPref() {
        val userResponse = settingRepository.getUserFromPrefs()
        userResponse?.run {
            _user.postValue(this)
        }
    }

    fun logout() = settingRepository.logout()

    /**
     * The params go unchanged to setNotification1. The result reaches observers only through
     * settingResponse, never as a return value.
     */
    fun setNotification(params: Map<String, String>) {
        viewModelScope.launch {
            _settingResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected())
                try {
                    val response = settingRepository.setNotification1(params)
                    // A null response from the repository throws here and ends in the generic
                    // Exception catch.
                    if (response!!.isSuccessful) {
                        if (response.body()?.status == 200) {
                            val user = response.body()!!.data
                            // Only the stored copies change here. The notification and user
                            // LiveData keep their old values until the matching getter is called
                            // again.
                            settingRepository.setNotification(user?.notificationSetting.toString())
                            val person = response.body()?.data
                            val moshi: Moshi = Moshi.Builder().build()
                            val jsonAdapter: JsonAdapter<LoginResponse.Data> = moshi.adapter(LoginResponse.Data::class.java)
                            val userFromPref = jsonAdapter.toJson(person)
                            settingRepository.setUserToPref(userFromPref)
                            _settingResponse.postValue(Resource.success(response.body()))
                        } else {
                            // With no message in the body, observers receive the generic message.
                            _settingResponse.postValue(Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null))
                        }
                    } else {
                        val moshi: Moshi = Moshi.Builder().build()
                        val jsonAdapter: JsonAdapter<LoginResponse> = moshi.adapter(LoginResponse::class.java)
                        // The error body is parsed only for codes other than 401, so an
                        // unparseable body sends those codes to the generic error.
                        val responseApi = if (response.code() == 401) null else jsonAdapter.fromJson(response.errorBody()!!.string())
                        if (response.code() == 401)
                            // The message is the HTTP reason phrase, not text from the body.
                            _settingResponse.postValue(Resource.unAuthorized(response.message(), null))
                        else if (response.code() == 412)
                            _settingResponse.postValue(Resource.error(responseApi?.message ?: "Something went wrong, Please try again.", null))
                        else
                            _settingResponse.postValue((Resource.error("Something went wrong, Please try again.", null)))
                    }
                } catch (e: UnknownHostException) {
                    // These two network exceptions are caught before the general Exception, so
                    // their own message reaches observers instead of the generic text.
                    _settingResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _settingResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    e.printStackTrace()
                    _settingResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                }
            else
                _settingResponse.postValue(Resource.networkError("No Internet Connection", null))
        }
    }

}
