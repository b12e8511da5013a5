package com.welvevo.naviafleet.utils

import org.json.JSONObject
import java.net.URL

class JsonParser {

    /**
     * GETs the url and parses the body as a JSON object. The body is read one character per byte
     * (ISO-8859-1), so callers re-encode a text as ISO-8859-1 and decode it as UTF-8.
     */
    fun getJSONFromUrl(url: String): JSONObject {
        return JSONObject(URL(url).readText(Charsets.ISO_8859_1))
    }
}
