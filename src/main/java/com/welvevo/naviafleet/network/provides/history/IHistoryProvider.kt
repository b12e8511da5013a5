/*
 * Contract for fetching one unit's history over a date and time window as an Observable of the raw
 * response.
 */
package com.welvevo.naviafleet.network.provides.history

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response

interface IHistoryProvider {
    fun getHistory(token: String, api_key: String, date: String, start_time: String, end_time: String, unit_id: String):  Observable<Response<ResponseBody>>

}
