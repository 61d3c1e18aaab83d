/*
 * Debug settings that cannot change once built, created through DebugConfigBuilder. build() marks
 * the config enabled when DeviceUtils reports a test environment, or when the device ID from
 * DeviceUtils is in the builder's testDeviceIds list. The builder's mode is copied unchanged.
 */
package testdevice;

import internal.DeviceUtils;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.RecentlyNonNull;

import java.util.ArrayList;

public final class DebugConfig {

    public final boolean enabled;

    public final int mode;

    public static final class DebugConfigBuilder {

        public final Context context;

        /**
         * Matched with equals against the result of DeviceUtils.getDeviceId. While the list is
         * empty, build() enables the config only in a test environment.
         */
        public final ArrayList testDeviceIds = new ArrayList();

        /**
         * Defaults to 0 and is copied as is into the built config.
         */
        public int mode = 0;

        public DebugConfigBuilder(@RecentlyNonNull ContextWrapper contextWrapper) {
            // Keeps the application context, not the wrapper passed in.
            Context applicationContext = contextWrapper.getApplicationContext();
            this.context = applicationContext;
        }

        @RecentlyNonNull
        public final DebugConfig build() {
            ArrayList arrayList = this.testDeviceIds;
            // Enabled in a test environment or when this device is in the list
            boolean z = DeviceUtils.isTestEnvironment() || arrayList.contains(DeviceUtils.getDeviceId(this.context));
            return new DebugConfig(z, this);
        }
    }

    public DebugConfig(boolean z, DebugConfigBuilder debugConfigBuilder) {
        this.enabled = z;
        this.mode = debugConfigBuilder.mode;
    }
}
