/*
 * Exposes one shared VersionManager that asks the user provider for the version and returns the
 * raw response stream without choosing a scheduler.
 */
package com.welvevo.naviafleet.managers

import com.welvevo.naviafleet.models.Version
import com.welvevo.naviafleet.network.provides.user.IUserProvider

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.Response

class VersionManager(private val userProvider: IUserProvider) {

    var version: Version? = null
        private set

    fun getVersion(): Observable<Response<ResponseBody>> {
        return userProvider.getVersion()
    }

    companion object {
        private var instance: VersionManager? = null
        /**
         * Only the first call's provider is used; later calls return the same instance.
         */
        @Synchronized
        fun getInstance(userProvider: IUserProvider): VersionManager {
            if (instance == null) {
                instance = VersionManager(userProvider)
            }
            return instance as VersionManager
        }
    }
}
