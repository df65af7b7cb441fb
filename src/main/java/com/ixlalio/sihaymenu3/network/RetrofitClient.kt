package com.ixlalio.sihaymenu3.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    /**
     * Must end with a slash or Retrofit rejects it; the system property sihaymenu.api.url overrides it.
     */
    private val BASE_URL = System.getProperty("sihaymenu.api.url", "https://api.backend-service.example/")

    /**
     * Built on first use, thread-safe by lazy's default, then reused.
     */
    val service: MototaxiService by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(MototaxiService::class.java)
    }
}
