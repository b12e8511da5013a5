/*
 * Puts the display_name of a JSON reply into the text view, reading the string's ISO-8859-1 bytes
 * back as UTF-8. A null reply leaves the text unchanged.
 */
package com.welvevo.naviafleet.fragment

import android.widget.TextView
import io.reactivex.functions.Consumer
import org.json.JSONObject
import kotlin.text.Charsets

internal class AddressTextConsumer(private val textView: TextView) :
        Consumer<JSONObject> {
    override fun accept(json: JSONObject?) {
        if (json != null) {
            textView.text = String(
                    json.getString("display_name").toString().toByteArray(charset("ISO-8859-1")),
                    Charsets.UTF_8)
        }
    }
}
