/*
 * Holds the API key, header names, endpoint path segments and base URLs used to build requests. It
 * also turns error codes from a parsed ErrorResponse into localized messages shown in a dialog.
 * showErrorMessage prefers code over errorCode: it reads errorCode only when code is zero or
 * negative, and it shows nothing when both are. The chosen code goes through
 * getMessageErrorForCodeErrorWs, which returns a string resource.
 */
package com.welvevo.naviafleet.network

import android.content.Context

import com.welvevo.naviafleet.R
import com.welvevo.naviafleet.models.ErrorResponse
import com.welvevo.naviafleet.utils.DialogUtil

object ParamsNetwork {

    const val KEY_API = "android:API_KEY_PLACEHOLDER"
    const val HEADER_API_KEY = "X-Api-Key"
    const val HEADER_TOKEN_KEY = "X-Auth-Token"
    const val POSTFIX_URL_VERSION = "mobile-apps-versions"
    const val POSTFIX_URL_USER = "auth"
    const val POSTFIX_URL_DATA = "units"
    const val POSTFIX_URL_HISTORY = "history"
    const val URL_DEV = "https://fleet-portal.example/api/v1/"
    const val URL_DEV_GLIDE = "https://fleet-portal.example/"
    const val URL_SOCKET_IO = "https://203.0.113.10:3000/live"
    const val KEY_CLIENT = "android"
    const val ANDROID = "client"


    /**
     * Codes 1001 through 1009 each map to their own string resource. Any other code, such as 1010
     * or 42, falls back to the 1001 message, so the caller always gets some text.
     */
    private fun getMessageErrorForCodeErrorWs(context: Context, codeErrorWS: Int): String {
        return when (codeErrorWS) {
            1001 -> {
                context.getString(R.string.MessageErrorWS_1001)
            }
            1002 -> {
                context.getString(R.string.MessageErrorWS_1002)
            }

            1003 -> {
                context.getString(R.string.MessageErrorWS_1003)
            }
            1004 -> {
                context.getString(R.string.MessageErrorWS_1004)
            }
            1005 -> {
                context.getString(R.string.MessageErrorWS_1005)
            }
            1006 -> {
                context.getString(R.string.MessageErrorWS_1006)
            }
            1007 -> {
                context.getString(R.string.MessageErrorWS_1007)
            }
            1008 -> {
                context.getString(R.string.MessageErrorWS_1008)
            }
            1009 -> {
                context.getString(R.string.MessageErrorWS_1009)
            }
            else -> {
                context.getString(R.string.MessageErrorWS_1001)
            }

        }
    }

    fun showErrorMessage(context: Context, message: ErrorResponse) {
        if (message.code > 0) {
            val message: String = getMessageErrorForCodeErrorWs(context, message.code)
            // The local message shadows the parameter, so the mapped text is what
            // DialogUtil.showLoadingDialog displays, not the ErrorResponse object.
            DialogUtil.showLoadingDialog(context, message)
        } else {
            if (message.errorCode > 0) {
                val message: String = getMessageErrorForCodeErrorWs(context, message.errorCode)
                DialogUtil.showLoadingDialog(context, message)
            }
        }
    }


}
