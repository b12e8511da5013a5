/*
 * Caches the fleet's unit list and polls for changes. getUnits stores the token and returns the
 * first request for the caller; runPolling then has fetchUnits request units every two seconds
 * with that token, and getUpdatedUnits collects into mUpdatedUnits the units whose position or
 * stops changed, then replaces allUnits. allUnits must be set before a poll succeeds or getProfile
 * runs.
 */
package com.welvevo.naviafleet.managers

import com.google.gson.GsonBuilder
import com.welvevo.naviafleet.models.AllUnits
import com.welvevo.naviafleet.models.Profile
import com.welvevo.naviafleet.network.provides.units.IUnitsProvider

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import okhttp3.ResponseBody

import retrofit2.Response

class UnitsManager(private val unitsProvider: IUnitsProvider) {

    var allUnits: AllUnits? = null
    var mUpdatedUnits: AllUnits? = null

    private var mUserInfoApiToken = ""
    private var mDisposable: Disposable? = null
    private var isRefreshUnits: Boolean = false

    fun getUnits(token: String, client: String): Observable<Response<ResponseBody>> {
        mUserInfoApiToken = token
        return unitsProvider.
                getUnits(client, token,"android:API_KEY_PLACEHOLDER")
                .subscribeOn(Schedulers.io())
    }

    fun runPolling(token: String) {
        mUserInfoApiToken = token
        // Starts at most one timer: a live subscription is kept and a disposed one is replaced, so
        // polling can restart after disposePolling.
        if (mDisposable == null || mDisposable!!.isDisposed) {
            mDisposable = Observable.interval(KEY_MAX_INTERVAL_PULL, TimeUnit.SECONDS)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .subscribe {
                        fetchUnits()
                    }
        }
    }

    fun disposePolling() {
        if (mDisposable != null) {
            if (!mDisposable!!.isDisposed)
                mDisposable!!.dispose()
        }
    }

    private fun fetchUnits() {
        unitsProvider.getUnits("android",mUserInfoApiToken,
                "android:API_KEY_PLACEHOLDER")
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .doOnError { error -> error.stackTrace }
                .subscribe({ response ->
                    if (response != null) {
                        if (response.isSuccessful) {
                            val gson = GsonBuilder().create()
                            val unit = gson.fromJson(response.body()!!.charStream(), AllUnits::class.java)
                            // Replaced with an empty list before diffing, so callers never see the
                            // previous poll's changes mixed in.
                            mUpdatedUnits = AllUnits()

                            getUpdatedUnits(unit)
                            isRefreshUnits = true
                        }
                    }
                }) { throwable -> throwable.printStackTrace() }
    }

    private fun getUpdatedUnits(updateUnits: AllUnits?) {
        var updateCount = 0
        // An empty or missing response changes nothing here, and allUnits is kept.
        if (updateUnits != null && updateUnits.count > 0) {
            mUpdatedUnits!!.count = updateUnits.count

            for (units in allUnits!!.allUnits) {
                for ((index, u) in updateUnits.allUnits.withIndex()){
                    if (units.uid == u.uid) {
                        // A unit counts as changed when its la or its lo differs, or when its
                        // stops differ.
                        if (units.la != u.la || units.lo != u.lo ||
                                units.profile!!.stops != u.profile!!.stops) {
                            //update units
                            if (u.ts >= units.ts) {
                                // Only a ts not older than the cached one counts: a cached 100
                                // with a new 105 adds the unit, while a new 95 skips it.
                                mUpdatedUnits!!.allUnits.add(updateUnits.allUnits[index])
                                // When any unit changed, count ends as the number of changed
                                // units: 5 units received with 2 changed gives 2.
                                updateCount++
                                mUpdatedUnits!!.count = updateCount
                            }
                        }
                    }
                }
            }
            // The whole response replaces the cache, including units absent from the old list, so
            // the next poll compares against it.
            allUnits = updateUnits
        }
    }

    /**
     * Returns the profile of the first unit whose pl matches, or null when none does; allUnits
     * must be set.
     */
    fun getProfile(pl : String): Profile? {
        for (units in allUnits!!.allUnits) {
            if (units.pl == pl) {
                return units.profile
            }
        }
        return null
    }

    /**
     * Resets the token and both lists and stops polling, so a later runPolling needs a new token.
     */
    fun clearCache() {
        try {
            allUnits = null
            mUpdatedUnits = null
            mUserInfoApiToken = ""
            disposePolling()
        }
        catch (err: Exception){
            err.printStackTrace()
        }
    }

    companion object {
        private var instance: UnitsManager? = null
        private const val KEY_MAX_INTERVAL_PULL = 2L

        @Synchronized
        fun getInstance(unitsProvider: IUnitsProvider): UnitsManager {
            if (instance == null) {
                instance = UnitsManager(unitsProvider)
            }
            return instance as UnitsManager
        }
    }
}
