// Stand-in for the ads library's internal video options.
package com.google.android.gms.internal;

public final class zzlx {
    public boolean a;
    public boolean b;
}
