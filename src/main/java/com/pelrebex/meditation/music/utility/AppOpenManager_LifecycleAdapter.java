package com.pelrebex.meditation.music.utility;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {

    public final AppOpenManager appOpenManager;

    public AppOpenManager_LifecycleAdapter(AppOpenManager appOpenManager) {
        this.appOpenManager = appOpenManager;
    }

    @Override public final void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onlyIfNotSeen, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // With onlyIfNotSeen set, nothing is dispatched at all.
        if (onlyIfNotSeen) return;
        if (event == Lifecycle.Event.ON_START) {
            if (hasLogger) {
                // Remember the call and skip it if onStart was already dispatched
                if (!logger.approveCall("onStart", 1)) return;
            }
            // Without a logger, every ON_START reaches onStart.
            appOpenManager.onStart();
        }
    }
}
