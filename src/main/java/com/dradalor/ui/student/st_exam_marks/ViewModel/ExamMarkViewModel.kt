/*
 * Fetches a tutor's exam marks through ExamMarkRepository and publishes each request's progress
 * and outcome as a Resource on examMarkResponse, and publishes the stored user on user.
 * getExamMark runs in viewModelScope and posts loading first, then one success, error,
 * unAuthorized or networkError value. The user is read from preferences at construction and again
 * on each getUserFromPref call.
 */
package com.dradalor.ui.student.st_exam_marks.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.TutorExamMarksResponse
import com.dradalor.data.repository.ExamMarkRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.Moshi

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.launch

class ExamMarkViewModel(
    private val examMarkRepository: ExamMarkRepository,
    private val networkHelper: NetworkHelper
) : ViewModel() {

    /**
     * The mutable sources stay private, and observers get them through the read-only LiveData
     * getters below.
     */
    private val _examMarkResponse = SingleLiveEvent<Resource<TutorExamMarksResponse>>()
    val examMarkResponse: LiveData<Resource<TutorExamMarksResponse>>
        get() = _examMarkResponse

    private val _user = MutableLiveData<LoginResponse.Data>()
    val user: LiveData<LoginResponse.Data>
        get() = _user

    init {
        getUserFromPref()
    }

    fun getUserFromPref() {
        val userDetails = examMarkRepository.getUserFromPrefs()
        // When no user is stored, nothing is posted and user keeps its previous value, or none.
        if (userDetails != null) {
            _user.postValue(userDetails)
        }
    }

    fun logout() {
        examMarkRepository.logout()
    }

    fun getExamMark(params: Map<String, String>) {
        viewModelScope.launch {
            // Loading is posted before the connectivity check, so observers see it even when the
            // device is offline.
            _examMarkResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    // A null return throws NullPointerException here, and the generic catch turns
                    // it into the fallback error message.
                    val response = examMarkRepository.getTutorExamMarks(params)!!
                    if (response.isSuccessful) {
                        val res = response.body()
                        // HTTP success alone is not enough, because the body's own status must
                        // also be 200. A null body gives a null status, so it lands in the error
                        // branch with the fallback message.
                        if (res?.status == 200) {
                            _examMarkResponse.postValue(Resource.success(response.body()))
                        } else {
                            _examMarkResponse.postValue(response.body()?.message?.let {
                                Resource.error(
                                    it, null)
                            } ?: Resource.error("Something went wrong, Please try again.", null))
                        }
                    } else {
                        // A failed response's error body is parsed with the same model so its
                        // message can be shown, only when that message is needed. A missing or
                        // unparseable body then throws and falls through to the generic error.
                        val adapter = Moshi.Builder().build()
                            .adapter(TutorExamMarksResponse::class.java)
                        val errorResponse: TutorExamMarksResponse? by lazy {
                            adapter.fromJson(response.errorBody()!!.string())
                        }

                        when (response.code()) {
                            // 401 is posted as unAuthorized with the HTTP reason phrase, and the
                            // error body is not read.
                            401 -> {
                                _examMarkResponse.postValue(Resource.unAuthorized(response.message(), null))
                            }
                            // Only 412 reads errorResponse. If its message is null, the fallback
                            // text is used, and if parsing throws, the generic catch posts the
                            // same fallback.
                            412 -> {
                                _examMarkResponse.postValue(errorResponse?.message?.let {
                                    Resource.error(
                                        it,
                                        null
                                    )
                                } ?: Resource.error("Something went wrong, Please try again.", null))
                            }
                            else -> {
                                _examMarkResponse.postValue(Resource.error(
                                    "Something went wrong, Please try again.",
                                    null
                                ))
                            }
                        }
                    }
                } catch (e: UnknownHostException) {
                    // Lookup failures and timeouts pass the exception's own message to the
                    // observer instead of the fallback text.
                    _examMarkResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _examMarkResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    e.printStackTrace()
                    _examMarkResponse.postValue(Resource.error(
                        "Something went wrong, Please try again.",
                        null
                    ))
                }
            } else {
                // When offline, no request is made.
                _examMarkResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }
}
