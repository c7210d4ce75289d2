// Stand-in for the ads library's ad request.
package com.google.android.gms.ads;

public final class c {

    /**
     * The request's internal form; the stand-in has no other, so it is the request itself.
     */
    public final c a() {
        return this;
    }
}
