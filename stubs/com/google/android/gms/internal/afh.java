// Stand-in for the ads library's internal video controller, which the library hands to
// VideoController.
package com.google.android.gms.internal;

import android.os.RemoteException;

public interface afh {

    void a(agd callbacks) throws RemoteException;
}
