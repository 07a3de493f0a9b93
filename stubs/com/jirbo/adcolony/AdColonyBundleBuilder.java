// Stand-in for AdColony's network extras builder: no options are set, so the extras bundle is empty.
package com.jirbo.adcolony;

import android.os.Bundle;

public class AdColonyBundleBuilder {

    public static Bundle build() {
        return new Bundle();
    }
}
