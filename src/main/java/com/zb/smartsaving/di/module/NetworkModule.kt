/*
 * Koin definitions for the backend client. Moshi and the OkHttp client feed Retrofit, which builds
 * the one ApiService, and prefModule adds the preferences helper. Every entry is a single, so the
 * base URL is read once, when Retrofit is first resolved; later changes to WebConstant.BASE_URL
 * don't reach it.
 */
package com.zb.smartsaving.di.module

import com.cynenix.pref.AppPreferencesHelper
import com.cynenix.pref.PreferencesHelper
import com.dradalor.R
import com.dradalor.utils.NetworkHelper
import com.dradalor.utils.WebConstant
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.zb.smartsaving.data.api.ApiService
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

/** The backend: its address is WebConstant.BASE_URL, or the base_url setting when that is empty. */
val networkModule = module {
    single { Moshi.Builder().add(KotlinJsonAdapterFactory()).build() }
    single {
        // A connect may take 30 s and a read or write 60 s each before the call fails.
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }
    single {
        Retrofit.Builder()
            .baseUrl(WebConstant.BASE_URL.ifEmpty { androidContext().getString(R.string.base_url) })
            .client(get())
            .addConverterFactory(MoshiConverterFactory.create(get()))
            .build()
    }
    single<ApiService> { get<Retrofit>().create(ApiService::class.java) }
    single { NetworkHelper(androidContext()) }
}

val prefModule = module {
    single<PreferencesHelper> { AppPreferencesHelper(androidContext()) }
}
