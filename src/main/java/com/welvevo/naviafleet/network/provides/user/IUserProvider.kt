/*
 * Contract for signing a user in and reading app versions, each giving callers an Observable of
 * the raw HTTP response.
 */
package com.welvevo.naviafleet.network.provides.user

import com.welvevo.naviafleet.models.UserConnection
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response

interface IUserProvider {
    fun postDataResponse(userConnection: UserConnection, api_key: String):  Observable<Response<ResponseBody>>

    fun getVersion():  Observable<Response<ResponseBody>>

}
