/*
 * Fulfils the user contract over RequestManager's shared user request, returning each Observable
 * without parsing it.
 */
package com.welvevo.naviafleet.network.provides.user

import com.welvevo.naviafleet.models.UserConnection
import com.welvevo.naviafleet.network.RequestManager
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import retrofit2.Response

class UserProvider : IUserProvider {
    override fun getVersion(): Observable<Response<ResponseBody>> {
        return RequestManager.userRequest.getVersion()
    }

    /**
     * Only sign-in is subscribed on the IO scheduler, so its request runs off the caller's thread;
     * getVersion leaves scheduling to its caller.
     */
    override fun postDataResponse(userConnection: UserConnection, api_key: String):Observable<Response<ResponseBody>> {
        return RequestManager.userRequest.postDataResponse(userConnection, api_key).subscribeOn(Schedulers.io())
    }




}
