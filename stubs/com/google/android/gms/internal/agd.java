// Stand-in for the ads library's internal wrapper of video lifecycle callbacks.
package com.google.android.gms.internal;

import com.google.android.gms.ads.VideoController;

public final class agd {
    private final VideoController.VideoLifecycleCallbacks callbacks;

    public agd(VideoController.VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
