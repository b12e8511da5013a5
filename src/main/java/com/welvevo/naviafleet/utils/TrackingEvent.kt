/*
 * Sends usage analytics to Crashlytics Answers: each function builds one event and logs it through
 * the shared Answers instance, covering login outcomes and views of the Live, Playback, Playback
 * settings and AR screens.
 */
package com.welvevo.naviafleet.utils

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.ContentViewEvent
import com.crashlytics.android.answers.LoginEvent
import com.welvevo.naviafleet.models.UserInfo

/**
 * A successful login records the user's display name and user name as custom attributes.
 */
fun loginEvent(userInfo: UserInfo) {
    Answers.getInstance().logLogin(LoginEvent()
            .putSuccess(true)
            .putCustomAttribute("Name",userInfo.display_name)
            .putCustomAttribute("Login",userInfo.user_name))
}

/**
 * A failed login has no UserInfo, so only the login string that was entered is attached.
 */
fun failedLoginEvent(login: String) {
    Answers.getInstance().logLogin(LoginEvent()
            .putSuccess(false)
            .putCustomAttribute("Login",login))
}


fun liveEvent() {
    Answers.getInstance().logContentView(ContentViewEvent()
            .putContentName("Live")
            .putContentType("Live"))
}

fun playbackSettingsEvent() {
    Answers.getInstance().logContentView(ContentViewEvent()
            .putContentName("Playback - Settings")
            .putContentType("Playback"))
}


fun playbackEvent() {
    Answers.getInstance().logContentView(ContentViewEvent()
            .putContentName("Playback")
            .putContentType("Playback"))
}

fun realityEvent() {
    Answers.getInstance().logContentView(ContentViewEvent()
            .putContentName("AR")
            .putContentType("AR"))
}
