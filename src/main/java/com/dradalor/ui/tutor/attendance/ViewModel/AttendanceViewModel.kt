/*
 * Runs three attendance requests (a class's students, adding attendance, reading attendance) and
 * turns each outcome into a Resource posted to its own event holder for the screen to observe.
 * Each request follows the same path: post loading, check connectivity, call the repository inside
 * viewModelScope, then map the HTTP result to success, error, unAuthorized or networkError, with
 * exceptions mapped to error. The stored user is read from the repository's preferences when the
 * ViewModel is built and exposed as LiveData. Screens should observe through the getters before
 * starting a request so they see the loading state.
 */
package com.dradalor.ui.tutor.attendance.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalor.data.models.AddAttendanceResponse
import com.dradalor.data.models.AttendanceResponse
import com.dradalor.data.models.ClassStudentResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.repository.AttendanceRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.Moshi
import kotlinx.coroutines.launch
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * The repository supplies the stored user, logout and the three requests, while networkHelper
 * decides up front whether a request is attempted at all.
 */
class AttendanceViewModel(
    private val attendanceRepository: AttendanceRepository,
    private val networkHelper: NetworkHelper,
) : ViewModel() {

    /**
     * Each holder carries the state of one request only, and the getters expose it as read-only
     * LiveData so only this class posts to it.
     */
    private val _classStudentResponse = SingleLiveEvent<Resource<ClassStudentResponse?>>()
    private val _addAttendanceResponse = SingleLiveEvent<Resource<AddAttendanceResponse?>>()
    private val _attendanceResponse = SingleLiveEvent<Resource<AttendanceResponse?>>()
    /**
     * Gets a value only when the preferences return a non-null user; otherwise observers of
     * getUser never receive anything.
     */
    private val _user = MutableLiveData<LoginResponse.Data>()

    init {
        // Loads the user at construction so getUser already has a value pending when the first
        // observer attaches; postValue delivers it on the main thread.
        getUserFromPref()
    }

    fun getClassStudentListResponse(): LiveData<Resource<ClassStudentResponse?>> {
        return _classStudentResponse
    }

    fun getAddAttendanceResponse(): LiveData<Resource<AddAttendanceResponse?>> {
        return _addAttendanceResponse
    }
    fun getAttendanceResponse(): LiveData<Resource<AttendanceResponse?>> {
        return _attendanceResponse
    }

    /**
     * Can be called again to refresh the user; a null result leaves any earlier value in place.
     */
    fun getUserFromPref() {
        val user = attendanceRepository.getUserFromPrefs()
        user?.let {
            _user.postValue(it)
        }
    }

    fun getUser(): LiveData<LoginResponse.Data> {
        return _user
    }

    /**
     * Delegates entirely to the repository; _user is not changed here.
     */
    fun logout() {
        attendanceRepository.logout()
    }

    fun getClassStudent(
        params: Map<String?, String?>
    ) {
        // Loading is posted before the connectivity check, so an offline call goes loading, then
        // networkError.
        viewModelScope.launch {
            try {
                _classStudentResponse.postValue(Resource.loading(null))
                if (networkHelper.isNetworkConnected()) {

                    // The cast is unchecked for the generic arguments, so it always succeeds at
                    // runtime and the map is passed on unchanged. A null response ends the
                    // coroutine with loading as the last posted state.
                    val response = attendanceRepository.getClassStudent(params as Map<String, String>) ?: return@launch
                    if (response.isSuccessful) {
                        // Success needs both a 2xx HTTP code and a body status of 200; for
                        // example, HTTP 200 with a body status of 400 posts an error carrying the
                        // body's message.
                        if (response.body()?.status == 200) {
                            _classStudentResponse.postValue(Resource.success(response.body()))
                        } else {
                            // If the body or its message is null, the generic message is reported
                            // as the error instead.
                            _classStudentResponse.postValue(
                                Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null)
                            )
                        }
                    } else {
                        // The error body is parsed only when a status code below needs it
                        val errorData by lazy {
                            Moshi.Builder().build().adapter(ClassStudentResponse::class.java)
                                .fromJson(response.errorBody()!!.string())
                        }
                        // A 401 is reported without reading the error body; a missing or non-JSON
                        // body on a 412 throws, and the generic catch then reports the fallback message.
                        if (response.code() == 401) {
                            // Uses the HTTP reason phrase from response.message(), not a message
                            // field from the JSON error body.
                            _classStudentResponse.postValue(
                                Resource.unAuthorized(response.message(), null)
                            )
                        } else if (response.code() == 412) {
                            // Posts the generic error when the parsed error body carries no message.
                            _classStudentResponse.postValue(Resource.error(errorData?.message ?: "Something went wrong, Please try again.", null))
                        } else {
                            // Any other non-2xx code, such as 404 or 500, gets the fixed message
                            // regardless of its error body.
                            _classStudentResponse.postValue(
                                Resource.error("Something went wrong, Please try again.", null)
                            )
                        }
                    }
                } else {
                    // Offline is reported as networkError rather than error, so the screen can
                    // tell it apart from a server failure.
                    _classStudentResponse.postValue(
                        Resource.networkError("No Internet Connection", null)
                    )
                }
            } catch (e: UnknownHostException) {
                // These two catches come before the general Exception catch, which would otherwise
                // match them first. Their text is the exception's own message, and a null message
                // becomes the string "null" through toString.
                _classStudentResponse.postValue(Resource.error(e.message.toString(), null))
            } catch (e: SocketTimeoutException) {
                _classStudentResponse.postValue(Resource.error(e.message.toString(), null))
            } catch (e: Exception) {
                // Reached by every other failure, including a malformed or absent 412 error body,
                // and always reports the fixed message.
                e.printStackTrace()
                _classStudentResponse.postValue(
                    Resource.error("Something went wrong, Please try again.", null)
                )
            }
        }
    }
    /**
     * The students and status lists go to the repository unchanged alongside params; how they are
     * combined into the request is decided there.
     */
    fun addAttendance(
        params: Map<String?, String?>,
        students: ArrayList<String>,
        status: ArrayList<String>
    ) {
        // Follows the same sequence as getClassStudent, except that it posts to
        // _addAttendanceResponse and parses errors as AddAttendanceResponse.
        viewModelScope.launch {
            try {
                _addAttendanceResponse.postValue(Resource.loading(null))
                if (networkHelper.isNetworkConnected()) {

                    // As in getClassStudent, a null response from the repository leaves loading as
                    // the final state.
                    val response = attendanceRepository.addAttendance(params as Map<String, String>,students,status) ?: return@launch
                    if (response.isSuccessful) {
                        if (response.body()?.status == 200) {
                            _addAttendanceResponse.postValue(Resource.success(response.body()))
                        } else {
                            _addAttendanceResponse.postValue(
                                Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null)
                            )
                        }
                    } else {
                        // The error body is parsed only when the 412 branch reads it
                        val errorData by lazy {
                            // Parsing as AddAttendanceResponse means only that type's message
                            // field is read from the 412 body; if the body is missing or not valid
                            // JSON, the exception falls through to the general catch.
                            Moshi.Builder().build().adapter(AddAttendanceResponse::class.java)
                                .fromJson(response.errorBody()!!.string())
                        }
                        // A 401 is reported without reading the error body.
                        if (response.code() == 401) {
                            // Uses the HTTP reason phrase, so the screen can react to 401 apart
                            // from ordinary errors.
                            _addAttendanceResponse.postValue(
                                Resource.unAuthorized(response.message(), null)
                            )
                        } else if (response.code() == 412) {
                            // Posts the generic error when the parsed error body carries no message.
                            _addAttendanceResponse.postValue(Resource.error(errorData?.message ?: "Something went wrong, Please try again.", null))
                        } else {
                            _addAttendanceResponse.postValue(
                                Resource.error("Something went wrong, Please try again.", null)
                            )
                        }
                    }
                } else {
                    _addAttendanceResponse.postValue(
                        Resource.networkError("No Internet Connection", null)
                    )
                }
            } catch (e: UnknownHostException) {
                // The exception's message text is shown directly to observers.
                _addAttendanceResponse.postValue(Resource.error(e.message.toString(), null))
            } catch (e: SocketTimeoutException) {
                _addAttendanceResponse.postValue(Resource.error(e.message.toString(), null))
            } catch (e: Exception) {
                e.printStackTrace()
                _addAttendanceResponse.postValue(
                    Resource.error("Something went wrong, Please try again.", null)
                )
            }
        }
    }
    /**
     * Same request pattern again, posting to _attendanceResponse and parsing errors as
     * AttendanceResponse.
     */
    fun getAttendance(
        params: Map<String?, String?>
    ) {
        viewModelScope.launch {
            try {
                _attendanceResponse.postValue(Resource.loading(null))
                if (networkHelper.isNetworkConnected()) {

                    // A null response stops here without posting success or error.
                    val response = attendanceRepository.getAttendance(params as Map<String, String>) ?: return@launch
                    if (response.isSuccessful) {
                        if (response.body()?.status == 200) {
                            // The whole body is delivered, so observers read the attendance data
                            // from it.
                            _attendanceResponse.postValue(Resource.success(response.body()))
                        } else {
                            _attendanceResponse.postValue(
                                Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null)
                            )
                        }
                    } else {
                        // The error body is parsed only when the 412 branch reads it
                        val errorData by lazy {
                            // A 412 body that is missing or not valid JSON throws here, and the
                            // general catch then posts the fixed message.
                            Moshi.Builder().build().adapter(AttendanceResponse::class.java)
                                .fromJson(response.errorBody()!!.string())
                        }
                        // A 401 is reported without reading the error body.
                        if (response.code() == 401) {
                            _attendanceResponse.postValue(
                                Resource.unAuthorized(response.message(), null)
                            )
                        } else if (response.code() == 412) {
                            // Posts the generic error when the parsed error body carries no message.
                            _attendanceResponse.postValue(Resource.error(errorData?.message ?: "Something went wrong, Please try again.", null))
                        } else {
                            _attendanceResponse.postValue(
                                Resource.error("Something went wrong, Please try again.", null)
                            )
                        }
                    }
                } else {
                    _attendanceResponse.postValue(
                        Resource.networkError("No Internet Connection", null)
                    )
                }
            } catch (e: UnknownHostException) {
                // UnknownHostException usually means the host name could not be resolved; its
                // message is posted as the error text.
                _attendanceResponse.postValue(Resource.error(e.message.toString(), null))
            } catch (e: SocketTimeoutException) {
                _attendanceResponse.postValue(Resource.error(e.message.toString(), null))
            } catch (e: Exception) {
                // The stack trace is printed and observers get the fixed fallback message.
                e.printStackTrace()
                _attendanceResponse.postValue(
                    Resource.error("Something went wrong, Please try again.", null)
                )
            }
        }
    }

}
