/*
 * Declares a two-method binder interface under the in-app billing service descriptor, plus a_2, a
 * Binder base class that serves the interface only inside the same process. The test BillingStub
 * extends a_2, and the app finds it by binding.
 */
package com.a.a.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface a extends IInterface {

    Bundle a(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    abstract class a_2 extends Binder implements a {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public a_2() {
            // Registering under the descriptor lets queryLocalInterface on this binder return this
            // object.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Only casts the local object. A binder from another process, or one attached under
         * another descriptor, makes queryLocalInterface give null, and that null is returned as
         * is.
         */
        public static a a(IBinder binder) {
            return (a) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
