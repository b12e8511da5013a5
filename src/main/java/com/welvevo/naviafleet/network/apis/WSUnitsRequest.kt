/*
 * Declares the Retrofit GET for one client's units, sending the auth token and API key as headers
 * and returning the raw HTTP response unparsed.
 */
package com.welvevo.naviafleet.network.apis

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Query

interface WSUnitsRequest {

    @Headers(value = ["Content-Type: application/json"])
    @GET("units")
    fun getUnits(@Query("client") id: String,
                 @Header("X-Auth-Token") token: String, @Header("X-Api-Key") api_key: String): Observable<Response<ResponseBody>>

}
