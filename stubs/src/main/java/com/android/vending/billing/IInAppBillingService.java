/*
 * Stand-in for Google Play's in-app billing v3 AIDL interface, which no package registry serves:
 * only the members that TelvarelBillingService calls. It is a billing stand-in and answers unpaid:
 * whatever binder it is handed, the interface it returns has no store behind it and answers every
 * query with RESPONSE_CODE 3 (BILLING_UNAVAILABLE), so no purchase and no price come from it.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    abstract class Stub implements IInAppBillingService {

        public static IInAppBillingService asInterface(IBinder service) {
            // Unlike the generated AIDL Stub, this class does not extend Binder, and asInterface
            // never queries or calls the binder it is given.
            return service == null ? null : new Stub() {
                @Override
                public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                    return indisponible();
                }

                @Override
                public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                    return indisponible();
                }
            };
        }

        private static Bundle indisponible() {
            Bundle reponse = new Bundle();
            reponse.putInt("RESPONSE_CODE", 3);
            return reponse;
        }
    }
}
