/*
 * Drives the student classroom screens by running six server calls through ClassroomRepository and
 * turning each reply into a Resource state that the UI observes. Each call method launches a
 * coroutine in viewModelScope and posts loading. It then checks connectivity through NetworkHelper
 * and posts one outcome: success, error, unAuthorized or networkError. Every call has its own
 * private event holder exposed as read-only LiveData, so calls of different kinds never overwrite
 * each other's state, while repeated calls of one kind share a holder and the later post is the
 * latest value. The logged-in user is read from preferences at construction and can be reloaded
 * with getUserFromPref.
 */
package com.dradalor.ui.student.st_classroom.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalor.data.models.ClassInfoResponse
import com.dradalor.data.models.ClassListResponse
import com.dradalor.data.models.EnterClassResponse
import com.dradalor.data.models.ExitClassResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.TokenResponse
import com.dradalor.data.models.TutorExamMarksResponse
import com.dradalor.data.repository.ClassroomRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.Moshi
import kotlinx.coroutines.launch
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Both dependencies arrive through the constructor and there is no no-argument constructor, so the
 * ViewModel has to be created through a factory or injector that supplies them.
 */
class ClassroomViewModel(
    private val classRoomRepository: ClassroomRepository,
    private val networkHelper:NetworkHelper
):ViewModel(){

    /**
     * Each public getter returns its private holder typed as LiveData, so screens can observe but
     * only this class can post; the other response streams below follow the same pattern.
     */
    val tokenResponse: LiveData<Resource<TokenResponse>> get() = _tokenResponse
    private val _tokenResponse: SingleLiveEvent<Resource<TokenResponse>> = SingleLiveEvent()

    val enterClassResponse: LiveData<Resource<EnterClassResponse>> get() = _enterClassResponse
    private val _enterClassResponse: SingleLiveEvent<Resource<EnterClassResponse>> = SingleLiveEvent()

    val studentClassListResponse: LiveData<Resource<ClassListResponse>> get() = _studentClassListResponse
    private val _studentClassListResponse: SingleLiveEvent<Resource<ClassListResponse>> = SingleLiveEvent()

    val classInfoResponse: LiveData<Resource<ClassInfoResponse>> get() = _classInfoResponse
    private val _classInfoResponse: SingleLiveEvent<Resource<ClassInfoResponse>> = SingleLiveEvent()

    val exitClassResponse: LiveData<Resource<ExitClassResponse>>
        get() = _exitClassResponse
    private val _exitClassResponse= SingleLiveEvent<Resource<ExitClassResponse>>()

    val examMarkResponse: LiveData<Resource<TutorExamMarksResponse>>
        get() = _examMarkResponse
    private val _examMarkResponse= SingleLiveEvent<Resource<TutorExamMarksResponse>>()

    /**
     * The user is kept in a plain MutableLiveData, which holds its latest value, so an observer
     * attached later still receives the last loaded user.
     */
    val user: LiveData<LoginResponse.Data>
        get() = _user
    private val _user = MutableLiveData<LoginResponse.Data>()
    /**
     * Queues the stored user as soon as the ViewModel is built, so screens need not call
     * getUserFromPref themselves on first load.
     */
    init {
        getUserFromPref()
    }

    /**
     * When the repository returns null nothing is posted, so user keeps its previous value or
     * stays unset on first load. postValue hands the value to the main thread, so it appears only
     * after that queued task runs, even when called from the main thread.
     */
    fun getUserFromPref(){
        classRoomRepository.getUserFromPrefs()?.let {
            _user.postValue(it)
        }
    }

    /**
     * Only delegates to the repository; _user is not cleared here, so observers of user keep the
     * last value they received.
     */
    fun logout(){
        classRoomRepository.logout()
    }

    /**
     * Takes no parameters, unlike the other five calls. Flow shared by all six: post loading, post
     * networkError without touching the server when offline, otherwise await the repository reply
     * and map it to one state.
     */
    fun getToken(){
        viewModelScope.launch {
            // Posted before the connectivity check so the UI can show progress at once. postValue
            // keeps only the latest pending value, so a fast reply can replace loading before any
            // observer sees it.
            _tokenResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()){
                try {
                    // The !! turns a null reply from the repository into a NullPointerException,
                    // which the last catch maps to the generic error text.
                    val apiResult = classRoomRepository.getToken()!!

                    // isSuccessful covers HTTP 2xx, and the body then carries its own status
                    // field; only status 200 counts as success. Example: HTTP 200 with body status
                    // 404 and message "Not found" posts error "Not found".
                    if (apiResult.isSuccessful){
                        if (apiResult.body()?.status == 200) {
                            _tokenResponse.postValue(Resource.success(apiResult.body()))
                        } else {
                            // If the body or its message is null, the generic message is posted.
                            _tokenResponse.postValue(Resource.error(apiResult.body()?.message ?: "Something went wrong, Please try again.",null))
                        }
                    }else{
                        // The error body is parsed only when the 412 branch reads it, so 401 never
                        // reads it. A missing error body, or JSON that does not fit
                        // TokenResponse, throws. Then a 412 reaches the generic catch
                        // instead of its own branch.
                        val errorModel by lazy { Moshi.Builder().build()
                            .adapter(TokenResponse::class.java)
                            .fromJson(apiResult.errorBody()!!.string()) }
                        when {
                            // Each of the six methods repeats this when block, so a change to how
                            // status codes map to states has to be made in all six.
                            apiResult.code() == 401 -> {
                                // message() is the HTTP status text of the reply, not a message
                                // from the JSON body, so the text shown for 401 comes from the
                                // HTTP layer.
                                _tokenResponse.postValue(Resource.unAuthorized(apiResult.message(),null))
                            }
                            apiResult.code() == 412 -> {
                                // Only 412 passes on the server's message. A null message posts
                                // the generic message.
                                _tokenResponse.postValue(Resource.error(errorModel?.message ?: "Something went wrong, Please try again.",null))
                            }
                            else -> {
                                // Any other failing code, for example 500 or 404, posts the
                                // generic text and never reads the error body.
                                _tokenResponse.postValue(Resource.error("Something went wrong, Please try again.",null))
                            }
                        }
                    }
                }catch (e:UnknownHostException) {
                    _tokenResponse.postValue(Resource.error(e.message.toString(),null))
                }
                catch (e: SocketTimeoutException) {
                    _tokenResponse.postValue(Resource.error(e.message.toString(),null))
                }
                catch (e: Exception){
                    // The stack trace goes only to standard error; the UI receives just the
                    // generic text.
                    e.printStackTrace()
                    _tokenResponse.postValue(Resource.error("Something went wrong, Please try again.",null))
                }
            }else{
                // Offline makes no repository call, so loading is followed directly by this state.
                _tokenResponse.postValue(
                    Resource.networkError("No Internet Connection",null))
            }
        }
    }

    /**
     * params go to the repository unchanged; this method neither checks nor adds keys, so an empty
     * map is passed on as is.
     */
    fun enterClass(params:Map<String,String>){
        viewModelScope.launch {
            _enterClassResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()){
                try {
                    val apiResult = classRoomRepository.enterClass(params)!!

                    if (apiResult.isSuccessful){
                        // A 2xx reply with an empty body makes body() null, so status is null
                        // rather than 200 and the error falls back to the generic text.
                        if (apiResult.body()?.status == 200) {
                            _enterClassResponse.postValue(Resource.success(apiResult.body()))
                        } else {
                            _enterClassResponse.postValue(Resource.error(apiResult.body()?.message ?: "Something went wrong, Please try again.",null))
                        }
                    }else{
                        // Parsed only in the 412 branch as in getToken, so a missing or unfitting
                        // error body sends 412 to the generic catch.
                        val errorModel by lazy { Moshi.Builder().build()
                            .adapter(EnterClassResponse::class.java)
                            .fromJson(apiResult.errorBody()!!.string()) }
                        when {
                            apiResult.code() == 401 -> {
                                _enterClassResponse.postValue(Resource.unAuthorized(apiResult.message(),null))
                            }
                            apiResult.code() == 412 -> {
                                // Example: HTTP 412 with error body {"message":"Class is full"}
                                // parses to EnterClassResponse and posts error "Class is full"; a
                                // JSON null message gives the generic text instead.
                                _enterClassResponse.postValue(Resource.error(errorModel?.message ?: "Something went wrong, Please try again.",null))
                            }
                            else -> {
                                _enterClassResponse.postValue(Resource.error("Something went wrong, Please try again.",null))
                            }
                        }
                    }
                }catch (e:UnknownHostException) {
                    _enterClassResponse.postValue(Resource.error(e.message.toString(),null))
                }
                catch (e: SocketTimeoutException) {
                    _enterClassResponse.postValue(Resource.error(e.message.toString(),null))
                }
                catch (e: Exception){
                    e.printStackTrace()
                    _enterClassResponse.postValue(Resource.error("Something went wrong, Please try again.",null))
                }
            }else{
                _enterClassResponse.postValue(
                    Resource.networkError("No Internet Connection",null))
            }
        }
    }

    /**
     * Same mapping as getToken, with ClassListResponse. Only the status field decides success and
     * the list contents are not inspected, so a list with no entries and status 200 is still
     * success.
     */
    fun getStudentClassList(params:Map<String,String>){
        viewModelScope.launch {
            _studentClassListResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()){
                try {
                    val apiResult = classRoomRepository.getStudentClassList(params)!!

                    if (apiResult.isSuccessful){
                        // The whole response object is wrapped in success, so observers read the
                        // list from the body themselves.
                        if (apiResult.body()?.status == 200) {
                            _studentClassListResponse.postValue(Resource.success(apiResult.body()))
                        } else {
                            _studentClassListResponse.postValue(Resource.error(apiResult.body()?.message ?: "Something went wrong, Please try again.",null))
                        }
                    }else{
                        // Parsed only in the 412 branch, so a bad error body overrides only the
                        // 412 branch.
                        val errorModel by lazy { Moshi.Builder().build()
                            .adapter(ClassListResponse::class.java)
                            .fromJson(apiResult.errorBody()!!.string()) }
                        when {
                            apiResult.code() == 401 -> {
                                _studentClassListResponse.postValue(Resource.unAuthorized(apiResult.message(),null))
                            }
                            apiResult.code() == 412 -> {
                                _studentClassListResponse.postValue(Resource.error(errorModel?.message ?: "Something went wrong, Please try again.",null))
                            }
                            else -> {
                                _studentClassListResponse.postValue(Resource.error("Something went wrong, Please try again.",null))
                            }
                        }
                    }
                }catch (e:UnknownHostException) {
                    _studentClassListResponse.postValue(Resource.error(e.message.toString(),null))
                }
                catch (e: SocketTimeoutException) {
                    _studentClassListResponse.postValue(Resource.error(e.message.toString(),null))
                }
                catch (e: Exception){
                    e.printStackTrace()
                    _studentClassListResponse.postValue(Resource.error("Something went wrong, Please try again.",null))
                }
            }else{
                _studentClassListResponse.postValue(
                    Resource.networkError("No Internet Connection",null))
            }
        }
    }

    /**
     * Same flow, with 412 error bodies parsed as ClassInfoResponse. Its results go only to
     * classInfoResponse, so it can run alongside the other calls without replacing their states.
     */
    fun getClassInfo(params:Map<String,String>){
        viewModelScope.launch {
            _classInfoResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()){
                try {
                    val apiResult = classRoomRepository.getClassInfo(params)!!

                    if (apiResult.isSuccessful){
                        // A status other than 200 inside a 2xx reply is treated as an error, so an
                        // observer of classInfoResponse never gets success data carrying a non-200
                        // status.
                        if (apiResult.body()?.status == 200) {
                            _classInfoResponse.postValue(Resource.success(apiResult.body()))
                        } else {
                            _classInfoResponse.postValue(Resource.error(apiResult.body()?.message ?: "Something went wrong, Please try again.",null))
                        }
                    }else{
                        // Parsed only in the 412 branch, so a bad error body overrides only the
                        // 412 branch.
                        val errorModel by lazy { Moshi.Builder().build()
                            .adapter(ClassInfoResponse::class.java)
                            .fromJson(apiResult.errorBody()!!.string()) }
                        when {
                            apiResult.code() == 401 -> {
                                _classInfoResponse.postValue(Resource.unAuthorized(apiResult.message(),null))
                            }
                            apiResult.code() == 412 -> {
                                _classInfoResponse.postValue(Resource.error(errorModel?.message ?: "Something went wrong, Please try again.",null))
                            }
                            else -> {
                                _classInfoResponse.postValue(Resource.error("Something went wrong, Please try again.",null))
                            }
                        }
                    }
                }catch (e:UnknownHostException) {
                    _classInfoResponse.postValue(Resource.error(e.message.toString(),null))
                }
                catch (e: SocketTimeoutException) {
                    _classInfoResponse.postValue(Resource.error(e.message.toString(),null))
                }
                catch (e: Exception){
                    e.printStackTrace()
                    _classInfoResponse.postValue(Resource.error("Something went wrong, Please try again.",null))
                }
            }else{
                _classInfoResponse.postValue(
                    Resource.networkError("No Internet Connection",null))
            }
        }
    }

    /**
     * Same flow, with ExitClassResponse. No field here records whether the student has entered a
     * class, so this can be called before enterClass and the server reply alone decides the
     * outcome.
     */
    fun exitClass(params:Map<String,String>){
        viewModelScope.launch {
            _exitClassResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()){
                try {
                    val apiResult = classRoomRepository.exitClass(params)!!

                    if (apiResult.isSuccessful){
                        if (apiResult.body()?.status == 200) {
                            _exitClassResponse.postValue(Resource.success(apiResult.body()))
                        } else {
                            _exitClassResponse.postValue(Resource.error(apiResult.body()?.message ?: "Something went wrong, Please try again.",null))
                        }
                    }else{
                        // Parsed only in the 412 branch, so a bad error body overrides only the
                        // 412 branch.
                        val errorModel by lazy { Moshi.Builder().build()
                            .adapter(ExitClassResponse::class.java)
                            .fromJson(apiResult.errorBody()!!.string()) }
                        when {
                            apiResult.code() == 401 -> {
                                _exitClassResponse.postValue(Resource.unAuthorized(apiResult.message(),null))
                            }
                            // The 412 error body is parsed as ExitClassResponse, so only its
                            // message field is used, and the other fields of that type are
                            // ignored.
                            apiResult.code() == 412 -> {
                                _exitClassResponse.postValue(Resource.error(errorModel?.message ?: "Something went wrong, Please try again.",null))
                            }
                            else -> {
                                _exitClassResponse.postValue(Resource.error("Something went wrong, Please try again.",null))
                            }
                        }
                    }
                }catch (e:UnknownHostException) {
                    _exitClassResponse.postValue(Resource.error(e.message.toString(),null))
                }
                catch (e: SocketTimeoutException) {
                    _exitClassResponse.postValue(Resource.error(e.message.toString(),null))
                }
                catch (e: Exception){
                    e.printStackTrace()
                    _exitClassResponse.postValue(Resource.error("Something went wrong, Please try again.",null))
                }
            }else{
                _exitClassResponse.postValue(
                    Resource.networkError("No Internet Connection",null))
            }
        }
    }

    /**
     * Calls getTutorExamMarks on the repository and posts to examMarkResponse. Both successful
     * bodies and 412 error bodies are read as TutorExamMarksResponse, so the server's 412 JSON
     * must carry its text in the same message field.
     */
    fun getExamMark(params:Map<String,String>){
        viewModelScope.launch {
            _examMarkResponse.postValue(Resource.loading(null))
            if (networkHelper.isNetworkConnected()){
                try {
                    val apiResult = classRoomRepository.getTutorExamMarks(params)!!

                    if (apiResult.isSuccessful){
                        // Success carries the full TutorExamMarksResponse; a reply with status 200
                        // but no marks still posts success.
                        if (apiResult.body()?.status == 200) {
                            _examMarkResponse.postValue(Resource.success(apiResult.body()))
                        } else {
                            _examMarkResponse.postValue(Resource.error(apiResult.body()?.message ?: "Something went wrong, Please try again.",null))
                        }
                    }else{
                        // Parsed only in the 412 branch, so a bad error body overrides only the
                        // 412 branch.
                        val errorModel by lazy { Moshi.Builder().build()
                            .adapter(TutorExamMarksResponse::class.java)
                            .fromJson(apiResult.errorBody()!!.string()) }
                        when {
                            apiResult.code() == 401 -> {
                                _examMarkResponse.postValue(Resource.unAuthorized(apiResult.message(),null))
                            }
                            apiResult.code() == 412 -> {
                                _examMarkResponse.postValue(Resource.error(errorModel?.message ?: "Something went wrong, Please try again.",null))
                            }
                            else -> {
                                _examMarkResponse.postValue(Resource.error("Something went wrong, Please try again.",null))
                            }
                        }
                    }
                }catch (e:UnknownHostException) {
                    // The text comes from the exception itself, so the wording shown for a DNS
                    // failure or timeout is whatever the network stack produced, unlike the fixed
                    // texts elsewhere.
                    _examMarkResponse.postValue(Resource.error(e.message.toString(),null))
                }
                catch (e: SocketTimeoutException) {
                    _examMarkResponse.postValue(Resource.error(e.message.toString(),null))
                }
                catch (e: Exception){
                    e.printStackTrace()
                    _examMarkResponse.postValue(Resource.error("Something went wrong, Please try again.",null))
                }
            }else{
                // The text here is a fixed literal, and the state is networkError rather than
                // error, so observers can tell being offline apart from a failed call.
                _examMarkResponse.postValue(
                    Resource.networkError("No Internet Connection",null))
            }
        }
    }
}
