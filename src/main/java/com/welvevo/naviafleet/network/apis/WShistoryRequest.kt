/*
 * Declares a Retrofit GET for one unit's history over a date and time window, with the values in
 * the URL path and credentials in headers.
 */
package com.welvevo.naviafleet.network.apis

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Path

interface WShistoryRequest {
    /**
     * The final path segment is the fixed literal +01:00, not a parameter.
     */
    @Headers(value = ["Content-Type: application/json"])
    @GET("history/{date}/{start_time}/{end_time}/{unit_id}/+01:00")
    fun getHistory(@Header("X-Auth-Token") token: String, @Header("X-Api-Key") api_key: String,
                   @Path("date") date: String, @Path("start_time") start_time: String,
                   @Path("end_time") end_time: String, @Path("unit_id") unit_id: String): Observable<Response<ResponseBody>>



}
