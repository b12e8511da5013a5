/*
 * Builds one Retrofit instance on URL_DEV with Gson conversion and RxJava2 call adapters. It runs
 * on an OkHttp client with three-minute read and connect timeouts and basic logging. Each service
 * interface is created from that instance on first access and then reused.
 */
package com.welvevo.naviafleet.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.welvevo.naviafleet.network.apis.WSUnitsRequest
import com.welvevo.naviafleet.network.apis.WSUserRequest
import com.welvevo.naviafleet.network.apis.WShistoryRequest

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RequestManager {

    /**
     * As a getter, each read builds a new default Gson, but it is read only once, when
     * restApiController is built.
     */
    private val gson: Gson
        get() {
            return GsonBuilder().create()
        }

    private fun buildHttpClient(): OkHttpClient.Builder {
        val builder = OkHttpClient.Builder()
        val interceptor = HttpLoggingInterceptor()
        // Headers and bodies carry the API key, auth token and credentials, so only request lines are logged.
        interceptor.level = HttpLoggingInterceptor.Level.BASIC
        builder.run {
            readTimeout(3, TimeUnit.MINUTES)
            connectTimeout(3, TimeUnit.MINUTES)
            addInterceptor(interceptor)
        }
        return builder
    }

    /**
     * Built when RequestManager is first accessed, before any lazy service is read.
     */
    private val restApiController = Retrofit.Builder()
        .baseUrl(ParamsNetwork.URL_DEV)
        .client(buildHttpClient().build())
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    /**
     * lazy is synchronized by default, so concurrent first reads all receive the same service
     * proxy.
     */
    val userRequest: WSUserRequest by lazy {
        restApiController.create(WSUserRequest::class.java)
    }

    val unitsRequest: WSUnitsRequest by lazy {
        restApiController.create(WSUnitsRequest::class.java)
    }

    val historyRequest: WShistoryRequest by lazy {
        restApiController.create(WShistoryRequest::class.java)
    }

}
