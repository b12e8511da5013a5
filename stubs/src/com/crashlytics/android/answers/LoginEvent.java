/*
 * Stand-in for Crashlytics Answers (see Answers): a sign-in attempt.
 */
package com.crashlytics.android.answers;

public class LoginEvent extends AnswersEvent<LoginEvent> {
    public LoginEvent putSuccess(boolean success) {
        return put("success", success);
    }
}
