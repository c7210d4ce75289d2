/*
 * Pairs a controller and lifecycle callbacks under one lock so either may be supplied first; once
 * both exist, the callbacks go to the controller wrapped in an agd.
 */
package com.google.android.gms.ads;

import android.os.RemoteException;

import com.google.android.gms.common.internal.z;
import com.google.android.gms.internal.afh;
import com.google.android.gms.internal.agd;
import com.google.android.gms.internal.atu;
import com.google.android.gms.internal.jm;

@atu
public final class VideoController
{
    private afh remoteController;
    private final Object lock = new Object();
    private VideoLifecycleCallbacks lifecycleCallbacks;
    
    public VideoController() {}
    
    /**
     * Read under the lock; stays null until a(afh) is called.
     */
    public final afh a()
    {
        synchronized (this.lock)
        {
            return this.remoteController;
        }
    }
    
    /**
     * Stored even without a controller so a(afh) can forward them later; a RemoteException is
     * caught and passed to jm.b, not rethrown.
     */
    public final void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        z.a(callbacks, "VideoLifecycleCallbacks may not be null.");
        synchronized (this.lock)
        {
            this.lifecycleCallbacks = callbacks;
            if (this.remoteController != null) {
                try
                {
                    this.remoteController.a(new agd(callbacks));
                }
                catch (RemoteException e)
                {
                    jm.b("Unable to call setVideoLifecycleCallbacks on video controller.", e);
                }
            }
        }
    }
    
    /**
     * Calling setVideoLifecycleCallbacks while already holding the lock works because Java
     * monitors are reentrant.
     */
    public final void a(afh controller)
    {
        synchronized (this.lock)
        {
            this.remoteController = controller;
            if (this.lifecycleCallbacks != null) {
                setVideoLifecycleCallbacks(this.lifecycleCallbacks);
            }
        }
    }

    /**
     * Empty defaults let subclasses override only the events they need.
     */
    public static class VideoLifecycleCallbacks
    {
        public void a() {}
        
        public void a(boolean value) {}
        
        public void b() {}
        
        public void c() {}
        
        public void d() {}
    }
}
