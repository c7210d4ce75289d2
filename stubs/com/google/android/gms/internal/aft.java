// Stand-in for the ads library's internal interstitial ad. There is no ad server: it keeps what it
// is handed, a loaded request makes a() true, and b() shows the ad once, which uses it up.
package com.google.android.gms.internal;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c;
import com.google.android.gms.ads.reward.b;

public final class aft {
    private final Context context;
    private a_2 adListener;
    private add clickListener;
    private b rewardListener;
    private String adUnitId;
    private boolean firstFlag;
    private boolean secondFlag;
    private c request;

    public aft(Context context) {
        this.context = context;
    }

    public final void a(a_2 listener) {
        this.adListener = listener;
    }

    public final void a(add listener) {
        this.clickListener = listener;
    }

    public final void a(c request) {
        this.request = request;
    }

    public final void a(b listener) {
        this.rewardListener = listener;
    }

    public final void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public final void a(boolean flag) {
        this.firstFlag = flag;
    }

    public final void b(boolean flag) {
        this.secondFlag = flag;
    }

    public final boolean a() {
        return request != null;
    }

    public final void b() {
        if (request != null) {
            Log.i("Ads", "interstitial " + adUnitId + " shown");
            request = null;
        }
    }
}
