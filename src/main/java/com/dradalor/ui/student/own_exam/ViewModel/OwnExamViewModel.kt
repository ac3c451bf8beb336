/*
 * Holds the data for the student's own-exam screen. It runs four server calls: the exam list, the
 * exam marks, adding marks and deleting marks. Each call starts a coroutine in viewModelScope,
 * posts a loading state to its own event holder, checks connectivity and asks the repository. It
 * then turns the response or exception into a success, error, unauthorized or network-error
 * Resource. The four calls share no state with each other, and the stored user is read from
 * preferences once, at construction.
 */
package com.dradalor.ui.student.own_exam.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dradalor.data.models.AddExamMarksResponse
import com.dradalor.data.models.DeleteMarksResponse
import com.dradalor.data.models.ExamMarksResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.OwnExamListResponse
import com.dradalor.data.repository.OwnExamRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.Moshi

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.launch

/**
 * Both dependencies come in through the constructor, so every network call and every preference
 * read goes through these two objects.
 */
class OwnExamViewModel(
  private val ownExamRepository: OwnExamRepository,
  private val networkHelper: NetworkHelper
) : ViewModel() {


  /**
   * Each request writes only to its own private holder, and screens observe it through the
   * read-only LiveData getter below it, so a view cannot post results itself.
   */
  private val _ownExamResponse: SingleLiveEvent<Resource<OwnExamListResponse>> =
    SingleLiveEvent()
  val ownExamResponse: LiveData<Resource<OwnExamListResponse>>
    get() = _ownExamResponse

  private val _ownExamMarksResponse: SingleLiveEvent<Resource<ExamMarksResponse>> =
    SingleLiveEvent()
  val ownExamMarksResponse: LiveData<Resource<ExamMarksResponse>>
    get() = _ownExamMarksResponse

  private val _addExamMarksResponse: SingleLiveEvent<Resource<AddExamMarksResponse>> =
    SingleLiveEvent()
  val addExamMarksResponse: LiveData<Resource<AddExamMarksResponse>>
    get() = _addExamMarksResponse

  private val _deleteExamMarksResponse: SingleLiveEvent<Resource<DeleteMarksResponse>> =
    SingleLiveEvent()
  val deleteExamMarksResponse: LiveData<Resource<DeleteMarksResponse>>
    get() = _deleteExamMarksResponse


  /**
   * Unlike the request results, the user is a plain MutableLiveData, which is filled only by
   * getUserFromPref.
   */
  private val _user: MutableLiveData<LoginResponse.Data> = MutableLiveData()
  val user: LiveData<LoginResponse.Data>
    get() = _user

  /**
   * Runs on construction, so observers of user can get the stored login without calling anything
   * first.
   */
  init {
    getUserFromPref()
  }

  /**
   * Posts only when the repository returns a user; with nothing stored, the current value is left
   * as it was rather than cleared to null.
   */
  fun getUserFromPref() {
    val userFromPrefs = ownExamRepository.getUserFromPrefs()
    if (userFromPrefs != null) {
      _user.postValue(userFromPrefs)
    }
  }

  /**
   * Only the repository is told to log out; _user keeps whatever value it already held.
   */
  fun logout() {
    ownExamRepository.logout()
  }

  fun getOwnExamList() {
    viewModelScope.launch {
      // Loading is posted before the connectivity check, so an offline request still starts with
      // loading and then gets networkError.
      _ownExamResponse.postValue(Resource.loading(null))
      if (isNetworkConnected()) {
        try {
          // If the repository returns null, the let block is skipped and nothing is posted after
          // loading.
          ownExamRepository.getOwnExamList()?.let {
            if (it.isSuccessful) {
              // Success needs both a 2xx HTTP response and a body status of 200. For example, HTTP
              // 200 with a body status of 500 and message "Invalid" posts
              // Resource.error("Invalid"), and a null body or null message posts the generic text.
              if (it.body()?.status==200) {
                _ownExamResponse.postValue(Resource.success(it.body()))
              }else{
                _ownExamResponse.postValue(it.body()?.message?.let { message -> Resource.error(message, null) }
                  ?: Resource.error("Something went wrong, Please try again.", null))
              }

            } else {
              // The error body is parsed only when the 412 branch reads it, so a body that fails
              // to parse ends in the generic catch below only for a 412.
              val error by lazy { Moshi.Builder().build().adapter(OwnExamListResponse::class.java)
                .fromJson(it.errorBody()!!.string()) }

              // For 401, the error text is Retrofit's HTTP status message, not anything from the
              // error body.
              if (it.code() == 401) {
                _ownExamResponse.postValue(Resource.unAuthorized(it.message(), null))
              } else if (it.code() == 412) {
                // Reading error here triggers the lazy parse. A body without a message falls back
                // to the generic text, and a null errorBody makes the !! throw, which ends in the
                // generic catch.
                _ownExamResponse.postValue(error?.message?.let { message -> Resource.error(message, null) }
                  ?: Resource.error("Something went wrong, Please try again.", null))
              } else {
                _ownExamResponse.postValue(
                  Resource.error(
                    "Something went wrong, Please try again.",
                    null
                  )
                )
              }
            }
          }
        } catch (e: UnknownHostException) {

          // The exception's message is shown as it is. When that message is null, the string
          // template yields the text "null".
          _ownExamResponse.postValue(
            Resource.error(
              "${e.message}",
              null
            )
          )

        } catch (e: SocketTimeoutException) {

          // Timeouts are caught before the generic Exception handler, so the timeout's own message
          // reaches the screen instead of the generic text.
          _ownExamResponse.postValue(
            Resource.error(
              "${e.message}",
              null
            )
          )

        } catch (t: Exception) {
          // Any other failure, including a JSON parse error from the 412 path, is printed and then
          // reported with the generic message.
          t.printStackTrace()
          _ownExamResponse.postValue(
            Resource.error(
              "Something went wrong, Please try again.",
              null
            )
          )
        }
      } else
        _ownExamResponse.postValue(Resource.networkError("No Internet Connection", null))
    }
  }

  /**
   * Follows the same sequence as getOwnExamList: loading, connectivity, body status, then HTTP
   * code. Results go to ownExamMarksResponse.
   */
  fun getOwnExamMarks() {
    viewModelScope.launch {
      _ownExamMarksResponse.postValue(Resource.loading(null))
      if (isNetworkConnected()) {
        try {
          ownExamRepository.getOwnExamMarks()?.let {
            if (it.isSuccessful) {
              // The body status must equal 200 even when the HTTP call itself succeeded.
              if (it.body()?.status==200) {
                _ownExamMarksResponse.postValue(Resource.success(it.body()))
              }else{
                _ownExamMarksResponse.postValue(it.body()?.message?.let { message -> Resource.error(message, null) }
                  ?: Resource.error("Something went wrong, Please try again.", null))
              }

            } else {
              // The error body is decoded as ExamMarksResponse, the same type as a successful
              // body, so a 412 message is read from the same field.
              val error by lazy { Moshi.Builder().build().adapter(ExamMarksResponse::class.java)
                .fromJson(it.errorBody()!!.string()) }

              if (it.code() == 401) {
                _ownExamMarksResponse.postValue(Resource.unAuthorized(it.message(), null))
              } else if (it.code() == 412) {
                // Posts the server's 412 message when one is present, and otherwise the generic
                // text.
                _ownExamMarksResponse.postValue(error?.message?.let { message -> Resource.error(message, null) }
                  ?: Resource.error("Something went wrong, Please try again.", null))
              } else {
                _ownExamMarksResponse.postValue(
                  Resource.error(
                    "Something went wrong, Please try again.",
                    null
                  )
                )
              }
            }
          }
        } catch (e: UnknownHostException) {

          // Network failures caught here keep their exception message rather than the generic
          // text.
          _ownExamMarksResponse.postValue(
            Resource.error(
              "${e.message}",
              null
            )
          )

        } catch (e: SocketTimeoutException) {

          _ownExamMarksResponse.postValue(
            Resource.error(
              "${e.message}",
              null
            )
          )

        } catch (t: Exception) {
          // Printing happens only in this catch-all branch, not for host or timeout failures.
          t.printStackTrace()
          _ownExamMarksResponse.postValue(
            Resource.error(
              "Something went wrong, Please try again.",
              null
            )
          )
        }
      } else
        _ownExamMarksResponse.postValue(Resource.networkError("No Internet Connection", null))
    }
  }

  /**
   * The params map is passed to the repository unchanged. No keys are checked here, so an empty
   * map is sent as it is.
   */
  fun addExamMarks(params: Map<String, String>) {
    viewModelScope.launch {
      _addExamMarksResponse.postValue(Resource.loading(null))
      if (isNetworkConnected()) {
        try {
          ownExamRepository.addExamMarks(params)?.let {
            if (it.isSuccessful) {

              // A 2xx response whose body status is not 200 is still treated as a failure, for
              // example when the server rejects the submitted marks.
              if (it.body()?.status==200) {
                _addExamMarksResponse.postValue(Resource.success(it.body()))
              }else{
                _addExamMarksResponse.postValue(it.body()?.message?.let { message -> Resource.error(message, null) }
                  ?: Resource.error("Something went wrong, Please try again.", null))
              }


            } else {
              // The error body is decoded as AddExamMarksResponse, but it is only read when the
              // code is 412.
              val error by lazy { Moshi.Builder().build().adapter(AddExamMarksResponse::class.java)
                .fromJson(it.errorBody()!!.string()) }

              if (it.code() == 401) {
                _addExamMarksResponse.postValue(Resource.unAuthorized(it.message(), null))
              } else if (it.code() == 412) {
                // For any other non-2xx code except 401, the branch below is used and the body is
                // not read at all.
                _addExamMarksResponse.postValue(error?.message?.let { message -> Resource.error(message, null) }
                  ?: Resource.error("Something went wrong, Please try again.", null))
              } else {
                _addExamMarksResponse.postValue(
                  Resource.error(
                    "Something went wrong, Please try again.",
                    null
                  )
                )
              }
            }
          }
        } catch (e: UnknownHostException) {

          // A DNS or host lookup failure reports the exception text directly.
          _addExamMarksResponse.postValue(
            Resource.error(
              "${e.message}",
              null
            )
          )

        } catch (e: SocketTimeoutException) {

          _addExamMarksResponse.postValue(
            Resource.error(
              "${e.message}",
              null
            )
          )

        } catch (t: Exception) {
          // This catch-all also catches a NullPointerException from the errorBody()!! in the 412
          // branch.
          t.printStackTrace()
          _addExamMarksResponse.postValue(
            Resource.error(
              "Something went wrong, Please try again.",
              null
            )
          )
        }
      } else
        _addExamMarksResponse.postValue(Resource.networkError("No Internet Connection", null))
    }
  }

  /**
   * Uses the same flow as addExamMarks, with the params map passed straight to the repository's
   * delete call. The result goes to deleteExamMarksResponse.
   */
  fun deleteExamMarks(params: Map<String, String>) {
    viewModelScope.launch {
      _deleteExamMarksResponse.postValue(Resource.loading(null))
      if (isNetworkConnected()) {
        try {
          ownExamRepository.deleteExamMarks(params)?.let {
            if (it.isSuccessful) {
              // Deletion counts as done only when the body status is 200. A null body falls to the
              // else branch and posts the generic error.
              if (it.body()?.status==200) {

                _deleteExamMarksResponse.postValue(Resource.success(it.body()))
              }else{

                _deleteExamMarksResponse.postValue(it.body()?.message?.let { message -> Resource.error(message, null) }
                  ?: Resource.error("Something went wrong, Please try again.", null))
              }

            } else {
              // The error body is decoded as DeleteMarksResponse, and only when the code is 412.
              val error by lazy { Moshi.Builder().build().adapter(DeleteMarksResponse::class.java)
                .fromJson(it.errorBody()!!.string()) }

              if (it.code() == 401) {
                _deleteExamMarksResponse.postValue(Resource.unAuthorized(it.message(), null))
              } else if (it.code() == 412) {
                // A 412 with an unreadable body ends in the catch-all below rather than here.
                _deleteExamMarksResponse.postValue(error?.message?.let { message -> Resource.error(message, null) }
                  ?: Resource.error("Something went wrong, Please try again.", null))
              } else {
                _deleteExamMarksResponse.postValue(
                  Resource.error(
                    "Something went wrong, Please try again.",
                    null
                  )
                )
              }
            }
          }
        } catch (e: UnknownHostException) {

          // The host lookup exception text is posted as the error message.
          _deleteExamMarksResponse.postValue(
            Resource.error(
              "${e.message}",
              null
            )
          )

        } catch (e: SocketTimeoutException) {

          _deleteExamMarksResponse.postValue(
            Resource.error(
              "${e.message}",
              null
            )
          )

        } catch (t: Exception) {
          // Logs the stack trace before posting the generic message.
          t.printStackTrace()
          _deleteExamMarksResponse.postValue(
            Resource.error(
              "Something went wrong, Please try again.",
              null
            )
          )
        }
      } else
        _deleteExamMarksResponse.postValue(Resource.networkError("No Internet Connection", null))
    }
  }

  /**
   * Checked once per request, after loading is posted and before the repository is called. A false
   * result skips the try block entirely.
   */
  private fun isNetworkConnected(): Boolean {
    return networkHelper.isNetworkConnected()
  }
}
