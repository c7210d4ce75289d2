// Stand-in for the ads library's rewarded video listener.
package com.google.android.gms.ads.reward;

public interface b {
}
