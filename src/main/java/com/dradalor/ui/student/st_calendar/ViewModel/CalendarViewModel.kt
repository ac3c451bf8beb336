/*
 * Loads timetable data and a PDF download result through CalendarRepository and publishes each
 * outcome as a Resource on its own SingleLiveEvent, while also exposing the user read from
 * preferences. getTimeTableData and downloadPdf run the same sequence in viewModelScope: post
 * loading, check connectivity, call the repository, then map the Response to success, the server's
 * message, unAuthorized or a generic error. A 2xx response counts as success only when the body's
 * status is 200. DNS failures and timeouts post their exception message; any other exception posts
 * the generic message.
 */
package com.dradalor.ui.student.st_calendar.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalor.data.models.DownloadPdfResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.TimeTableResponse
import com.dradalor.data.repository.CalendarRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.Moshi
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.launch

class CalendarViewModel(
    private val calendarRepository: CalendarRepository,
    private val networkHelper: NetworkHelper
) : ViewModel() {
    
    /**
     * Both results are private and exposed below only as LiveData, so observers can read them but
     * not post to them.
     */
    private val _calendarResponse = SingleLiveEvent<Resource<TimeTableResponse>>()
    private val _downloadPdfResponse = SingleLiveEvent<Resource<DownloadPdfResponse>>()
    
    val calendarResponse: LiveData<Resource<TimeTableResponse>>
        get() = _calendarResponse
    val downloadPdfResponse: LiveData<Resource<DownloadPdfResponse>>
        get() = _downloadPdfResponse
    
    
    /**
     * Stays null until the repository returns a stored user; a null from getUserFromPrefs posts
     * nothing, so the previous value remains.
     */
    private val _user = MutableLiveData<LoginResponse.Data?>()
    val user: LiveData<LoginResponse.Data?>
        get() = _user
    
    /**
     * Loading the stored user at construction means observers of user receive it without calling
     * getUserFromPref themselves.
     */
    init {
        getUserFromPref()
    }
    
    fun getUserFromPref() {
        calendarRepository.getUserFromPrefs()?.let {
            _user.postValue(it)
        }
    }
    
    fun logout() {
        calendarRepository.logout()
    }
    
    /**
     * Results arrive only through calendarResponse; params go to the repository unchanged.
     */
    fun getTimeTableData(
        params: Map<String, String>
    ) {
        viewModelScope.launch {
            // Loading is posted before the connectivity check, so even an offline call first emits
            // loading and then networkError.
            _calendarResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    // The call sits inside try, so network exceptions it throws reach the catches
                    // below.
                    val result = calendarRepository.getCalendarData(
                        params
                    ) ?: return@launch
                    if (result.isSuccessful) {
                        // An HTTP success is not enough: the body's status field must also be 200.
                        // Otherwise the body's message becomes the error. A null body or message
                        // posts the generic message.
                        if (result.body()?.status == 200) {
                            // Success carries the whole body, so observers read the timetable from
                            // it.
                            _calendarResponse.postValue(Resource.success(result.body()))
                        } else {
                            _calendarResponse.postValue(
                                result.body()?.message?.let { it ->
                                    Resource.error(
                                        it,
                                        null
                                    )
                                } ?: Resource.error("Something went wrong, Please try again.", null)
                            )
                        }
                        
                    } else {
                        // The error body is parsed into the same response type when it is first
                        // read, so a 412 can surface the server's message. A missing error body
                        // or invalid JSON throws then and lands in the generic catch below.
                        val moshi = Moshi.Builder().build()
                        val jsonAdapter =
                            moshi.adapter<TimeTableResponse>(TimeTableResponse::class.java)
                        val errorResponse by lazy { jsonAdapter.fromJson(result.errorBody()!!.string()) }
                        // For 401 the HTTP status message is used and errorResponse is never
                        // evaluated, so the error body is not read; the state is unAuthorized
                        // rather than error.
                        if (result.code() == 401) {
                            _calendarResponse.postValue(
                                Resource.unAuthorized(
                                    result.message(),
                                    null
                                )
                            )
                        } else if (result.code() == 412) {
                            // A null parsed body or message posts the generic message here.
                            _calendarResponse.postValue(
                                errorResponse?.message?.let {
                                    Resource.error(
                                        it,
                                        null
                                    )
                                } ?: Resource.error("Something went wrong, Please try again.", null)
                            )
                            
                        } else {
                            // Any other failing code, for example 500, posts the generic message
                            // without parsing the error body.
                            _calendarResponse.postValue(
                                Resource.error(
                                    "Something went wrong, Please try again.",
                                    null
                                )
                            )
                        }
                    }
                } catch (ex: UnknownHostException) {
                    // Kotlin's toString on a null String? yields the text null, so an exception
                    // without a message posts that word as the error.
                    var errorMsg: String? = null
                    if (ex.message != null) {
                        errorMsg = ex.message.toString()
                    }
                    _calendarResponse.postValue(Resource.error(errorMsg.toString(), null))
                } catch (e: SocketTimeoutException) {
                    // Same handling as the DNS failure above, here for a request that timed out.
                    var errorMsg: String? = null
                    if (e.message != null) {
                        errorMsg = e.message.toString()
                    }
                    _calendarResponse.postValue(Resource.error(errorMsg.toString(), null))
                } catch (e: Exception) {
                    // Reached only by exceptions not matched above, including a missing or
                    // unparseable 412 error body; the catch order keeps DNS failures and timeouts
                    // on their own messages.
                    e.printStackTrace()
                    _calendarResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.",
                            null
                        )
                    )
                }
            } else {
                // No repository call is made when offline; this is the only place networkError is
                // posted for the timetable.
                _calendarResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }
    
    
    /**
     * Mirrors getTimeTableData step for step, but with DownloadPdfResponse and posting to
     * downloadPdfResponse, so the two requests never share a result stream.
     */
    fun downloadPdf(
        params: Map<String, String>
    ) {
        viewModelScope.launch {
            // As for the timetable, loading comes first, even when offline.
            _downloadPdfResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    val result = calendarRepository.downloadPdf(
                        params
                    ) ?: return@launch
                    if (result.isSuccessful) {
                        // HTTP success still needs status 200 in the body; otherwise the body's
                        // message, or the generic one, becomes the error.
                        if (result.body()?.status == 200) {
                            _downloadPdfResponse.postValue(Resource.success(result.body()))
                        } else {
                            _downloadPdfResponse.postValue(
                                result.body()?.message?.let { it ->
                                    Resource.error(
                                        it,
                                        null
                                    )
                                } ?: Resource.error("Something went wrong, Please try again.", null)
                            )
                        }
                        
                    } else {
                        val moshi = Moshi.Builder().build()
                        val jsonAdapter =
                            moshi.adapter<DownloadPdfResponse>(DownloadPdfResponse::class.java)
                        // Parsed lazily as in the timetable path, so only a 412 reads the error
                        // body, and a missing or invalid one throws into the generic catch.
                        val errorResponse by lazy { jsonAdapter.fromJson(result.errorBody()!!.string()) }
                        // 401 maps to unAuthorized with the HTTP status message, not a message
                        // from the body.
                        if (result.code() == 401) {
                            _downloadPdfResponse.postValue(
                                Resource.unAuthorized(
                                    result.message(),
                                    null
                                )
                            )
                        } else if (result.code() == 412) {
                            _downloadPdfResponse.postValue(
                                errorResponse?.message?.let {
                                    Resource.error(
                                        it,
                                        null
                                    )
                                } ?: Resource.error("Something went wrong, Please try again.", null)
                            )
                            
                        } else {
                            // Other failing codes such as 500 post the generic message.
                            _downloadPdfResponse.postValue(
                                Resource.error(
                                    "Something went wrong, Please try again.",
                                    null
                                )
                            )
                        }
                    }
                } catch (ex: UnknownHostException) {
                    // A null exception message becomes the text null here, as in getTimeTableData.
                    var errorMsg: String? = null
                    if (ex.message != null) {
                        errorMsg = ex.message.toString()
                    }
                    _downloadPdfResponse.postValue(Resource.error(errorMsg.toString(), null))
                } catch (e: SocketTimeoutException) {
                    var errorMsg: String? = null
                    if (e.message != null) {
                        errorMsg = e.message.toString()
                    }
                    _downloadPdfResponse.postValue(Resource.error(errorMsg.toString(), null))
                } catch (e: Exception) {
                    // Catches everything the two specific catches above did not, after printing
                    // the stack trace.
                    e.printStackTrace()
                    _downloadPdfResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.",
                            null
                        )
                    )
                }
            } else {
                // Offline calls skip the repository and end with networkError after the loading
                // state.
                _downloadPdfResponse.postValue(
                    Resource.networkError(
                        "No Internet Connection",
                        null
                    )
                )
            }
        }
    }
    
}
