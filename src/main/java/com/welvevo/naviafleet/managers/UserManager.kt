/*
 * Holds one shared UserManager whose getUser posts the given UserConnection through the user
 * provider and returns the raw response stream; no scheduler is set here, so the caller picks the
 * thread.
 */
package com.welvevo.naviafleet.managers

import com.welvevo.naviafleet.models.UserConnection
import com.welvevo.naviafleet.models.UserInfo
import com.welvevo.naviafleet.network.provides.user.IUserProvider

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.Response

class UserManager(private val userProvider: IUserProvider) {

    var user: UserInfo? = null
        /**
         * Readable everywhere but settable only inside this class.
         */
        private set

    fun getUser(userConnection: UserConnection): Observable<Response<ResponseBody>> {
        return userProvider.postDataResponse(userConnection,
                "android:API_KEY_PLACEHOLDER")
    }

    companion object {
        private var instance: UserManager? = null
        @Synchronized
        fun getInstance(userProvider: IUserProvider): UserManager {
            if (instance == null) {
                instance = UserManager(userProvider)
            }
            return instance as UserManager
        }
    }
}
