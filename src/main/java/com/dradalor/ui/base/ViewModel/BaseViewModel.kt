/*
 * Sends an ad status request through BaseRepository and reports each stage as a Resource on one
 * stream. adStatus posts LOADING first. Then it posts either a network error, when NetworkHelper
 * finds no connection, or the outcome of the call. That outcome is SUCCESS only when the HTTP call
 * succeeds and the body's status is 200, UNAUTHORIZED for HTTP 401, and ERROR for every other
 * response and for any thrown exception. Screens observe adStatusResponse, and only this class
 * posts to it.
 */
package com.dradalor.ui.base.ViewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradalor.data.models.AdStatusResponse
import com.dradalor.data.repository.BaseRepository
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.Resource
import com.dradalor.utils.SingleLiveEvent
import com.squareup.moshi.Moshi
import kotlinx.coroutines.launch
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/** Reports that an ad was opened, for the ad popup every BaseActivity shows. */
class BaseViewModel(
    private val baseRepository: BaseRepository,
    private val networkHelper: NetworkHelper
) : ViewModel() {

    private val _adStatusResponse = SingleLiveEvent<Resource<AdStatusResponse>>()

    val adStatusResponse: LiveData<Resource<AdStatusResponse>>
        get() = _adStatusResponse

    fun adStatus(params: Map<String, String>) {
        viewModelScope.launch {
            // postValue hands each status to the main thread, so the same call works from any
            // dispatcher.
            _adStatusResponse.postValue(Resource.loading(null))
            if (!networkHelper.isNetworkConnected()) {
                _adStatusResponse.postValue(Resource.networkError("No Internet Connection", null))
                // While offline, no request is sent.
                return@launch
            }
            try {
                // A null result posts nothing more, so LOADING stays the last status.
                baseRepository.adStatus(params)?.let { response ->
                    if (response.isSuccessful) {
                        // An HTTP success can still fail here: a body with status 400 and message
                        // "Expired" posts ERROR "Expired". A missing body also differs from 200
                        // and lands in this branch.
                        if (response.body()?.status != 200) {
                            _adStatusResponse.postValue(Resource.error(response.body()?.message ?: "Something went wrong, Please try again.", null))
                        } else {
                            _adStatusResponse.postValue(Resource.success(response.body()))
                        }
                    } else {
                        val adapter = Moshi.Builder().build().adapter(AdStatusResponse::class.java)
                        // Lazy, so the error body is read and parsed only in the 412 branch.
                        val errorResponse by lazy { adapter.fromJson(response.errorBody()!!.string()) }
                        when (response.code()) {
                            401 -> _adStatusResponse.postValue(Resource.unAuthorized(response.message(), null))
                            412 -> _adStatusResponse.postValue(Resource.error(errorResponse?.message ?: "Something went wrong, Please try again.", null))
                            else -> _adStatusResponse.postValue(
                                Resource.error("Something went wrong, Please try again.", null)
                            )
                        }
                    }
                }
            } catch (exception: UnknownHostException) {
                // A null exception message shows as the text "null".
                _adStatusResponse.postValue(Resource.error(exception.message.toString(), null))
            } catch (exception: SocketTimeoutException) {
                _adStatusResponse.postValue(Resource.error(exception.message.toString(), null))
            } catch (exception: Exception) {
                exception.printStackTrace()
                _adStatusResponse.postValue(Resource.error("Something went wrong, Please try again.", null))
            }
        }
    }
}
