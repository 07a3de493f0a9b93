// Stand-in for Google Mobile Ads' AdRequest and its Builder: collects test devices and network extras.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the Google Mobile Ads AdRequest, this stub gives no way to read back test devices or
 * network extras.
 */
public final class AdRequest {

    private final List<String> mTestDevices;
    private final Map<Class<?>, Bundle> mNetworkExtras;

    private AdRequest(Builder builder) {
        mTestDevices = new ArrayList<>(builder.mTestDevices);
        mNetworkExtras = new HashMap<>(builder.mNetworkExtras);
    }

    public static final class Builder {
        private final List<String> mTestDevices = new ArrayList<>();
        private final Map<Class<?>, Bundle> mNetworkExtras = new HashMap<>();

        public Builder addTestDevice(String deviceId) {
            mTestDevices.add(deviceId);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            mNetworkExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
