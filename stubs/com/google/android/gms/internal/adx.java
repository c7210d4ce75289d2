// Stand-in for the ads library's internal object that g holds.
package com.google.android.gms.internal;

public final class adx {
}
