/*
 * Copies two booleans from a zzlx at construction; as primitives they stay fixed even if the
 * source changes later.
 */
package com.google.android.gms.ads;

import com.google.android.gms.internal.atu;
import com.google.android.gms.internal.zzlx;

@atu
public final class j
{
    private final boolean a;
    private final boolean b;
    
    public j(zzlx source)
    {
        this.a = source.a;
        this.b = source.b;
    }
    
    public final boolean a()
    {
        return this.a;
    }
    
    public final boolean b()
    {
        return this.b;
    }
}
