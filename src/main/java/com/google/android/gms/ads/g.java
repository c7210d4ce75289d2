/*
 * Holds one adx, created in the constructor and returned as the same instance by a().
 */
package com.google.android.gms.ads;

import com.google.android.gms.internal.adx;
import com.google.android.gms.internal.atu;

@atu
public final class g {

    public g() {
        this.internalAd = new adx();
    }

    public final adx a() {
        return this.internalAd;
    }

    private adx internalAd;
}
