// Stand-in for the ad SDK's initialiser (the real SDK is an ad service and is not rebuilt here).
// It keeps the settings it is given and sets up the inner SDK that holds the default-ad store.
package com.transsion.gamead;

import android.content.Context;

import com.cloud.hisavana.sdk.api.config.AdManager;

public class AdInitializer {

    private static Builder sConfig;

    public static void init(Builder builder) {
        sConfig = builder;
        AdManager.init(builder.context, builder.debuggable);
    }

    /** The settings of the last init, or null before it. */
    public static Builder getConfig() {
        return sConfig;
    }

    /** Why loads are refused now, or null when they may go ahead. */
    static String refusal() {
        if (sConfig == null) {
            return "AdInitializer.init was not called";
        }
        return sConfig.totalSwitch ? null : "the total switch is off";
    }

    public static class Builder {
        final Context context;
        boolean debuggable;
        String env;
        boolean totalSwitch;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Builder setEnv(String env) {
            this.env = env;
            return this;
        }

        public Builder setTotalSwitch(boolean totalSwitch) {
            this.totalSwitch = totalSwitch;
            return this;
        }

        @Override
        public String toString() {
            return "debuggable=" + debuggable + ", env=" + env + ", totalSwitch=" + totalSwitch;
        }
    }
}
