/*
 * Drives a tutor's class preview screen. It loads one class's details and sends edits to that
 * class through the repository, and it reports each call's progress and outcome as Resource states
 * on LiveData. Each network method posts loading, checks connectivity, and then maps the HTTP
 * response or a thrown exception to success, error, unAuthorized or networkError. Both edit
 * methods share one event stream. The stored user is read once when the ViewModel is created and
 * is published on its own LiveData.
 */
package com.dradalor.ui.tutor.preview_classroom

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalor.data.models.AddClassResponse
import com.dradalor.data.models.ClassInfoResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.repository.PreviewClassRepository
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

class PreviewClassViewModel(
    private val previewClassRepository: PreviewClassRepository,
    private val networkHelper: NetworkHelper
) : ViewModel() {

    /**
     * Only getMyClass writes this. The public getter exposes it as read-only LiveData, so views
     * cannot post into it.
     */
    private val _previewClassResponse = SingleLiveEvent<Resource<ClassInfoResponse>>()
    val previewClassResponse: LiveData<Resource<ClassInfoResponse>>
        get()=_previewClassResponse

    /**
     * Both editClass and editClassWithoutImg write this, so a loading or result value does not say
     * which of the two produced it.
     */
    private val _editClassResponse = SingleLiveEvent<Resource<AddClassResponse>>()
    val editClassResponse: LiveData<Resource<AddClassResponse>>
        get()=_editClassResponse

    /**
     * This stays without a value when no user is stored, because getUserFromPref posts only
     * non-null users.
     */
    private val _user = MutableLiveData<LoginResponse.Data>()
    val user:LiveData<LoginResponse.Data>
        get() = _user

    fun getUserFromPref(){
        val user = previewClassRepository.getUserFromPrefs()
        if(user!=null){
            _user.postValue(user)
        }
    }
    /**
     * This does not reset the user LiveData, which keeps its last posted value.
     */
    fun logout(){
        previewClassRepository.logout()
    }

    /**
     * This block must stay below the _user declaration. Kotlin runs property initializers and init
     * blocks in declaration order, so above it getUserFromPref would post to a still-null _user.
     */
    init {
        getUserFromPref()
    }

    fun getMyClass(params:Map<String,String>) {
            viewModelScope.launch {
                // Loading is posted before the connectivity check, so the offline path also emits
                // loading followed by networkError.
                _previewClassResponse.postValue(Resource.loading(null))
                if (networkHelper.isNetworkConnected()) {
                    try {
                        // A null result from the repository ends the coroutine with no further
                        // post, which leaves loading as the last state sent.
                        val result = previewClassRepository.getMyClass(params) ?: return@launch
                        if (result.isSuccessful) {
                            // HTTP success alone is not enough, because the body's own status must
                            // also be 200. For example, an HTTP 200 whose body has status 400 is
                            // reported as an error carrying that body's message.
                            if (result.body()?.status == 200) {
                                _previewClassResponse.postValue(
                                    Resource.success(result.body())
                                )
                            } else {
                                // If the body or its message is null, the generic message is
                                // reported instead.
                                _previewClassResponse.postValue((result.body()?.message ?: "Something went wrong, Please try again.").let {
                                    Resource.error(
                                        it, null
                                    )
                                })
                            }
                        } else {
                            // The error body is parsed only when a branch reads it. If it is
                            // not valid JSON, fromJson throws and the general catch posts the
                            // generic message, even for 412.
                            val errorJsonString = result.errorBody()!!.string()
                            // A new Moshi instance and adapter are built for every error response.
                            // The adapter maps the error body onto the same type that a successful
                            // call returns.
                            val moshi: Moshi = Moshi.Builder().build()
                            val jsonAdapter: JsonAdapter<ClassInfoResponse> =
                                moshi.adapter(ClassInfoResponse::class.java)
                            val response by lazy { jsonAdapter.fromJson(errorJsonString) }
                            when {
                                // 401 posts unAuthorized with the HTTP reason phrase and never
                                // reads the error body.
                                result.code() == 401 -> {
                                    _previewClassResponse.postValue(Resource.unAuthorized(
                                            result.message(),
                                            null
                                        )
                                    )
                                }
                                // For example, a 412 whose error body parses with message "Class
                                // full" posts error("Class full"). A parsed body without a message
                                // falls back to the generic text.
                                result.code() == 412 -> {
                                    _previewClassResponse.postValue((response?.message ?: "Something went wrong, Please try again.").let {
                                        Resource.error(
                                            it, null
                                        )
                                    })
                                }
                                else -> {
                                    // Any other non-2xx code, such as 404 or 500, posts the
                                    // generic error without reading the body.
                                    _previewClassResponse.postValue(Resource.error(
                                            "Something went wrong, Please try again.",
                                            null
                                        )
                                    )
                                }
                            }
                        }

                    } catch (e: UnknownHostException) {
                        // The exception's own message is what the observer receives here. A null
                        // message becomes the text "null" through toString.
                        _previewClassResponse.postValue(
                            Resource.error(
                                e.message.toString(),
                                null
                            )
                        )
                    } catch (e: SocketTimeoutException) {
                        _previewClassResponse.postValue(
                            Resource.error(
                                e.message.toString(),
                                null
                            )
                        )
                    } catch (e: Exception) {
                        // This catch also receives the NullPointerException from errorBody()!! and
                        // any JSON parse failure from the 412 branch, so all of those end as the
                        // generic error.
                        e.printStackTrace()
                        _previewClassResponse.postValue(
                            Resource.error(
                                "Something went wrong, Please try again.",
                                null
                            )
                        )
                    }
                } else {
                    // Offline is detected before any request is made, so the repository is not
                    // called on this path.
                    _previewClassResponse.postValue(Resource.networkError("No Internet Connection",null))
                }

            }
    }
    /**
     * noteFilePart may be null. It is handed to the repository as it is, alongside the multipart
     * text fields in params.
     */
    fun editClass(params:Map<String,RequestBody>,noteFilePart:MultipartBody.Part?){
        viewModelScope.launch {
            _editClassResponse.postValue(Resource.loading(null))
            if(networkHelper.isNetworkConnected()){
                try{
                    // As in getMyClass, a null result returns early and leaves loading as the
                    // final state on editClassResponse.
                    val result = previewClassRepository.editClass(params,noteFilePart) ?: return@launch
                    if(result.isSuccessful){
                        if(result.body()?.status==200){
                            _editClassResponse.postValue(Resource.success(result.body()))
                        }else{
                            // As in getMyClass, a missing body or message posts the generic error.
                            _editClassResponse.postValue(Resource.error(result.body()?.message ?: "Something went wrong, Please try again.",null))
                        }
                    }else{
                        // errorBody()!! throws when no error body is present, and the general
                        // catch below then posts the generic error.
                        val errorJsonString = result.errorBody()!!.string()
                        val moshi: Moshi = Moshi.Builder().build()
                        val jsonAdapter: JsonAdapter<AddClassResponse> = moshi.adapter(AddClassResponse::class.java)
                        val response by lazy { jsonAdapter.fromJson(errorJsonString) }
                        when {
                            result.code() == 401 -> {
                                // Unlike getMyClass, an unauthorized result here takes the body
                                // message when it can be read, else the HTTP reason phrase.
                                _editClassResponse.postValue(Resource.unAuthorized(runCatching { response?.message }.getOrNull() ?: result.message(),null))
                            }
                            // This branch has no runCatching. An unparseable 412 body throws from
                            // the lazy read and ends in the general catch with the generic
                            // message.
                            result.code() == 412 -> {
                                _editClassResponse.postValue(Resource.error(response?.message ?: "Something went wrong, Please try again.",null))
                            }
                            else -> {
                                _editClassResponse.postValue(Resource.error(("Something went wrong, Please try again."),null))
                            }
                        }
                    }

                }catch (e:UnknownHostException){
                    // Unlike getMyClass, a DNS failure or a timeout here is reported as
                    // networkError with fixed text, not as error with the exception's message.
                    _editClassResponse.postValue(Resource.networkError("No Internet Connection",null))
                }catch (e:SocketTimeoutException){
                    _editClassResponse.postValue(Resource.networkError("No Internet Connection",null))
                }
                catch (e:Exception){
                    e.printStackTrace()
                    _editClassResponse.postValue(Resource.error("Something went wrong, Please try again.",null))
                }
            }else{
                _editClassResponse.postValue(Resource.networkError("No Internet Connection",null))
            }
        }
    }
    /**
     * This follows the same flow and result mapping as editClass, but the edit is sent as plain
     * string fields with no file part. Results go to the same editClassResponse.
     */
    fun editClassWithoutImg(params: Map<String, String>) {
        viewModelScope.launch {
            _editClassResponse.postValue(Resource.loading(null))
            if(networkHelper.isNetworkConnected()){
                try{
                    val result = previewClassRepository.editClassWithoutImg(params) ?: return@launch
                    if(result.isSuccessful){
                        if(result.body()?.status==200){
                            _editClassResponse.postValue(Resource.success(result.body()))
                        }else{
                            _editClassResponse.postValue(Resource.error(result.body()?.message ?: "Something went wrong, Please try again.",null))
                        }
                    }else{
                        val errorJsonString = result.errorBody()!!.string()
                        val moshi: Moshi = Moshi.Builder().build()
                        val jsonAdapter: JsonAdapter<AddClassResponse> = moshi.adapter(AddClassResponse::class.java)
                        val response by lazy { jsonAdapter.fromJson(errorJsonString) }
                        when {
                            result.code() == 401 -> {
                                // For example, when a 401 body fails to parse, runCatching turns
                                // the thrown exception into null, and the HTTP reason phrase is
                                // posted instead.
                                _editClassResponse.postValue(Resource.unAuthorized(runCatching { response?.message }.getOrNull() ?: result.message(),null))
                            }
                            result.code() == 412 -> {
                                _editClassResponse.postValue(Resource.error(response?.message ?: "Something went wrong, Please try again.",null))
                            }
                            else -> {
                                _editClassResponse.postValue(Resource.error(("Something went wrong, Please try again."),null))
                            }
                        }
                    }

                }catch (e:UnknownHostException){
                    _editClassResponse.postValue(Resource.networkError("No Internet Connection",null))
                }catch (e:SocketTimeoutException){
                    _editClassResponse.postValue(Resource.networkError("No Internet Connection",null))
                }
                catch (e:Exception){
                    e.printStackTrace()
                    _editClassResponse.postValue(Resource.error("Something went wrong, Please try again.",null))
                }
            }else{
                _editClassResponse.postValue(Resource.networkError("No Internet Connection",null))
            }
        }
    }
}
