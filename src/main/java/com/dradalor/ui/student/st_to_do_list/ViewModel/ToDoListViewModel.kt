package com.dradalor.ui.student.st_to_do_list.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dradalor.data.models.DeleteGoalResponse
import com.dradalor.data.models.DeleteToDoResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.SmartGoalListResponse
import com.dradalor.data.models.TimeTableResponse
import com.dradalor.data.models.ToDoListResponse
import com.dradalor.data.repository.ToDoListRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.Moshi

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.launch

/**
 * The repository does both the network calls and the preference reads. NetworkHelper is asked
 * before every request, so an offline device never reaches the repository.
 */
class ToDoListViewModel(
    private val toDoListRepository: ToDoListRepository,
    private val networkHelper: NetworkHelper
) : ViewModel() {
    /**
     * Each call to getToDoList posts loading and then, in most cases, one final state here. When
     * the repository returns null, only loading is posted.
     */
    private val _toDoListResponse = SingleLiveEvent<Resource<ToDoListResponse>>()
    val toDoListResponse: LiveData<Resource<ToDoListResponse>> get() = _toDoListResponse

    /**
     * Fed only by getSmartGoalList, with the same loading-then-result sequence.
     */
    private val _smartGoalListResponse = SingleLiveEvent<Resource<SmartGoalListResponse>>()
    val smartGoalListResponse: LiveData<Resource<SmartGoalListResponse>> get() = _smartGoalListResponse

    /**
     * Kept apart from the list streams so a deletion result never replaces a loaded list state
     * that observers hold.
     */
    private val _deleteGoalResponse = SingleLiveEvent<Resource<DeleteGoalResponse>>()
    val deleteGoalResponse: LiveData<Resource<DeleteGoalResponse>> get() = _deleteGoalResponse

    private val _deleteToDoResponse = SingleLiveEvent<Resource<DeleteToDoResponse>>()
    val deleteToDoResponse: LiveData<Resource<DeleteToDoResponse>> get() = _deleteToDoResponse

    /**
     * Fed by getTimeTableData, which calls the repository's calendar endpoint.
     */
    private val _calendarResponse = SingleLiveEvent<Resource<TimeTableResponse>>()
    val calendarResponse: LiveData<Resource<TimeTableResponse>> get() = _calendarResponse

    /**
     * A plain MutableLiveData rather than an event stream, so it keeps the last user for observers
     * that attach later.
     */
    private val _user = MutableLiveData<LoginResponse.Data>()
    val user: LiveData<LoginResponse.Data>
        get() = _user

    /**
     * Runs at construction, so the stored user is posted before the UI first observes user.
     */
    init {
        getUserFromPref()
    }

    /**
     * When preferences hold no user, nothing is posted and any earlier value stays in place.
     * postValue delivers on the main thread, so the value is not yet visible when this returns.
     */
    fun getUserFromPref() {
        toDoListRepository.getUserFromPrefs()?.let { _user.postValue(it) }
    }

    /**
     * Only delegates to the repository; _user is not cleared, so observers keep the last user
     * until getUserFromPref runs again.
     */
    fun logout() {
        toDoListRepository.logout()
    }

    /**
     * Maps outcomes as follows: HTTP 200 with body status 200 is success; HTTP 200 with body
     * status 500 and message "X" is error "X"; HTTP 412 with error body {"message":"Y"} is error
     * "Y"; HTTP 401 is unAuthorized; any other HTTP failure is the generic error.
     */
    fun getToDoList() {
        viewModelScope.launch {
            // Loading is posted before the connectivity check, so an offline call still shows
            // loading and then networkError.
            _toDoListResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    // A null response ends the coroutine here, with no result posted after
                    // loading.
                    val response = toDoListRepository.getToDoList() ?: return@launch
                    // isSuccessful only covers the HTTP status (2xx). The body carries its own
                    // status field, which is checked next, so an HTTP success can still end as an
                    // error.
                    if (response.isSuccessful) {
                        // A null body makes status null, which fails this test and leads to the
                        // generic error in the else branch.
                        if (response.body()?.status == 200) {
                            _toDoListResponse.postValue(Resource.success(response.body()))
                        } else {
                            // If the body or its message is null, observers receive the generic
                            // error instead.
                            _toDoListResponse.postValue(response.body()?.message?.let {
                                Resource.error(
                                    it, null
                                )
                            } ?: Resource.error("Something went wrong, Please try again.", null))
                        }
                    } else {
                        // A new Moshi instance and adapter are built for every failed response; no
                        // adapter is shared across calls.
                        val adapter = Moshi.Builder().build().adapter(ToDoListResponse::class.java)
                        // The error body is parsed only when a branch reads it. A missing
                        // body (the !! throws) or one that is not valid JSON for this type is
                        // caught by the final catch.
                        val errorResponse by lazy { adapter.fromJson(response.errorBody()!!.string()) }
                        when (response.code()) {
                            // 401 uses the HTTP reason phrase from response.message(), not the
                            // error body. It is posted as unAuthorized so observers can tell it
                            // apart from ordinary errors.
                            401 -> _toDoListResponse.postValue(
                                Resource.unAuthorized(
                                    response.message(), null
                                )
                            )
                            // Only 412 surfaces the server's message. A null message posts the
                            // generic error, the same as on the success path.
                            412 -> _toDoListResponse.postValue(errorResponse?.message?.let {
                                Resource.error(
                                    it, null
                                )
                            } ?: Resource.error("Something went wrong, Please try again.", null))
                            else -> {
                                // Any other non-2xx code, such as 404 or 500, ignores the error
                                // body and posts the fixed message.
                                _toDoListResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                            }
                        }
                    }
                } catch (e: UnknownHostException) {
                    _toDoListResponse.postValue(Resource.networkError("No Internet Connection", null))
                } catch (e: SocketTimeoutException) {
                    _toDoListResponse.postValue(Resource.networkError("No Internet Connection", null))
                } catch (e: Exception) {
                    e.printStackTrace()
                    _toDoListResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                }
            } else {
                _toDoListResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }

    /**
     * Same path and mapping as getToDoList, for the smart goal list and its own stream.
     */
    fun getSmartGoalList() {
        viewModelScope.launch {
            _smartGoalListResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    // As in getToDoList, a null response leaves only the loading state posted.
                    val response = toDoListRepository.getSmartGoalList() ?: return@launch
                    if (response.isSuccessful) {
                        if (response.body()?.status == 200) {
                            _smartGoalListResponse.postValue(Resource.success(response.body()))
                        } else {
                            _smartGoalListResponse.postValue(response.body()?.message?.let {
                                Resource.error(
                                    it, null
                                )
                            } ?: Resource.error("Something went wrong, Please try again.", null))
                        }
                    } else {
                        // Parsed as SmartGoalListResponse so that the 412 branch can read its
                        // message field.
                        val adapter =
                            Moshi.Builder().build().adapter(SmartGoalListResponse::class.java)
                        val errorResponse by lazy { adapter.fromJson(response.errorBody()!!.string()) }
                        when (response.code()) {
                            401 -> _smartGoalListResponse.postValue(
                                Resource.unAuthorized(
                                    response.message(), null
                                )
                            )
                            412 -> _smartGoalListResponse.postValue(errorResponse?.message?.let {
                                Resource.error(
                                    it, null
                                )
                            } ?: Resource.error("Something went wrong, Please try again.", null))
                            else -> {
                                _smartGoalListResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                            }
                        }
                    }
                } catch (e: UnknownHostException) {
                    _smartGoalListResponse.postValue(Resource.networkError("No Internet Connection", null))
                } catch (e: SocketTimeoutException) {
                    _smartGoalListResponse.postValue(Resource.networkError("No Internet Connection", null))
                } catch (e: Exception) {
                    e.printStackTrace()
                    _smartGoalListResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                }
            } else {
                _smartGoalListResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }

    /**
     * params is passed to the repository unchanged. The response mapping matches getToDoList
     * except for how DNS and timeout failures are reported.
     */
    fun deleteGoal(
        params: Map<String, String>
    ) {
        viewModelScope.launch {
            // Observers should expect loading on every call, including one that ends in the
            // null-response return below.
            _deleteGoalResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    val response = toDoListRepository.deleteGoal(params) ?: return@launch
                    if (response.isSuccessful) {
                        if (response.body()?.status == 200) {
                            _deleteGoalResponse.postValue(Resource.success(response.body()))
                        } else {
                            _deleteGoalResponse.postValue(response.body()?.message?.let {
                                Resource.error(
                                    it, null
                                )
                            } ?: Resource.error("Something went wrong, Please try again.", null))
                        }
                    } else {
                        // The error body of a failed deletion is read as DeleteGoalResponse; only
                        // its message is used, and only for 412.
                        val adapter = Moshi.Builder().build().adapter(DeleteGoalResponse::class.java)
                        val errorResponse by lazy { adapter.fromJson(response.errorBody()!!.string()) }
                        when (response.code()) {
                            401 -> _deleteGoalResponse.postValue(
                                Resource.unAuthorized(
                                    response.message(), null
                                )
                            )
                            412 -> _deleteGoalResponse.postValue(errorResponse?.message?.let {
                                Resource.error(
                                    it, null
                                )
                            } ?: Resource.error("Something went wrong, Please try again.", null))
                            else -> {
                                _deleteGoalResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                            }
                        }
                    }
                } catch (e: UnknownHostException) {
                    _deleteGoalResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _deleteGoalResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    e.printStackTrace()
                    _deleteGoalResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                }
            } else {
                _deleteGoalResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }

    /**
     * Requests timetable data from the repository's calendar call with the given params and posts
     * the result on calendarResponse. The response mapping is the same as getToDoList's.
     */
    fun getTimeTableData(params: Map<String, String>) {
        viewModelScope.launch {
            _calendarResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    // A null response ends the call after loading, with nothing further posted on
                    // calendarResponse.
                    val response = toDoListRepository.getCalendarData(params) ?: return@launch
                    if (response.isSuccessful) {
                        if (response.body()?.status == 200) {
                            _calendarResponse.postValue(Resource.success(response.body()))
                        } else {
                            _calendarResponse.postValue(response.body()?.message?.let {
                                Resource.error(
                                    it, null
                                )
                            } ?: Resource.error("Something went wrong, Please try again.", null))
                        }
                    } else {
                        // On 412, the error body's message field is read through
                        // TimeTableResponse.
                        val adapter = Moshi.Builder().build().adapter(TimeTableResponse::class.java)
                        val errorResponse by lazy { adapter.fromJson(response.errorBody()!!.string()) }
                        when (response.code()) {
                            401 -> _calendarResponse.postValue(
                                Resource.unAuthorized(
                                    response.message(), null
                                )
                            )
                            412 -> _calendarResponse.postValue(errorResponse?.message?.let {
                                Resource.error(
                                    it, null
                                )
                            } ?: Resource.error("Something went wrong, Please try again.", null))
                            else -> {
                                _calendarResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                            }
                        }
                    }
                } catch (e: UnknownHostException) {
                    _calendarResponse.postValue(Resource.networkError("No Internet Connection", null))
                } catch (e: SocketTimeoutException) {
                    _calendarResponse.postValue(Resource.networkError("No Internet Connection", null))
                } catch (e: Exception) {
                    e.printStackTrace()
                    _calendarResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                }
            } else {
                _calendarResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }

    /**
     * Mirrors deleteGoal: params go to the repository unchanged, and results post on
     * deleteToDoResponse.
     */
    fun deleteToDo(
        params: Map<String, String>
    ) {
        viewModelScope.launch {
            _deleteToDoResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    // A null response stops here; only loading has been posted on this stream.
                    val response = toDoListRepository.deleteToDo(params) ?: return@launch
                    if (response.isSuccessful) {
                        if (response.body()?.status == 200) {
                            _deleteToDoResponse.postValue(Resource.success(response.body()))
                        } else {
                            _deleteToDoResponse.postValue(response.body()?.message?.let {
                                Resource.error(
                                    it, null
                                )
                            } ?: Resource.error("Something went wrong, Please try again.", null))
                        }
                    } else {
                        // The error body is parsed as DeleteToDoResponse, and only when the 412
                        // branch reads it.
                        val adapter = Moshi.Builder().build().adapter(DeleteToDoResponse::class.java)
                        val errorResponse by lazy { adapter.fromJson(response.errorBody()!!.string()) }
                        when (response.code()) {
                            401 -> _deleteToDoResponse.postValue(
                                Resource.unAuthorized(
                                    response.message(), null
                                )
                            )
                            412 -> _deleteToDoResponse.postValue(errorResponse?.message?.let {
                                Resource.error(
                                    it, null
                                )
                            } ?: Resource.error("Something went wrong, Please try again.", null))
                            else -> {
                                _deleteToDoResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                            }
                        }
                    }
                } catch (e: UnknownHostException) {
                    _deleteToDoResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _deleteToDoResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    e.printStackTrace()
                    _deleteToDoResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
                }
            } else {
                // Only this no-connectivity path posts networkError for a deletion.
                _deleteToDoResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }
}
