package com.example.network

import android.content.Context
import android.content.SharedPreferences
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object NetworkClient {
    private var prefs: SharedPreferences? = null
    const val DEFAULT_BASE_URL = "https://api.example/admin/"
    private const val KEY_BASE_URL = "custom_base_url"
    private const val PREFS_NAME = "app_prefs"

    private var baseUrl: String = DEFAULT_BASE_URL

    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BASIC
    }

    /**
     * Every rebuilt Retrofit shares this one client, so its timeouts and logging stay the same
     * when the base URL changes.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .build()

    private val moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * Built with DEFAULT_BASE_URL when the object loads; init replaces it with any saved URL.
     */
    private var retrofit = buildRetrofit(baseUrl)

    var apiService: ApiService = retrofit.create(ApiService::class.java)
        private set

    /**
     * Only the first call reads prefs; later calls leave the current URL untouched.
     */
    fun init(context: Context) {
        if (prefs == null) {
            prefs = context.applicationContext
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val savedUrl = prefs?.getString(KEY_BASE_URL, DEFAULT_BASE_URL) ?: DEFAULT_BASE_URL
            // The saved URL is applied without being written back.
            setBaseUrl(savedUrl, saveToPrefs = false)
        }
    }

    private fun buildRetrofit(url: String): Retrofit {
        return Retrofit.Builder()
            .baseUrl(url)
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
    }

    /**
     * Dynamically changes the host/IP endpoints during runtime.
     */
    fun setBaseUrl(newUrl: String, saveToPrefs: Boolean = true) {
        var cleanUrl = newUrl.trim()
        if (cleanUrl.isEmpty()) {
            cleanUrl = DEFAULT_BASE_URL
        }
        
        // Ensure protocol prefix exists to prevent Retrofit crash
        if (!cleanUrl.startsWith("http://") && !cleanUrl.startsWith("https://")) {
            cleanUrl = "https://$cleanUrl"
        }

        // Ensure trailing slash for Retrofit to safely resolve relative paths
        if (!cleanUrl.endsWith("/")) {
            cleanUrl = "$cleanUrl/"
        }

        // An ApiService obtained before this call keeps its old base URL; only the new apiService
        // uses cleanUrl. A URL that Retrofit refuses throws here and leaves the current one.
        retrofit = buildRetrofit(cleanUrl)
        baseUrl = cleanUrl
        apiService = retrofit.create(ApiService::class.java)

        if (saveToPrefs) {
            // Before init, prefs is null, so the URL is applied but not persisted.
            prefs?.edit()?.putString(KEY_BASE_URL, baseUrl)?.apply()
        }
    }

    fun getBaseUrl(): String = baseUrl

    /** A service on the given base URL that leaves the current one as it is. */
    fun serviceFor(url: String): ApiService = buildRetrofit(url).create(ApiService::class.java)


}
