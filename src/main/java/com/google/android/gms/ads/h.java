/*
 * Forwards each call to a single aft built from the given context, holding no other state.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.b;
import com.google.android.gms.common.internal.z;
import com.google.android.gms.internal.add;
import com.google.android.gms.internal.aft;

public final class h
{
    private final aft internalAd;
    
    public h(Context context)
    {
        this.internalAd = new aft(context);
        // The context is passed to z.a only after aft has already been built from it.
        z.a(context, "Context cannot be null");
    }
    
    /**
     * The listener always goes to aft once; if it is also an add, or null, it is passed again
     * through the add overload.
     */
    public final void a(a_2 listener)
    {
        this.internalAd.a(listener);
        if (listener instanceof add) {
            this.internalAd.a((add)listener);
        } else if (listener == null) {
            this.internalAd.a((add)null);
        }
    }
    
    /**
     * Only request.a() reaches aft, not the request itself.
     */
    public final void a(c request)
    {
        this.internalAd.a(request.a());
    }
    
    public final void a(b rewardListener)
    {
        this.internalAd.a(rewardListener);
    }
    
    public final void a(String value)
    {
        this.internalAd.a(value);
    }
    
    public final void a(boolean flag)
    {
        this.internalAd.a(flag);
    }
    
    public final boolean a()
    {
        return this.internalAd.a();
    }
    
    public final void b()
    {
        this.internalAd.b();
    }
    
    public final void b(boolean flag)
    {
        this.internalAd.b(flag);
    }
}
