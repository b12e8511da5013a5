/*
 * No-op RxJava Observer: each callback ignores its argument, discarding emitted items, errors and
 * completion.
 */
package com.welvevo.naviafleet.utils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class SimpleObserver<T> : Observer<T> {
    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: T) {}

    override fun onError(e: Throwable) {

    }

    override fun onComplete() {}

}
