/*
 * Keeps a parent dashboard's state for the UI: the user stored in preferences, read once at
 * construction, and the results of two remote calls, logout and access lookup. Each remote call
 * runs in viewModelScope. It first posts a loading Resource, then one outcome: success, error,
 * unAuthorized or networkError. Call results go through SingleLiveEvent holders, while the user
 * goes through a plain MutableLiveData. Both request methods map replies the same way.
 */
package com.dradalor.ui.parents.parents_dashboard.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dradalor.data.models.AccessResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.LogoutResponse
import com.dradalor.data.repository.StDashboardRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.launch

/**
 * The repository serves the stored-user read, the local logout and both remote calls. The network
 * helper is checked before each remote call starts.
 */
class PaDashboardViewModel(private val paDashboardRepository: StDashboardRepository,
                           private val networkHelper: NetworkHelper) : ViewModel() {
    /**
     * Written only from coroutines with postValue, so each value reaches observers on the main
     * thread later, not at once.
     */
    private val _logoutResponse= SingleLiveEvent<Resource<LogoutResponse>>()
    val logoutResponse:LiveData<Resource<LogoutResponse>> get() = _logoutResponse

    private val _accessResponse= SingleLiveEvent<Resource<AccessResponse>>()
    val accessResponse:LiveData<Resource<AccessResponse>> get() = _accessResponse

    /**
     * Stays empty until the repository returns a stored user. A null read leaves any earlier value
     * in place.
     */
    private val _user= MutableLiveData<LoginResponse.Data>()
    val user:LiveData<LoginResponse.Data> get() = _user

    /**
     * Runs during construction, so the stored user is requested before any observer can attach.
     */
    init {
        getUserFromPref()
    }

    fun getUserFromPref(){
        val user=paDashboardRepository.getUserFromPrefs()

        if (user!=null)
            _user.postValue(user)
    }

    /**
     * Only the repository's own logout. It posts nothing to logoutResponse, unlike logoutStudent.
     */
    fun logout(){
        paDashboardRepository.logout()
    }

    /**
     * Example: with no connection it posts loading, then networkError, and never calls the
     * repository. A 401 posts unAuthorized with the HTTP reason phrase, not a message from the
     * body.
     */
    fun logoutStudent() {
        viewModelScope.launch {
            _logoutResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()){
                try {
                    // The !! turns a null reply into a NullPointerException, which the final
                    // Exception catch maps to the generic error.
                    val response=paDashboardRepository.logout1()!!
                    if (response.isSuccessful){
                        // A 2xx reply still counts as a failure unless the body's own status is
                        // 200. If the body or its message is null, the generic message is posted.
                        if (response.body()?.status==200)
                            _logoutResponse.postValue(Resource.success(response.body()))
                        else
                            _logoutResponse.postValue(Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null))
                    }else{
                        // A new Moshi instance is built for each error reply.
                        val moshi: Moshi = Moshi.Builder().build()
                        val jsonAdapter: JsonAdapter<LogoutResponse> = moshi.adapter(LogoutResponse::class.java)
                        // The error body is parsed only when a branch reads it. A body that isn't
                        // JSON of this type then throws and ends in the generic error.
                        val responseBody by lazy { jsonAdapter.fromJson(response.errorBody()!!.string()) }
                        when(response.code()){
                            // This branch never reads the lazy body, so a body that fails to parse
                            // cannot replace the unauthorized result.
                            401 -> _logoutResponse.postValue(Resource.unAuthorized(response.message(), null))
                            412 -> _logoutResponse.postValue(Resource.error(responseBody?.message ?: "Something went wrong, Please try again.", null))
                            else -> _logoutResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                        }
                    }
                }
                catch (e: UnknownHostException){_logoutResponse.postValue(Resource.error(e.message.toString(), null))}
                catch (e: SocketTimeoutException){_logoutResponse.postValue(Resource.error(e.message.toString(), null))}
                catch (e: Exception){
                    // Timeouts and unknown hosts post the exception's message, and a missing
                    // message becomes the text "null". Any other exception is printed and mapped
                    // to the generic message.
                    e.printStackTrace()
                    _logoutResponse.postValue(Resource.error("Something went wrong, Please try again.", null))}
            }
            else
                _logoutResponse.postValue(Resource.networkError("No Internet Connection", null))
        }
    }

    /**
     * params goes to the repository unchanged. The reply follows the same mapping as in
     * logoutStudent, including the body status check for 200 on a 2xx reply.
     */
    fun getAccess(params: Map<String, String>) {
        viewModelScope.launch {
            _accessResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()){
                try {
                    val response=paDashboardRepository.getAccess(params)
                    if (response.isSuccessful){
                        if (response.body()?.status==200)
                            _accessResponse.postValue(Resource.success(response.body()))
                        else
                            _accessResponse.postValue(Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null))
                    }else{
                        val moshi: Moshi = Moshi.Builder().build()
                        val jsonAdapter: JsonAdapter<AccessResponse> = moshi.adapter(AccessResponse::class.java)
                        // As in logoutStudent, only the 412 branch reads this, so the parse runs
                        // only for that code.
                        val responseBody by lazy { jsonAdapter.fromJson(response.errorBody()!!.string()) }
                        when(response.code()){
                            401 -> _accessResponse.postValue(Resource.unAuthorized(response.message(), null))
                            412 -> _accessResponse.postValue(Resource.error(responseBody?.message ?: "Something went wrong, Please try again.", null))
                            else -> _accessResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                        }
                    }
                }
                catch (e: UnknownHostException){_accessResponse.postValue(Resource.error(e.message.toString(), null))}
                catch (e: SocketTimeoutException){_accessResponse.postValue(Resource.error(e.message.toString(), null))}
                catch (e: Exception){
                    e.printStackTrace()
                    _accessResponse.postValue(Resource.error("Something went wrong, Please try again.", null))}
            }
            else
                _accessResponse.postValue(Resource.networkError("No Internet Connection", null))
        }
    }
}
