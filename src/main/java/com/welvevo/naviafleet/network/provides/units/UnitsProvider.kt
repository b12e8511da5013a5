/*
 * Fulfils the units contract by forwarding the client id, token and key to RequestManager's shared
 * units request, adding no parsing or scheduling.
 */
package com.welvevo.naviafleet.network.provides.units

import com.welvevo.naviafleet.network.RequestManager
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response

class UnitsProvider : IUnitsProvider {
    override fun getUnits(id: String, token: String, api_key: String): Observable<Response<ResponseBody>> {
        return RequestManager.unitsRequest.getUnits(id, token, api_key)
    }


}
