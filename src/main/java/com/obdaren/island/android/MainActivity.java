/*
 * Supplies the shared base activity with this app's log tag and its billing, Messenger page and
 * Bugly identifier strings through overridden getters.
 */
package com.obdaren.island.android;

import com.obdaren.baseapp.CrazyPlanetInternationalBaseActivity;

public class MainActivity extends CrazyPlanetInternationalBaseActivity
{
    @Override
    public String getLogTag()
    {
        return "[Aladin]";
    }
    @Override
    public String getGooglePlayPublicKey()
    {
        return "";
    }

    @Override
    public String getMessengerPageId()
    {
        return "YOUR_MESSENGER_PAGE_ID";
    }
    @Override
    public String getBuglyAppId()
    {
        return "YOUR_BUGLY_APP_ID";
    }
}
