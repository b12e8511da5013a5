/*
 * Stand-in for Crashlytics Answers (com.crashlytics.android.answers), an analytics service that
 * no registry serves: it logs each event under the tag "Answers".
 */
package com.crashlytics.android.answers;

import android.util.Log;

public final class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logLogin(LoginEvent event) {
        Log.i("Answers", "login " + event.attributes);
    }

    public void logContentView(ContentViewEvent event) {
        Log.i("Answers", "content view " + event.attributes);
    }
}
