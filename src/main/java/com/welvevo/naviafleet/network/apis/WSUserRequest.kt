/*
 * Declares Retrofit calls for signing in with a posted connection object and for reading app
 * versions, each returning the raw HTTP response in an Observable.
 */
package com.welvevo.naviafleet.network.apis

import com.welvevo.naviafleet.models.UserConnection
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface WSUserRequest {

    @Headers(value = ["{Content-Type: application/json,Content-Type: application/x-www-form-urlencoded }"])
    @POST("auth")
    fun postDataResponse(@Body userConnection: UserConnection,
                         @Header("X-Api-Key") api_key: String
    ): Observable<Response<ResponseBody>>

    /**
     * Unlike sign-in, this request sends no API key or token header.
     */
    @Headers(value = ["Content-Type: application/json"])
    @GET("mobile-apps-versions")
    fun getVersion(): Observable<Response<ResponseBody>>


}
