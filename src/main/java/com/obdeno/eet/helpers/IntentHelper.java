/*
 * Wraps a URL in a VIEW intent, so the system chooses an app to open it.
 */
package com.obdeno.eet.helpers;

import android.content.Intent;
import android.net.Uri;

public class IntentHelper {

    public static Intent newWebOpenIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
