/*
 * Wraps a history provider in one shared instance: getHistory forwards the date, time range,
 * units_id and token to the provider and returns the raw Retrofit response stream, set to
 * subscribe on the IO scheduler.
 */
package com.welvevo.naviafleet.managers

import com.welvevo.naviafleet.models.History
import com.welvevo.naviafleet.network.provides.history.IHistoryProvider

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

import retrofit2.Response

class HistoryManager(private val historyProvider: IHistoryProvider){

    var allHistory: History? = null

    fun getHistory(date: String, startTime: String, endTime: String, units_id: String, token: String): Observable<Response<ResponseBody>> {
        return historyProvider
                .getHistory (token,"android:API_KEY_PLACEHOLDER", date, startTime, endTime, units_id)
                .subscribeOn(Schedulers.io())
    }

    companion object {
        private var instance: HistoryManager? = null
        /**
         * The first call creates the instance; later calls return it and ignore their provider
         * argument.
         */
        @Synchronized
        fun getInstance(historyProvider: IHistoryProvider): HistoryManager {
            if (instance == null) {
                instance = HistoryManager(historyProvider)
            }
            return instance as HistoryManager
        }
    }
}
