package com.melrelix.livesdk.commons.ui;

import android.app.Activity;
import android.os.Bundle;

import com.melrelix.livesdk.commons.AppContext;

/**
 * Base of the SDK's screens; the SDK's context is set before the screen builds.
 */
public class BaseActvity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppContext.setContext(this);
        super.onCreate(savedInstanceState);
    }
}
