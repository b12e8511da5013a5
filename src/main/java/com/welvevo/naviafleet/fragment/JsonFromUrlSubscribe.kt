/*
 * When subscribed, emits one JSONObject that JsonParser fetches from the url. It never calls
 * onComplete.
 */
package com.welvevo.naviafleet.fragment

import com.welvevo.naviafleet.utils.JsonParser
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import org.json.JSONObject

internal class JsonFromUrlSubscribe(private val url: String) : ObservableOnSubscribe<JSONObject> {

    override fun subscribe(emitterJSON: ObservableEmitter<JSONObject>) {
        emitterJSON.onNext(JsonParser().getJSONFromUrl(url))
    }
}
