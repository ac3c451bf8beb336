/*
 * Drives the student exam screens by exposing eight request results and the stored user as
 * LiveData. Each request method launches a coroutine in viewModelScope, posts a loading Resource,
 * checks connectivity through NetworkHelper, calls the matching StExamRepository method and then
 * posts success, error, unAuthorized or networkError to that method's own holder. A result counts
 * as success only when the HTTP call succeeds and the body's status field equals 200. A failed
 * HTTP call has its error body parsed with Moshi, and the HTTP code decides which message is
 * shown. The user is read through the repository once at construction and again whenever
 * getUserFromPref is called.
 */
package com.dradalor.ui.student.st_exam.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dradalor.data.models.AddSyllabusResponse
import com.dradalor.data.models.BuySyllabusResponse
import com.dradalor.data.models.DownloadStatusResponse
import com.dradalor.data.models.ExamListResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.StAddExamResponse
import com.dradalor.data.models.SubscribeExamResponse
import com.dradalor.data.models.SyllabusHistoryResponse
import com.dradalor.data.models.SyllabusResponse
import com.dradalor.data.repository.StExamRepository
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

/**
 * Takes its repository and connectivity helper through the constructor. Its only state is the
 * LiveData holders below. Each request writes only to the holder paired with it, so results of
 * different requests never overwrite one another. Two overlapping calls of the same method both
 * post into one holder, in whatever order they finish.
 */
class StExamViewModel(
    private val stExamRepository: StExamRepository,
    private val networkHelper: NetworkHelper
) : ViewModel() {
    /**
     * Each private holder is written only inside this class and exposed through a getter typed as
     * read-only LiveData, so observers can read results but cannot post them. For every call the
     * holder first gets a loading value, then at most one outcome.
     */
    private val _stExamResponse = SingleLiveEvent<Resource<ExamListResponse>>()
    val stExamResponse: LiveData<Resource<ExamListResponse>>
        get() = _stExamResponse
    private val _stSyllabusResponse = SingleLiveEvent<Resource<SyllabusResponse>>()
    val stSyllabusResponse: LiveData<Resource<SyllabusResponse>>
        get() = _stSyllabusResponse
    private val _buySyllabusResponse = SingleLiveEvent<Resource<BuySyllabusResponse>>()
    val buySyllabusResponse: LiveData<Resource<BuySyllabusResponse>>
        get() = _buySyllabusResponse
    private val _stAddExamResponse = SingleLiveEvent<Resource<StAddExamResponse>>()
    val stAddExamResponse: LiveData<Resource<StAddExamResponse>>
        get() = _stAddExamResponse
    /**
     * Receives the outcome of addSyllabus. addExam posts to stAddExamResponse instead, even though
     * both send a syllabus part.
     */
    private val _stUploadSyllabusResponse = SingleLiveEvent<Resource<AddSyllabusResponse>>()
    val stUploadSyllabusResponse: LiveData<Resource<AddSyllabusResponse>>
        get() = _stUploadSyllabusResponse
    private val _downloadStatusResponse = SingleLiveEvent<Resource<DownloadStatusResponse>>()
    val downloadStatusResponse: LiveData<Resource<DownloadStatusResponse>>
        get() = _downloadStatusResponse
    private val _subscribeExamResponse = SingleLiveEvent<Resource<SubscribeExamResponse>>()
    val subscribeExamResponse: LiveData<Resource<SubscribeExamResponse>>
        get() = _subscribeExamResponse
    private val _syllabusHistoryResponse = SingleLiveEvent<Resource<SyllabusHistoryResponse>>()
    val syllabusHistoryResponse: LiveData<Resource<SyllabusHistoryResponse>>
        get() = _syllabusHistoryResponse

    /**
     * Holds the logged-in user's data. It starts unset and is written only when the repository
     * returns a non-null user, so a null value here means nothing has been loaded yet.
     */
    private val _user: MutableLiveData<LoginResponse.Data?> = MutableLiveData()
    val user: LiveData<LoginResponse.Data?>
        get() = _user

    /**
     * Runs during construction, so observers of user get the stored user without any explicit
     * call. Because postValue is used, the value is delivered on a later main-thread pass, not
     * while the constructor runs.
     */
    init {
        getUserFromPref()
    }

    /**
     * Reads the stored user through the repository and posts it only when present. A null result
     * keeps whatever user was posted before, so this call can fill or replace the user but never
     * clears it.
     */
    fun getUserFromPref() {
        val user = stExamRepository.getUserFromPrefs()
        if (user != null) {
            _user.postValue(user)
        }
    }

    /**
     * Delegates entirely to the repository and leaves _user untouched, so observers of user keep
     * the last posted value until something replaces it.
     */
    fun logout() {
        stExamRepository.logout()
    }

    /**
     * Fetches the exam list and reports each stage through stExamResponse. Only the up-front
     * connectivity check yields networkError here. Host lookup failures and timeouts become plain
     * errors carrying the exception text, unlike addExam and addSyllabus.
     */
    fun getExamList() {
        viewModelScope.launch {
            // Posted before the connectivity check, so the screen shows progress even when the
            // call ends at once without a network.
            _stExamResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    // A null response ends the coroutine with nothing posted after loading, so for
                    // this call loading remains the last value observers see.
                    val response = stExamRepository.getExamList() ?: return@launch
                    if (response.isSuccessful) {
                        // HTTP success alone is not enough: the body's own status field must equal
                        // 200. For example, HTTP 200 with a body status of 400 and a message posts
                        // an error with that message. A null body also fails this check and falls
                        // back to the generic text.
                        if (response.body()?.status == 200) {
                            _stExamResponse.postValue(Resource.success(response.body()))
                        } else {
                            _stExamResponse.postValue(
                                Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null)
                            )
                        }
                    } else {
                        // The error body is parsed before the code is checked. A missing or
                        // unparsable body yields a null error, so 401 and 412 are still
                        // handled below.
                        val moshi: Moshi = Moshi.Builder().build()
                        val adapter: JsonAdapter<ExamListResponse> =
                            moshi.adapter(ExamListResponse::class.java)
                        // Any failure while reading the error stream or decoding its JSON is
                        // swallowed here and becomes a null error instead of reaching the outer
                        // catch.
                        val error: ExamListResponse? = try { response.errorBody()?.string()?.let { adapter.fromJson(it) } } catch (e: Exception) { null }
                        // For 401 the observer gets the HTTP status line text from
                        // response.message(), not the parsed body. In this method the parsed error
                        // is used only by the 412 branch.
                        if (response.code() == 401) {
                            _stExamResponse.postValue(
                                Resource.unAuthorized(response.message(), null)
                            )
                        } else if (response.code() == 412) {
                            // A 412 carries the server's message in the error body. When parsing
                            // gave null or the message field is null, the generic text is posted
                            // instead.
                            _stExamResponse.postValue(
                                Resource.error(error?.message ?: "Something went wrong, Please try again.", null)
                            )
                        } else {
                            // Any other failing code, such as 404 or 500, posts the generic text
                            // and ignores whatever the error body held.
                            _stExamResponse.postValue(
                                Resource.error(
                                    "Something went wrong, Please try again.", null
                                )
                            )
                        }
                    }
                } catch (ulEx: UnknownHostException) {
                    // A host lookup failure is posted as an ordinary error, not networkError, so
                    // the screen treats it like a server error. The text shown is the exception
                    // message.
                    _stExamResponse.postValue(Resource.error(ulEx.message.toString(), null))
                } catch (scEx: SocketTimeoutException) {
                    _stExamResponse.postValue(Resource.error(scEx.message.toString(), null))
                } catch (ex: Exception) {
                    // Catches anything else thrown by the repository call or by the adapter
                    // lookup, which sits outside the inner try. It prints the trace and posts the
                    // generic text, so every thrown exception still ends the loading state.
                    ex.printStackTrace()
                    _stExamResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.", null
                        )
                    )
                }
            } else {
                // Without connectivity the repository is never called and no request is attempted.
                _stExamResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }

    /**
     * Uploads a new exam as a multipart request: params supplies the named text parts and
     * syllabusPart the file part, and both go to the repository unchanged. Here a null
     * syllabusPart is passed through as is; addSyllabus does not accept one.
     */
    fun addExam(params: Map<String, RequestBody>, syllabusPart: MultipartBody.Part?) {
        viewModelScope.launch {
            _stAddExamResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    // As in getExamList, a null response leaves loading as the final posted value
                    // for this call.
                    val response = stExamRepository.addExam(params, syllabusPart) ?: return@launch
                    if (response.isSuccessful) {
                        if (response.body()?.status == 200) {
                            _stAddExamResponse.postValue(Resource.success(response.body()))
                        } else {
                            _stAddExamResponse.postValue(
                                Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null)
                            )
                        }
                    } else {
                        val moshi: Moshi = Moshi.Builder().build()
                        val adapter: JsonAdapter<StAddExamResponse> =
                            moshi.adapter(StAddExamResponse::class.java)
                        val error: StAddExamResponse? =
                            try { response.errorBody()?.string()?.let { adapter.fromJson(it) } } catch (e: Exception) { null }
                        // The 401 message here is taken from the parsed error body, falling back to
                        // the status line.
                        if (response.code() == 401) {
                            _stAddExamResponse.postValue(
                                Resource.unAuthorized(error?.message ?: response.message(), null)
                            )
                        } else if (response.code() == 412) {
                            // A 412 uses the parsed body message and falls back to the generic
                            // text when that message is missing.
                            _stAddExamResponse.postValue(
                                Resource.error(error?.message ?: "Something went wrong, Please try again.", null)
                            )
                        } else {
                            _stAddExamResponse.postValue(
                                Resource.error(
                                    "Something went wrong, Please try again.", null
                                )
                            )
                        }
                    }
                } catch (ulEx: UnknownHostException) {
                    // Host lookup failures and timeouts are both posted as networkError with fixed
                    // text, so the screen handles them the same way as a missing connection.
                    _stAddExamResponse.postValue(
                        Resource.networkError(
                            "No Internet Connection", null
                        )
                    )
                } catch (scEx: SocketTimeoutException) {
                    _stAddExamResponse.postValue(
                        Resource.networkError(
                            "No Internet Connection", null
                        )
                    )
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    _stAddExamResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.", null
                        )
                    )
                }
            } else {
                _stAddExamResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }

    /**
     * Uploads a syllabus file on its own and posts the outcome to stUploadSyllabusResponse. The
     * part must be non-null: the !! sits inside the try, so a null part throws before any request
     * is made and the last catch posts it as the generic error.
     */
    fun addSyllabus(syllabusPart: MultipartBody.Part?) {
        viewModelScope.launch {
            _stUploadSyllabusResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    val response = stExamRepository.addSyllabus(syllabusPart!!) ?: return@launch
                    if (response.isSuccessful) {
                        if (response.body()?.status == 200) {
                            _stUploadSyllabusResponse.postValue(Resource.success(response.body()))
                        } else {
                            _stUploadSyllabusResponse.postValue(
                                Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null)
                            )
                        }
                    } else {
                        val moshi: Moshi = Moshi.Builder().build()
                        val adapter: JsonAdapter<AddSyllabusResponse> =
                            moshi.adapter(AddSyllabusResponse::class.java)
                        val error: AddSyllabusResponse? =
                            try { response.errorBody()?.string()?.let { adapter.fromJson(it) } } catch (e: Exception) { null }
                        // Like addExam, a 401 prefers the message from the parsed body and falls
                        // back to the status line text when parsing gave null.
                        if (response.code() == 401) {
                            _stUploadSyllabusResponse.postValue(
                                Resource.unAuthorized(error?.message ?: response.message(), null)
                            )
                        } else if (response.code() == 412) {
                            _stUploadSyllabusResponse.postValue(
                                Resource.error(error?.message ?: "Something went wrong, Please try again.", null)
                            )
                        } else {
                            _stUploadSyllabusResponse.postValue(
                                Resource.error(
                                    "Something went wrong, Please try again.", null
                                )
                            )
                        }
                    }
                } catch (ulEx: UnknownHostException) {
                    // Host lookup failures and timeouts map to networkError here, matching addExam
                    // rather than the list-fetching methods.
                    _stUploadSyllabusResponse.postValue(
                        Resource.networkError(
                            "No Internet Connection", null
                        )
                    )
                } catch (scEx: SocketTimeoutException) {
                    _stUploadSyllabusResponse.postValue(
                        Resource.networkError(
                            "No Internet Connection", null
                        )
                    )
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    _stUploadSyllabusResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.", null
                        )
                    )
                }
            } else {
                _stUploadSyllabusResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }

    /**
     * Fetches the syllabus list. Its branches mirror getExamList: a 401 reports the status line, a
     * 412 reports the parsed message, and lookup or timeout failures are posted as errors carrying
     * the exception text.
     */
    fun getSyllabus() {
        viewModelScope.launch {
            _stSyllabusResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    // A null response stops the coroutine, so no outcome follows the loading value
                    // already posted.
                    val response = stExamRepository.getSyallabusList() ?: return@launch
                    if (response.isSuccessful) {
                        if (response.body()?.status == 200) {
                            _stSyllabusResponse.postValue(Resource.success(response.body()))
                        } else {
                            _stSyllabusResponse.postValue(
                                Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null)
                            )
                        }
                    } else {
                        val moshi: Moshi = Moshi.Builder().build()
                        val adapter: JsonAdapter<SyllabusResponse> =
                            moshi.adapter(SyllabusResponse::class.java)
                        val error: SyllabusResponse? = try { response.errorBody()?.string()?.let { adapter.fromJson(it) } } catch (e: Exception) { null }
                        if (response.code() == 401) {
                            _stSyllabusResponse.postValue(
                                Resource.unAuthorized(response.message(), null)
                            )
                        } else if (response.code() == 412) {
                            _stSyllabusResponse.postValue(
                                Resource.error(error?.message ?: "Something went wrong, Please try again.", null)
                            )
                        } else {
                            _stSyllabusResponse.postValue(
                                Resource.error(
                                    "Something went wrong, Please try again.", null
                                )
                            )
                        }
                    }
                } catch (ulEx: UnknownHostException) {
                    _stSyllabusResponse.postValue(Resource.error(ulEx.message.toString(), null))
                } catch (scEx: SocketTimeoutException) {
                    _stSyllabusResponse.postValue(Resource.error(scEx.message.toString(), null))
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    _stSyllabusResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.", null
                        )
                    )
                }
            } else {
                _stSyllabusResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }

    /**
     * Sends a purchase request with params as plain string fields and reports through
     * buySyllabusResponse. The status, HTTP code and exception handling follow getSyllabus
     * exactly.
     */
    fun buySyllabus(params: Map<String, String>) {
        viewModelScope.launch {
            _buySyllabusResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    val response = stExamRepository.buySyllabus(params) ?: return@launch
                    if (response.isSuccessful) {
                        // A purchase counts as done only when the body status is 200. An HTTP
                        // success with any other status posts the body's message, or the generic
                        // text when that message is missing.
                        if (response.body()?.status == 200) {
                            _buySyllabusResponse.postValue(Resource.success(response.body()))
                        } else {
                            _buySyllabusResponse.postValue(
                                Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null)
                            )
                        }
                    } else {
                        val moshi: Moshi = Moshi.Builder().build()
                        val adapter: JsonAdapter<BuySyllabusResponse> =
                            moshi.adapter(BuySyllabusResponse::class.java)
                        val error: BuySyllabusResponse? =
                            try { response.errorBody()?.string()?.let { adapter.fromJson(it) } } catch (e: Exception) { null }
                        // A 401 reports response.message(); the parsed body is read but only used
                        // by the 412 branch below.
                        if (response.code() == 401) {
                            _buySyllabusResponse.postValue(
                                Resource.unAuthorized(response.message(), null)
                            )
                        } else if (response.code() == 412) {
                            _buySyllabusResponse.postValue(
                                Resource.error(error?.message ?: "Something went wrong, Please try again.", null)
                            )
                        } else {
                            _buySyllabusResponse.postValue(
                                Resource.error(
                                    "Something went wrong, Please try again.", null
                                )
                            )
                        }
                    }
                } catch (ulEx: UnknownHostException) {
                    _buySyllabusResponse.postValue(Resource.error(ulEx.message.toString(), null))
                } catch (scEx: SocketTimeoutException) {
                    _buySyllabusResponse.postValue(Resource.error(scEx.message.toString(), null))
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    _buySyllabusResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.", null
                        )
                    )
                }
            } else {
                _buySyllabusResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }

    /**
     * Sends a download status update with string params and posts the outcome to
     * downloadStatusResponse, using the same branches as getExamList.
     */
    fun downloadStatus(params: Map<String, String>) {
        viewModelScope.launch {
            _downloadStatusResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    // A null response leaves loading as the last posted value for this call.
                    val response = stExamRepository.downloadStatus(params) ?: return@launch
                    if (response.isSuccessful) {
                        if (response.body()?.status == 200) {
                            _downloadStatusResponse.postValue(Resource.success(response.body()))
                        } else {
                            _downloadStatusResponse.postValue(
                                Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null)
                            )
                        }
                    } else {
                        val moshi: Moshi = Moshi.Builder().build()
                        val adapter: JsonAdapter<DownloadStatusResponse> =
                            moshi.adapter(DownloadStatusResponse::class.java)
                        val error: DownloadStatusResponse? =
                            try { response.errorBody()?.string()?.let { adapter.fromJson(it) } } catch (e: Exception) { null }
                        if (response.code() == 401) {
                            _downloadStatusResponse.postValue(
                                Resource.unAuthorized(response.message(), null)
                            )
                        } else if (response.code() == 412) {
                            _downloadStatusResponse.postValue(
                                Resource.error(error?.message ?: "Something went wrong, Please try again.", null)
                            )
                        } else {
                            _downloadStatusResponse.postValue(
                                Resource.error(
                                    "Something went wrong, Please try again.", null
                                )
                            )
                        }
                    }
                } catch (ulEx: UnknownHostException) {
                    // Lookup failures become a plain error with the exception text rather than
                    // networkError, so only the connectivity check below produces networkError.
                    _downloadStatusResponse.postValue(Resource.error(ulEx.message.toString(), null))
                } catch (scEx: SocketTimeoutException) {
                    _downloadStatusResponse.postValue(Resource.error(scEx.message.toString(), null))
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    _downloadStatusResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.", null
                        )
                    )
                }
            } else {
                _downloadStatusResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }

    /**
     * Subscribes to an exam with string params and posts to subscribeExamResponse. A 401 carries
     * the status line text, a 412 the parsed body message, and any other failing code the generic
     * text.
     */
    fun subscribeExam(params: Map<String, String>) {
        viewModelScope.launch {
            _subscribeExamResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    val response = stExamRepository.subscribeExam(params) ?: return@launch
                    if (response.isSuccessful) {
                        // Success needs both HTTP success and a body status of 200; a null body
                        // falls through to the generic error.
                        if (response.body()?.status == 200) {
                            _subscribeExamResponse.postValue(Resource.success(response.body()))
                        } else {
                            _subscribeExamResponse.postValue(
                                Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null)
                            )
                        }
                    } else {
                        val moshi: Moshi = Moshi.Builder().build()
                        val adapter: JsonAdapter<SubscribeExamResponse> =
                            moshi.adapter(SubscribeExamResponse::class.java)
                        val error: SubscribeExamResponse? =
                            try { response.errorBody()?.string()?.let { adapter.fromJson(it) } } catch (e: Exception) { null }
                        if (response.code() == 401) {
                            _subscribeExamResponse.postValue(
                                Resource.unAuthorized(response.message(), null)
                            )
                        } else if (response.code() == 412) {
                            _subscribeExamResponse.postValue(
                                Resource.error(error?.message ?: "Something went wrong, Please try again.", null)
                            )
                        } else {
                            _subscribeExamResponse.postValue(
                                Resource.error(
                                    "Something went wrong, Please try again.", null
                                )
                            )
                        }
                    }
                } catch (ulEx: UnknownHostException) {
                    _subscribeExamResponse.postValue(Resource.error(ulEx.message.toString(), null))
                } catch (scEx: SocketTimeoutException) {
                    _subscribeExamResponse.postValue(Resource.error(scEx.message.toString(), null))
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    _subscribeExamResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.", null
                        )
                    )
                }
            } else {
                _subscribeExamResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }

    /**
     * Fetches the syllabus history with no arguments. Like the other list fetches, lookup failures
     * and timeouts come through as errors carrying the exception text, not networkError.
     */
    fun getSyllabusHistory() {
        viewModelScope.launch {
            _syllabusHistoryResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()) {
                try {
                    val response = stExamRepository.getSyllabusHistory() ?: return@launch
                    if (response.isSuccessful) {
                        if (response.body()?.status == 200) {
                            _syllabusHistoryResponse.postValue(Resource.success(response.body()))
                        } else {
                            _syllabusHistoryResponse.postValue(
                                Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null)
                            )
                        }
                    } else {
                        val moshi: Moshi = Moshi.Builder().build()
                        val adapter: JsonAdapter<SyllabusHistoryResponse> =
                            moshi.adapter(SyllabusHistoryResponse::class.java)
                        val error: SyllabusHistoryResponse? =
                            try { response.errorBody()?.string()?.let { adapter.fromJson(it) } } catch (e: Exception) { null }
                        // A 401 reports the status line text through unAuthorized, so observers
                        // can tell it apart from other failures.
                        if (response.code() == 401) {
                            _syllabusHistoryResponse.postValue(
                                Resource.unAuthorized(response.message(), null)
                            )
                        } else if (response.code() == 412) {
                            _syllabusHistoryResponse.postValue(
                                Resource.error(error?.message ?: "Something went wrong, Please try again.", null)
                            )
                        } else {
                            _syllabusHistoryResponse.postValue(
                                Resource.error(
                                    "Something went wrong, Please try again.", null
                                )
                            )
                        }
                    }
                } catch (ulEx: UnknownHostException) {
                    _syllabusHistoryResponse.postValue(Resource.error(ulEx.message.toString(), null))
                } catch (scEx: SocketTimeoutException) {
                    _syllabusHistoryResponse.postValue(Resource.error(scEx.message.toString(), null))
                } catch (ex: Exception) {
                    // Prints the trace and posts the generic text for any other exception, so this
                    // call never leaves loading as its final state unless the repository returned
                    // null.
                    ex.printStackTrace()
                    _syllabusHistoryResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.", null
                        )
                    )
                }
            } else {
                // Offline, networkError is posted and the repository is not called.
                _syllabusHistoryResponse.postValue(Resource.networkError("No Internet Connection", null))
            }
        }
    }

}
