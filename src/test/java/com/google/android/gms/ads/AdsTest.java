/*
 * Checks two ad classes through their public calls and, where needed, by reading private fields
 * with reflection. VideoController must pass lifecycle callbacks on to whatever controller it
 * holds, whichever of the two arrives first, and must carry on after a RemoteException from that
 * controller. The interstitial test checks which fields of its internal ad each setter fills, and
 * which calls are refused with a NullPointerException.
 */
package com.google.android.gms.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.RemoteException;

import com.google.android.gms.ads.reward.b;
import com.google.android.gms.internal.add;
import com.google.android.gms.internal.afh;
import com.google.android.gms.internal.agd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void assertRefused(String message, Runnable call) {
        try {
            call.run();
            // fail() throws an AssertionError, which the catch does not take, so a call that
            // returns normally fails the test. A NullPointerException must carry exactly the given
            // message.
            fail();
        } catch (NullPointerException expected) {
            assertEquals(message, expected.getMessage());
        }
    }

    @Test
    public void callbacksReachTheControllerSetBeforeOrAfterIt() {
        VideoController videoController = new VideoController();
        List<agd> received = new ArrayList<>();
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks());
        // Callbacks set before any controller are held and handed over when one arrives, hence one
        // delivery here; a second set goes straight through.
        videoController.a(received::add);
        assertEquals(1, received.size());
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks());
        assertEquals(2, received.size());
    }

    @Test
    public void aRemoteExceptionIsLoggedAndTheCallbacksKept() {
        VideoController videoController = new VideoController();
        // This controller throws a RemoteException on every delivery.
        videoController.a(callbacks -> {
            throw new RemoteException("gone");
        });
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks());
        // The failure is logged under "Ads" instead of being thrown.
        assertEquals("Unable to call setVideoLifecycleCallbacks on video controller.", ShadowLog.getLogsForTag("Ads").get(0).msg);

        List<agd> received = new ArrayList<>();
        afh controller = received::add;
        // The callbacks were kept despite the failure, so the next controller receives them at
        // once.
        videoController.a(controller);
        assertEquals(1, received.size());
        assertSame(controller, videoController.a());
        assertRefused("VideoLifecycleCallbacks may not be null.", () -> videoController.setVideoLifecycleCallbacks(null));
    }

    /**
     * Extends and implements both types so that one object can fill both listener fields.
     */
    private static class ClickingListener extends a_2 implements add {
    }

    @Test
    public void interstitialHandsEverythingToTheInternalAd() throws Exception {
        h interstitial = new h(RuntimeEnvironment.getApplication());
        Object internalAd = field(interstitial, "internalAd");
        ClickingListener listener = new ClickingListener();
        interstitial.a(listener);
        assertSame(listener, field(internalAd, "adListener"));
        assertSame(listener, field(internalAd, "clickListener"));
        // A listener that does not implement add leaves clickListener as it was.
        interstitial.a(new a_2() {
        });
        assertSame(listener, field(internalAd, "clickListener"));
        // Passing null clears both fields.
        interstitial.a((a_2) null);
        assertNull(field(internalAd, "adListener"));
        assertNull(field(internalAd, "clickListener"));

        b rewardListener = new b() {
        };
        interstitial.a(rewardListener);
        interstitial.a("unit");
        interstitial.a(false);
        interstitial.b(true);
        assertSame(rewardListener, field(internalAd, "rewardListener"));
        assertEquals("unit", field(internalAd, "adUnitId"));
        assertEquals(false, field(internalAd, "firstFlag"));
        assertEquals(true, field(internalAd, "secondFlag"));

        // a() must be false at first, true once a c is passed in, and false again after b().
        assertFalse(interstitial.a());
        interstitial.a(new c());
        assertTrue(interstitial.a());
        interstitial.b();
        assertFalse(interstitial.a());
        // A null context is refused with a NullPointerException carrying this message.
        assertRefused("Context cannot be null", () -> new h(null));
    }
}
