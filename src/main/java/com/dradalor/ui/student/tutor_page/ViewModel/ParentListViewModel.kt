/*
 * Backs a screen that lists parents, adds a parent and loads parent access details. Each request
 * method launches a coroutine in viewModelScope, posts a loading state, checks connectivity, calls
 * the repository and turns the response into a Resource on that request's own stream. A result
 * counts as success only when the HTTP call succeeds and the body's status field is 200. HTTP 401
 * becomes an unauthorized state, 412 takes its message from the parsed error body, and other codes
 * or caught exceptions become error states. The stored user is read once, from init, into a
 * separate LiveData.
 */
package com.dradalor.ui.student.tutor_page.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalor.data.models.AddParentResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.ParentListResponse
import com.dradalor.data.models.ShowParentResponse
import com.dradalor.data.repository.ParentsListRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.Moshi
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.launch

/**
 * Both collaborators arrive through the constructor, so whatever creates this ViewModel must
 * supply them.
 */
class ParentListViewModel(
    private val parentsListRepository: ParentsListRepository,
    private val networkHelper: NetworkHelper
) : ViewModel() {
    /**
     * Each request has its own backing stream, so results of getParents, addParents and
     * getParentsAccess never share an observer; the public getters expose them only as read-only
     * LiveData.
     */
    private val _parentListResponse = SingleLiveEvent<Resource<ParentListResponse>>()
    val parentListResponse: LiveData<Resource<ParentListResponse>> get() = _parentListResponse

    private val _parentAccessResponse = SingleLiveEvent<Resource<ShowParentResponse>>()
    val parentAccessResponse: LiveData<Resource<ShowParentResponse>> get() = _parentAccessResponse
    private val _addParentResponse = SingleLiveEvent<Resource<AddParentResponse>>()
    val addParentResponse: LiveData<Resource<AddParentResponse>> get() = _addParentResponse


    /**
     * Unlike the request streams this is a plain MutableLiveData holding the user from
     * preferences; it stays unset when the repository returns null.
     */
    private val _user = MutableLiveData<LoginResponse.Data>()
    val user: LiveData<LoginResponse.Data> get() = _user
    fun getUserFromPref() {
        val user = parentsListRepository.getUserFromPrefs()
        if (user != null) {
            // postValue hands the value to the main thread later, so observers receive it after
            // construction rather than during it.
            _user.postValue(user!!)
        }

    }
    /**
     * Delegates only to the repository and does not touch _user, so the last posted user remains
     * in user.
     */
    fun logout() {
        parentsListRepository.logout()
    }
    fun getParents() {
        // Loading is posted before the connectivity check, so when offline observers get loading
        // and then the network error, in posting order.
        viewModelScope.launch {
            _parentListResponse.postValue(Resource.loading(null))
            if (!networkHelper.isNetworkConnected()) {
                _parentListResponse.postValue(Resource.networkError("No Internet Connection", null))
                return@launch
            }
            try {
                // A null response ends the coroutine with nothing more posted, so loading is the
                // last state observers received.
                val response = parentsListRepository.getParentsList() ?: return@launch
                if (response.isSuccessful) {
                    // An HTTP success still goes to the error branch when the body's status isn't
                    // 200; for example, HTTP 200 with status 409 posts an error carrying the
                    // body's message.
                    if (response.body()?.status == 200)
                        _parentListResponse.postValue(Resource.success(response.body()))
                    else _parentListResponse.postValue(response.body()?.message?.let { message ->
                        Resource.error(message, null)
                    })
                }
                else {
                    val adapter = Moshi.Builder()
                        .build()
                        .adapter(ParentListResponse::class.java)
                    // The body is parsed only after the status code is checked, so a 401 is
                    // reported whatever the body holds; for 412, a missing error body or one that
                    // isn't valid JSON for this model lands in the generic catch.
                    val responseData by lazy { adapter.fromJson(response.errorBody()!!.string()) }
                    // The unauthorized state carries the HTTP reason phrase from
                    // response.message(), not any text from the error body.
                    if (response.code() == 401)
                        _parentListResponse.postValue(
                            Resource.unAuthorized(
                                response.message(),
                                null
                            )
                        )
                    else if (response.code() == 412)
                        _parentListResponse.postValue(responseData?.message?.let { message ->
                            Resource.error(message, null)
                        })
                    else
                        _parentListResponse.postValue(
                            Resource.error(
                                "Something went wrong, Please try again.",
                                null
                            )
                        )
                }
            } catch (e: UnknownHostException) {
                // These two network exceptions show the exception's own message; when that message
                // is null, toString yields the text "null".
                _parentListResponse.postValue(Resource.error(e.message.toString(), null))
            } catch (e: SocketTimeoutException) {
                _parentListResponse.postValue(Resource.error(e.message.toString(), null))
            } catch (e: Exception) {
                // Only the printed stack trace keeps the cause; observers get the generic text.
                e.printStackTrace()
                _parentListResponse.postValue(
                    Resource.error
                        ("Something went wrong, Please try again.", null)
                )
            }
        }
    }
    /**
     * The params map is passed to the repository as given. A non-200 body or a 412 error body
     * without a message falls back through ?: to the generic error text.
     */
    fun addParents(params: Map<String, String>) {
        viewModelScope.launch {
            _addParentResponse.postValue(Resource.loading(null))
            if (!networkHelper.isNetworkConnected()) {
                _addParentResponse.postValue(Resource.networkError("No Internet Connection", null))
                return@launch
            }
            try {
                val response = parentsListRepository.addParents(params) ?: return@launch
                if (response.isSuccessful) {
                    if (response.body()?.status == 200)
                        _addParentResponse.postValue(Resource.success(response.body()))
                    else _addParentResponse.postValue(response.body()?.message?.let { message ->
                        Resource.error(message, null)
                    } ?: Resource.error("Something went wrong, Please try again.", null))
                }
                else {
                    val adapter = Moshi.Builder()
                        .build()
                        .adapter(AddParentResponse::class.java)
                    // Parsed with AddParentResponse as the model, so a 412 body only yields a
                    // message when its JSON fits that shape.
                    val responseData by lazy { adapter.fromJson(response.errorBody()!!.string()) }
                    if (response.code() == 401)
                        _addParentResponse.postValue(
                            Resource.unAuthorized(
                                response.message(),
                                null
                            )
                        )
                    else if (response.code() == 412)
                        _addParentResponse.postValue(responseData?.message?.let { message ->
                            Resource.error(message, null)
                        } ?: Resource.error("Something went wrong, Please try again.", null))
                    else
                        _addParentResponse.postValue(
                            Resource.error(
                                "Something went wrong, Please try again.",
                                null
                            )
                        )
                }
            } catch (e: UnknownHostException) {
                _addParentResponse.postValue(Resource.error(e.message.toString(), null))
            } catch (e: SocketTimeoutException) {
                _addParentResponse.postValue(Resource.error(e.message.toString(), null))
            } catch (e: Exception) {
                e.printStackTrace()
                _addParentResponse.postValue(
                    Resource.error
                        ("Something went wrong, Please try again.", null)
                )
            }
        }
    }
    /**
     * Follows the same flow as addParents, takes no parameters and posts to parentAccessResponse.
     * ShowParentResponse serves as both the success model and the error-body model.
     */
    fun getParentsAccess() {
        viewModelScope.launch {
            _parentAccessResponse.postValue(Resource.loading(null))
            if (!networkHelper.isNetworkConnected()) {
                _parentAccessResponse.postValue(Resource.networkError("No Internet Connection", null))
                return@launch
            }
            try {
                val response = parentsListRepository.getParentsAccess() ?: return@launch
                if (response.isSuccessful) {
                    if (response.body()?.status == 200)
                        _parentAccessResponse.postValue(Resource.success(response.body()))
                    else _parentAccessResponse.postValue(response.body()?.message?.let { message ->
                        Resource.error(message, null)
                    } ?: Resource.error("Something went wrong, Please try again.", null))
                }
                else {
                    val adapter = Moshi.Builder()
                        .build()
                        .adapter(ShowParentResponse::class.java)
                    // Left unevaluated for 401 and other codes, so the error body is read only for
                    // 412.
                    val responseData by lazy { adapter.fromJson(response.errorBody()!!.string()) }
                    if (response.code() == 401)
                        _parentAccessResponse.postValue(
                            Resource.unAuthorized(
                                response.message(),
                                null
                            )
                        )
                    else if (response.code() == 412)
                        _parentAccessResponse.postValue(responseData?.message?.let { message ->
                            Resource.error(message, null)
                        } ?: Resource.error("Something went wrong, Please try again.", null))
                    else
                        _parentAccessResponse.postValue(
                            Resource.error(
                                "Something went wrong, Please try again.",
                                null
                            )
                        )
                }
            } catch (e: UnknownHostException) {
                _parentAccessResponse.postValue(Resource.error(e.message.toString(), null))
            } catch (e: SocketTimeoutException) {
                _parentAccessResponse.postValue(Resource.error(e.message.toString(), null))
            } catch (e: Exception) {
                e.printStackTrace()
                _parentAccessResponse.postValue(
                    Resource.error
                        ("Something went wrong, Please try again.", null)
                )
            }
        }
    }
    /**
     * Runs after the property initializers above, so _user already exists when getUserFromPref
     * posts to it.
     */
    init {
        getUserFromPref()
    }
}
