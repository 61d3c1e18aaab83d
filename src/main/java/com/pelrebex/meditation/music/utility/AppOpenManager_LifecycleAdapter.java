package com.pelrebex.meditation.music.utility;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.d_2;

import java.util.Map;

import calltracking.CallTracker;

public class AppOpenManager_LifecycleAdapter implements d_2 {

    public final AppOpenManager appOpenManager;

    public AppOpenManager_LifecycleAdapter(AppOpenManager appOpenManager) {
        this.appOpenManager = appOpenManager;
    }

    @Override public final void a(Lifecycle.Event event, boolean onlyIfNotSeen, CallTracker logger) {
        boolean hasLogger = logger != null;
        // With onlyIfNotSeen set, nothing is dispatched at all.
        if (onlyIfNotSeen) return;
        if (event == Lifecycle.Event.ON_START) {
            if (hasLogger) {
                // Remember the call and skip it if onStart was already dispatched
                Map calledMethods = (Map) logger.calledMethods;
                Integer previous = (Integer) calledMethods.get("onStart");
                int mask = previous != null ? previous : 0;
                // Bit 1 marks onStart as already seen. A missing entry counts as 0, so the first
                // call stores 1 and proceeds.
                boolean alreadyCalled = (mask & 1) != 0;
                calledMethods.put("onStart", mask | 1);
                if (alreadyCalled) return;
            }
            // Without a logger, every ON_START reaches onStart.
            appOpenManager.onStart();
        }
    }
}
