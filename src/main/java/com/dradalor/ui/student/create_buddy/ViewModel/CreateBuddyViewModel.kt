/*
 * Runs the network calls for creating a buddy group, with or without a group image, and for
 * checking a user, and exposes each outcome to the screen as a Resource stream. Each public call
 * first posts a loading state, then checks connectivity, calls the repository inside
 * viewModelScope, and maps the reply to success, error, unAuthorized or networkError. Both
 * group-creation calls share one result stream, so an observer cannot tell which of them produced
 * a given result. The stored user is read from preferences at construction and can be reloaded
 * with getUserFromPref.
 */
package com.dradalor.ui.student.create_buddy.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dradalor.data.models.CheckUserResponse
import com.dradalor.data.models.CreateBuddyResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.repository.CreateBuddyRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.Moshi

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.launch

import okhttp3.MultipartBody
import okhttp3.RequestBody

class CreateBuddyViewModel(private val createBuddyRepository: CreateBuddyRepository, private val networkHelper: NetworkHelper) : ViewModel() {

    /**
     * Both group-creation methods post into this stream, so a new call's loading state replaces
     * whatever the previous call last posted.
     */
    private val _createBuddyResponse = SingleLiveEvent<Resource<CreateBuddyResponse>>()
    private val _checkUserResponse = SingleLiveEvent<Resource<CheckUserResponse>>()
    /**
     * Unlike the two event streams, this is a plain MutableLiveData, so the last posted user stays
     * available to observers that attach later.
     */
    private val _user = MutableLiveData<LoginResponse.Data>()

    val createBuddyResponse: LiveData<Resource<CreateBuddyResponse>> = _createBuddyResponse
    val checkUserResponse: LiveData<Resource<CheckUserResponse>> = _checkUserResponse
    val user:LiveData<LoginResponse.Data> = _user

    init {
        // Called at construction so the stored user is loaded without the screen asking; if the
        // repository returns null, user keeps no value.
        getUserFromPref()
    }

    fun getUserFromPref(){
        // A null from the repository leaves the previous value in place rather than clearing it,
        // and postValue lets this be called from any thread.
        val mUser= createBuddyRepository.getUserFromPrefs()
        mUser?.let { user ->
            _user.postValue(user)
        }
    }

    fun logout() {
        // Only delegates to the repository; user keeps its last value after this call.
        createBuddyRepository.logout()
    }

    /**
     * params carries the text fields, users holds one part per member, and group_profile is the
     * optional image part. Results go to createBuddyResponse in order: loading, then exactly one
     * outcome.
     */
    fun createBuddyGroup(params:Map<String, RequestBody>, group_profile: MultipartBody.Part?, users: MutableList<RequestBody>){
        viewModelScope.launch {
            _createBuddyResponse.postValue(Resource.loading(null))
            // When offline, no request is made, and only networkError follows the loading state.
            if (networkHelper.isNetworkConnected()) {
                try {
                    // The !! turns a null reply from the repository into a NullPointerException,
                    // which the last catch maps to the generic message.
                    val response=createBuddyRepository.createBuddyGroup(params, group_profile, users)!!
                    if (response.isSuccessful) {
                        // HTTP success is not enough, because the body's own status must also be
                        // 200. For example, an HTTP 200 whose body says status 400 is posted as an
                        // error carrying the body's message.
                        if(response.body()?.status==200) {
                            _createBuddyResponse.postValue(Resource.success(response.body()))
                        }else{
                            // If the body or its message is null, observers receive the generic
                            // message.
                            _createBuddyResponse.postValue(response.body()?.message?.let {
                                Resource.error(it, null)
                            } ?: Resource.error("Something went wrong, Please try again.", null))
                        }
                    } else {
                        //check 401
                        val errorAdapter = Moshi.Builder().build().adapter(CreateBuddyResponse::class.java)
                        // The error body is read and parsed only when a 412 needs its message,
                        // so a missing or non-JSON error body ends in the generic catch only for
                        // a 412.
                        val errorObj by lazy { errorAdapter.fromJson(response.errorBody()!!.string()) }
                        // A 401 posts unAuthorized with the HTTP reason phrase rather than any
                        // body message, so observers can treat it apart from other errors.
                        if(response.code()==401){
                            _createBuddyResponse.postValue(Resource.unAuthorized(response.message(), null))
                        }else if(response.code()==412){
                            // Only a 412 shows the server's message; a null message posts the
                            // generic message.
                            _createBuddyResponse.postValue(errorObj?.message?.let {
                                Resource.error(it, null)
                            } ?: Resource.error("Something went wrong, Please try again.", null))
                        }else {
                            _createBuddyResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                        }
                    }
                } catch (e: UnknownHostException) {
                    // The two specific network exceptions must be caught before Exception, or
                    // these branches would never be reached. Their message is shown as is, and a
                    // null message becomes the text null through toString.
                    _createBuddyResponse.postValue(Resource.error(e.message.toString(), null))
                }catch (e: SocketTimeoutException) {
                    _createBuddyResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    e.printStackTrace()
                    _createBuddyResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                }
            } else {
                _createBuddyResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }

    /**
     * Follows the same flow and status mapping as createBuddyGroup, but takes plain string fields
     * and member strings for a group with no image. It posts into the same createBuddyResponse
     * stream.
     */
    fun createBuddyGroupWithoutImg(params: MutableMap<String, String>,users: MutableList<String>){
        viewModelScope.launch {
            _createBuddyResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    // As above, a null reply fails on !! and ends in the generic catch.
                    val response=createBuddyRepository.createBuddyGroupWithoutImg(params, users)!!
                    if (response.isSuccessful) {
                        if(response.body()?.status==200) {
                            _createBuddyResponse.postValue(Resource.success(response.body()))
                        }else{
                            _createBuddyResponse.postValue(response.body()?.message?.let {
                                Resource.error(it, null)
                            } ?: Resource.error("Something went wrong, Please try again.", null))
                        }
                    } else {
                        //check 401
                        val errorAdapter = Moshi.Builder().build().adapter(CreateBuddyResponse::class.java)
                        val errorObj by lazy { errorAdapter.fromJson(response.errorBody()!!.string()) }
                        if(response.code()==401){
                            _createBuddyResponse.postValue(Resource.unAuthorized(response.message(), null))
                        }else if(response.code()==412){
                            _createBuddyResponse.postValue(errorObj?.message?.let {
                                Resource.error(it, null)
                            } ?: Resource.error("Something went wrong, Please try again.", null))
                        }else {
                            _createBuddyResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                        }
                    }
                } catch (e: UnknownHostException) {
                    _createBuddyResponse.postValue(Resource.error(e.message.toString(), null))
                }catch (e: SocketTimeoutException) {
                    _createBuddyResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    e.printStackTrace()
                    _createBuddyResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                }
            } else {
                _createBuddyResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }

    /**
     * Checks a user with the given form fields and reports on checkUserResponse. Because that
     * stream is separate from the group stream, a check and a group creation can run at once
     * without overwriting each other's results.
     */
    fun checkUser(params:MutableMap<String, String>){
        viewModelScope.launch {
            _checkUserResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    val response=createBuddyRepository.checkUser(params)!!
                    if (response.isSuccessful) {
                        if(response.body()?.status==200) {
                            _checkUserResponse.postValue(Resource.success(response.body()))
                        }else{
                            _checkUserResponse.postValue(response.body()?.message?.let {
                                Resource.error(it, null)
                            } ?: Resource.error("Something went wrong, Please try again.", null))
                        }
                    } else {
                        //check 401
                        val errorAdapter = Moshi.Builder().build().adapter(CheckUserResponse::class.java)
                        val errorObj by lazy { errorAdapter.fromJson(response.errorBody()!!.string()) }
                        if(response.code()==401){
                            _checkUserResponse.postValue(Resource.unAuthorized(response.message(), null))
                        }else if(response.code()==412){
                            _checkUserResponse.postValue(errorObj?.message?.let {
                                Resource.error(it, null)
                            } ?: Resource.error("Something went wrong, Please try again.", null))
                        }else {
                            _checkUserResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                        }
                    }
                } catch (e: UnknownHostException) {
                    // Timeouts and unknown hosts arrive as error, not networkError, even though
                    // both are network failures.
                    _checkUserResponse.postValue(Resource.error(e.message.toString(), null))
                }catch (e: SocketTimeoutException) {
                    _checkUserResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    e.printStackTrace()
                    _checkUserResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                }
            } else {
                // This is the only path that posts networkError, and it depends solely on the
                // connectivity check made before the request.
                _checkUserResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }

}
