/*
 * Loads event details for the student screen and publishes each stage of the request as a
 * Resource, and also exposes the signed-in user read from stored preferences. Creating the view
 * model reads the stored user once. Each getTimeTableData call runs in viewModelScope: it posts
 * loading, checks connectivity, calls the repository, and maps the HTTP outcome and body status to
 * success, error, unAuthorized or networkError. Observers of calendarResponse therefore see
 * loading followed by at most one outcome per call.
 */
package com.dradalor.ui.student.st_event_details.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalor.data.models.EventDetailResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.TimeTableResponse
import com.dradalor.data.repository.EventDetailRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.Moshi
import kotlinx.coroutines.launch
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class EventViewModel(
    private val calendarRepository: EventDetailRepository,
    private val networkHelper: NetworkHelper
) : ViewModel() {

    /**
     * Written only by getTimeTableData; a null repository result leaves loading as the last value
     * posted.
     */
    private val _calendarResponse: SingleLiveEvent<Resource<EventDetailResponse>> = SingleLiveEvent()
    val calendarResponse: LiveData<Resource<EventDetailResponse>> = _calendarResponse

    private val _user = MutableLiveData<LoginResponse.Data?>()
    val user: LiveData<LoginResponse.Data?> = _user

    /**
     * Runs at construction so user is filled before the screen observes it.
     */
    init {
        getUserFromPref()
    }

    /**
     * A missing stored user posts nothing, so any earlier value stays.
     */
    fun getUserFromPref() {
        val user = calendarRepository.getUserFromPrefs()
        if (user != null) {
            _user.postValue(user)
        }
    }

    fun logout() {
        calendarRepository.logout()
    }



    /**
     * params goes to the repository unchanged.
     */
    fun getTimeTableData(params: Map<String, String>) {
        viewModelScope.launch {
            _calendarResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    // A null response ends the coroutine without posting an outcome.
                    val response = calendarRepository.getEventDetail(params) ?: return@launch

                    if (response.isSuccessful) {
                        // An HTTP success whose body status is not 200 is an error; with no body
                        // or message, the generic message is posted.
                        if (response.body()?.status != 200) {
                            _calendarResponse.postValue(
                                response.body()?.message?.let {
                                    Resource.error(
                                        it, null)
                                } ?: Resource.error("Something went wrong, Please try again.", null)
                            )
                        } else {
                            _calendarResponse.postValue(
                                Resource.success(response.body())
                            )
                        }
                    }else {
                        // The error body is parsed as a TimeTableResponse, and only its message
                        // field is read.
                        val type = TimeTableResponse::class.java
                        val adapter = Moshi.Builder().build().adapter(type)
                        // Parsed only when the 412 branch reads it, so an unreadable or missing
                        // error body lands in the generic catch only for a 412.
                        val message by lazy { adapter.fromJson(response.errorBody()!!.string()) }

                        // 401 reports the HTTP reason phrase, not the body message.
                        if (response.code() == 401) {
                            _calendarResponse.postValue(Resource.unAuthorized(response.message(), null))
                        } else if (response.code() == 412) {
                            _calendarResponse.postValue(
                                message?.message?.let {
                                    Resource.error(
                                        it, null)
                                } ?: Resource.error("Something went wrong, Please try again.", null)
                            )
                        } else {
                            _calendarResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                        }
                    }
                }
                catch (e: UnknownHostException) {
                    // A null exception message becomes the text "null" through toString.
                    _calendarResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _calendarResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    // Also catches failures from parsing the 412 error body.
                    e.printStackTrace()
                    _calendarResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                }
            } else {
                // Without connectivity the repository is never called.
                _calendarResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }

}
