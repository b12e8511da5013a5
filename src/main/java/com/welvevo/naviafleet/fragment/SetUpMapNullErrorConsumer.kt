/*
 * Prints a map setup error's stack trace; a null error throws.
 */
package com.welvevo.naviafleet.fragment

import io.reactivex.functions.Consumer

internal object SetUpMapNullErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable?) {
        e!!.printStackTrace()
    }
}
