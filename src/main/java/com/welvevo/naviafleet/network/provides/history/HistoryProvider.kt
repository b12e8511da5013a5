/*
 * Fulfils the history contract by passing every argument, in the same order, to RequestManager's
 * shared history request and returning its Observable untouched.
 */
package com.welvevo.naviafleet.network.provides.history

import com.welvevo.naviafleet.network.RequestManager
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response

class HistoryProvider : IHistoryProvider {
    override fun getHistory(token: String, api_key: String, date: String, start_time: String, end_time: String, unit_id: String): Observable<Response<ResponseBody>> {
        return RequestManager.historyRequest.getHistory(token, api_key, date, start_time, end_time, unit_id)
    }




}
