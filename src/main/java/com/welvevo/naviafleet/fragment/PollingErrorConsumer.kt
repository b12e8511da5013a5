/*
 * Error handler for polling that only prints the stack trace.
 */
package com.welvevo.naviafleet.fragment

import io.reactivex.functions.Consumer

internal object PollingErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
