/*
 * Fetches a class's student list and submits exam marks through ClassMarkRepository, and exposes
 * each call's progress and outcome as Resource values on observable streams. Each API method
 * launches in viewModelScope, posts loading, checks connectivity, then maps the Retrofit response.
 * A response that is HTTP-successful with body status 200 becomes success, and other bodies and
 * HTTP errors become error, except 401, which becomes unAuthorized. Network exceptions become
 * error carrying the exception message. The stored user is read from the repository's preferences
 * at construction and can be re-read on demand.
 */
package com.dradalor.ui.tutor.exam_result.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalor.data.models.AddMarksResponse
import com.dradalor.data.models.ClassStudentResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.repository.ClassMarkRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.Moshi
import kotlinx.coroutines.launch
import retrofit2.Response
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class ClassMarkViewModel(
    private val classMarkRepository: ClassMarkRepository,
    private val networkHelper: NetworkHelper,
) : ViewModel() {

    /**
     * The backing streams are private and mutable, and the getters below expose them as read-only
     * LiveData, so only this class posts values.
     */
    private val _classStudentResponse = SingleLiveEvent<Resource<ClassStudentResponse>>()
    private val _addExamMarkResponse = SingleLiveEvent<Resource<AddMarksResponse>>()
    private val _user = MutableLiveData<LoginResponse.Data>()

    val classStudentListResponse: LiveData<Resource<ClassStudentResponse>> get() = _classStudentResponse
    val addExamMarkResponse: LiveData<Resource<AddMarksResponse>> get() = _addExamMarkResponse
    val user: LiveData<LoginResponse.Data> get() = _user

    /**
     * Runs on construction, so user holds a value before any observer subscribes, provided
     * preferences return a user.
     */
    init {
        getUserFromPref()
    }

    /**
     * Posts nothing when the repository returns null, which leaves user without a value. postValue
     * delivers on the main thread, so this may be called from any thread.
     */
    fun getUserFromPref(){
        val userFromPrefs = classMarkRepository.getUserFromPrefs()
        userFromPrefs?.let {
            _user.postValue(it!!)
        }
    }

    /**
     * Delegates entirely to the repository. This class does not clear user or the response
     * streams.
     */
    fun logout(){
        classMarkRepository.logout()
    }

    //--------------------------->>>>>>>>API Call <<<<------------------------------//
    fun getClassStudent(params: Map<String, String>) {
        // Loading is posted before the connectivity check, so observers see loading and then
        // networkError when offline.
        viewModelScope.launch {
            _classStudentResponse.postValue(Resource.loading(null))
            if (!networkHelper.isNetworkConnected()) {
                _classStudentResponse.postValue(Resource.networkError("No Internet Connection",null))
                return@launch
            }
            try {

                // A null response from the repository ends the coroutine with no further post, so
                // the last value observers saw is loading.
                val response = classMarkRepository.getClassStudent(params) ?: return@launch
                if (response.isSuccessful) {
                    val body = response.body()
                    // This is the status field inside the JSON body, checked separately from the
                    // HTTP code. For example, HTTP 200 with body status 400 is posted as error
                    // with the body's message.
                    if (body?.status == 200) {
                        _classStudentResponse.postValue(Resource.success(response.body()))
                    } else {
                        // If the body or its message is null, the generic error is posted.
                        _classStudentResponse.postValue(Resource.error(response.body()?.message ?: "Something went wrong, Please try again.",null))
                    }
                } else {
                    val moshi: Moshi = Moshi.Builder().build()
                    val errorBodyAdapter = moshi.adapter(ClassStudentResponse::class.java)
                    // The error body is parsed only when it is first used, so it is not read
                    // for 401. A body that Moshi cannot parse as ClassStudentResponse throws
                    // there and ends in the generic catch below.
                    val error by lazy { errorBodyAdapter.fromJson(response?.errorBody()!!.string()) }
                    // 401 passes the HTTP reason phrase rather than the body. 412 is the only code
                    // whose error body is parsed for a message, and any other code, such as 500,
                    // gets the generic text.
                    if (response.code() == 401) {
                        _classStudentResponse.postValue(Resource.unAuthorized(response.message(),null))
                    } else if (response.code() == 412) {
                        _classStudentResponse.postValue(Resource.error(error?.message ?: "Something went wrong, Please try again.",null))
                    } else {
                        _classStudentResponse.postValue(Resource.error("Something went wrong, Please try again.",null))
                    }
                }
            } catch (e: UnknownHostException) {
                // The exception's message is posted directly, and toString turns a null message
                // into the text "null".
                _classStudentResponse.postValue(Resource.error(e.message.toString(),null))
            } catch (e: SocketTimeoutException) {
                _classStudentResponse.postValue(Resource.error(e.message.toString(),null))
            } catch (e: Exception) {
                // Any other exception has its stack trace printed and is mapped to the generic
                // message.
                e.printStackTrace()
                _classStudentResponse.postValue(Resource.error("Something went wrong, Please try again.",null))
            }
        }
    }

    /**
     * Follows getClassStudent step for step but posts to addExamMarkResponse. The seven lists are
     * handed to the repository's addExam unchanged and in this parameter order.
     */
    fun addExamMarks(
        params: Map<String, String>,
        students: ArrayList<String>,
        marks: ArrayList<String>,
        grade: ArrayList<String>,
        remark: ArrayList<String>,
        notes: ArrayList<String>,
        display_status: ArrayList<String>,
        class_static : ArrayList<String>
    ) {
        viewModelScope.launch {
            _addExamMarkResponse.postValue(Resource.loading(null))
            if (!networkHelper.isNetworkConnected()) {
                _addExamMarkResponse.postValue(Resource.networkError("No Internet Connection",null))
                return@launch
            }
            try {

                // Same null short-circuit as in getClassStudent, so loading remains the last
                // posted value.
                val response = classMarkRepository.addExam(params, students, marks, grade, remark, notes, display_status, class_static) ?: return@launch
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body?.status == 200) {
                        _addExamMarkResponse.postValue(Resource.success(response.body()))
                    } else {
                        _addExamMarkResponse.postValue(Resource.error(response.body()?.message ?: "Something went wrong, Please try again.",null))
                    }
                } else {
                    val moshi: Moshi = Moshi.Builder().build()
                    val errorBodyAdapter = moshi.adapter(AddMarksResponse::class.java)
                    // Same deferred parse as in getClassStudent, here with
                    // AddMarksResponse.
                    val error by lazy { errorBodyAdapter.fromJson(response?.errorBody()!!.string()) }
                    // Codes map as in getClassStudent: 401 to unAuthorized with the reason phrase,
                    // 412 to the parsed body message, and anything else to the generic text.
                    if (response.code() == 401) {
                        _addExamMarkResponse.postValue(Resource.unAuthorized(response.message(),null))
                    } else if (response.code() == 412) {
                        _addExamMarkResponse.postValue(Resource.error(error?.message ?: "Something went wrong, Please try again.",null))
                    } else {
                        _addExamMarkResponse.postValue(Resource.error("Something went wrong, Please try again.",null))
                    }
                }
            } catch (e: UnknownHostException) {
                _addExamMarkResponse.postValue(Resource.error(e.message.toString(),null))
            } catch (e: SocketTimeoutException) {
                _addExamMarkResponse.postValue(Resource.error(e.message.toString(),null))
            } catch (e: Exception) {
                e.printStackTrace()
                _addExamMarkResponse.postValue(Resource.error("Something went wrong, Please try again.",null))
            }
        }
    }

}
