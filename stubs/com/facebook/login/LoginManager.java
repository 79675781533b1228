// Stand-in for the Facebook SDK's login (not served, a sign-in service): re-authorisation only starts
// Facebook's re-authorisation screen for result.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

public class LoginManager {
    public static final String ACTION_REAUTHORIZE = "com.facebook.login.REAUTHORIZE_DATA_ACCESS";
    public static final int REQUEST_CODE = 0xface;

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void reauthorizeDataAccess(Activity activity) {
        activity.startActivityForResult(new Intent(ACTION_REAUTHORIZE), REQUEST_CODE);
    }
}
