/*
 * Contract for fetching a client's units as an Observable of the raw response.
 */
package com.welvevo.naviafleet.network.provides.units

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response

interface IUnitsProvider {
    fun getUnits(id: String, token: String, api_key: String):  Observable<Response<ResponseBody>>

}
