/*
 * Loads a student's referral code and coin history through the repository and exposes each result
 * as an observable Resource, alongside the stored user read once at construction. getReferCode and
 * getCoinHistory follow the same sequence. Each posts loading and stops with a network error when
 * offline. Otherwise it calls the repository and maps the HTTP result or any thrown exception to
 * success, error or unAuthorized. Each load writes only to its own private holder, and views
 * observe it through a LiveData-typed getter. The user value needs no call, while both loads must
 * be triggered by the view.
 */
package com.dradalor.ui.student.st_referral_code.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalor.data.models.CoinHistoryResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.ReferralCodeResponse
import com.dradalor.data.repository.ReferCodeRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.Moshi
import kotlinx.coroutines.launch
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * The two injected collaborators are the only dependencies; connectivity is checked before every
 * repository request.
 */
class ReferCodeViewModel(
    private val referCodeRepository: ReferCodeRepository,
    private val networkHelper: NetworkHelper
) : ViewModel() {

    /**
     * Backing holder for getReferCode results; only this class posts to it, and referCodeResponse
     * exposes it typed as LiveData so observers cannot write.
     */
    private val _referCodeResponse = SingleLiveEvent<Resource<ReferralCodeResponse>>()
    val referCodeResponse: LiveData<Resource<ReferralCodeResponse>>
        get() = _referCodeResponse

    /**
     * Same pairing as above, used only by getCoinHistory.
     */
    private val _coinHistoryResponse = SingleLiveEvent<Resource<CoinHistoryResponse>>()
    val coinHistoryResponse: LiveData<Resource<CoinHistoryResponse>>
        get() = _coinHistoryResponse


    // User
    private val _user = MutableLiveData<LoginResponse.Data>()
    val user: LiveData<LoginResponse.Data>
        get() = _user

    init {
        getUserFromPref()
    }

    /**
     * Runs synchronously from init; when nothing is stored, _user is never given a value, so user
     * observers receive nothing.
     */
    private fun getUserFromPref() {
        val user = referCodeRepository.getUserFromPrefs()
        if (user != null) _user.postValue(user)
    }

    /**
     * Delegates straight to the repository; it does not reset _user or either response holder.
     */
    fun logout() = referCodeRepository.logout()

    fun getReferCode() {
        viewModelScope.launch {
            // Loading is posted before the connectivity check, so an offline call produces loading
            // followed by a network error.
            _referCodeResponse.postValue(Resource.loading(null))
            if (!networkHelper.isNetworkConnected())
                _referCodeResponse.postValue(Resource.networkError("No Internet Connection", null))
            else {
                try {
                    // If the repository returns null, the coroutine ends here and loading stays
                    // the last value posted for this call.
                    val response = referCodeRepository.getReferCode() ?: return@launch
                    if (response.isSuccessful)
                        // HTTP success alone is not enough: the body's own status must be 200. For
                        // example, HTTP 200 with body status 400 and message "Invalid" posts
                        // error("Invalid"), and a null body makes status null, so the fallback
                        // message is posted.
                        if (response.body()?.status == 200) // BaseResponse Error
                            _referCodeResponse.postValue(Resource.success(response.body()))
                        else (response.body()?.message ?: "Something went wrong, Please try again.").let {
                            Resource.error(it, null)
                        }.also { _referCodeResponse.postValue(it) }
                    else {
                        // The error body is parsed with the same type as a success body, so its
                        // message field can be reused for 412.
                        val adapter = Moshi.Builder().build()
                            .adapter(ReferralCodeResponse::class.java)
                        // The error body is read and parsed only when the 412 branch needs it, so
                        // if reading or parsing throws there, the generic catch below posts the
                        // fallback message instead.
                        val errorResponse by lazy { adapter.fromJson(response.errorBody()!!.string()) }
                        when {
                            // For 401 the text is the HTTP reason phrase from the response, not
                            // anything from the body.
                            response.code() == 401 -> _referCodeResponse.postValue(
                                Resource.unAuthorized(
                                    response.message(),
                                    null
                                )
                            )
                            // Example: a 412 whose body parses with message "Code expired" posts
                            // error("Code expired"), and a 412 without a message gets the
                            // fallback; other codes such as 500 go to the else branch.
                            response.code() == 412 -> (errorResponse?.message ?: "Something went wrong, Please try again.").let {
                                Resource.error(
                                    it,
                                    null
                                )
                            }
                                .also { _referCodeResponse.postValue(it) }
                            else -> _referCodeResponse.postValue(
                                Resource.error(
                                    "Something went wrong, Please try again.",
                                    null
                                )
                            )
                        }
                    }
                } catch (e: UnknownHostException) {
                    // Kotlin turns a null message into the text "null", so that is what gets
                    // posted in that case.
                    _referCodeResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    // These specific catches must stay above the general Exception catch, which
                    // would otherwise take them first.
                    _referCodeResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    // Any other exception is printed and mapped to the fallback text, so a thrown
                    // error still ends with an error state.
                    e.printStackTrace()
                    _referCodeResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.",
                            null
                        )
                    )
                }
            }
        }
    }

    /**
     * Mirrors getReferCode step for step with the coin-history call, CoinHistoryResponse parsing
     * and _coinHistoryResponse; a change to one mapping usually needs the same change here.
     */
    fun getCoinHistory() {
        viewModelScope.launch {
            _coinHistoryResponse.postValue(Resource.loading(null))
            if (!networkHelper.isNetworkConnected())
                _coinHistoryResponse.postValue(Resource.networkError("No Internet Connection", null))
            else {
                try {
                    val response = referCodeRepository.getCoinHistory() ?: return@launch
                    if (response.isSuccessful)
                        if (response.body()?.status == 200) // BaseResponse Error
                            _coinHistoryResponse.postValue(Resource.success(response.body()))
                        else (response.body()?.message ?: "Something went wrong, Please try again.").let {
                            Resource.error(it, null)
                        }.also { _coinHistoryResponse.postValue(it) }
                    else {
                        val adapter = Moshi.Builder().build()
                            .adapter(CoinHistoryResponse::class.java)
                        // As in getReferCode, evaluation waits until the 412 branch reads it.
                        val errorResponse by lazy { adapter.fromJson(response.errorBody()!!.string()) }
                        when {
                            response.code() == 401 -> _coinHistoryResponse.postValue(
                                Resource.unAuthorized(
                                    response.message(),
                                    null
                                )
                            )
                            response.code() == 412 -> (errorResponse?.message ?: "Something went wrong, Please try again.").let {
                                Resource.error(
                                    it,
                                    null
                                )
                            }
                                .also { _coinHistoryResponse.postValue(it) }
                            else -> _coinHistoryResponse.postValue(
                                Resource.error(
                                    "Something went wrong, Please try again.",
                                    null
                                )
                            )
                        }
                    }
                } catch (e: UnknownHostException) {
                    // Unknown hosts and timeouts show the raw exception message instead of the
                    // fallback text.
                    _coinHistoryResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: SocketTimeoutException) {
                    _coinHistoryResponse.postValue(Resource.error(e.message.toString(), null))
                } catch (e: Exception) {
                    e.printStackTrace()
                    _coinHistoryResponse.postValue(
                        Resource.error(
                            "Something went wrong, Please try again.",
                            null
                        )
                    )
                }
            }
        }
    }
}
