// Stand-in for the ads library's internal ad click listener type.
package com.google.android.gms.internal;

public interface add {
}
