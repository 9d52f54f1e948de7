/*
 * Nested bundle lookup where a null outer bundle yields null instead of throwing.
 */
package com.solvolio.utility.android;

import android.os.Bundle;

public final class BundleUtility {
    public static Bundle getSubBundle(Bundle bundle, String key) {
        return bundle == null ? null : bundle.getBundle(key);
    }

    private BundleUtility() {
    }
}
