/*
 * Builds Retrofit ApiService instances for a server address and keeps one of them as the shared
 * api.
 */
package com.example.unitv.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    /** The API of the server that configureRetrofit was last given. */
    lateinit var api: ApiService
        private set

    fun configureRetrofit(url: String) {
        // Must run before api is read; reading a lateinit before then throws.
        api = getApiForUrl(url)
    }

    /**
     * Retrofit requires a base URL that ends in a slash, so one is appended when it is missing.
     */
    fun getApiForUrl(url: String): ApiService = Retrofit.Builder()
        .baseUrl(if (url.endsWith("/")) url else "$url/")
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}
