package com.evtator.oncall.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A service interface to connect to from the IntentService
 */
public interface IGetLocation extends IInterface {

    void getLocation(String strGPSStatus, double dblLatitude, double dblLongitude) throws RemoteException;

    /**
     * DESCRIPTOR must be identical in Stub and Proxy, because enforceInterface checks the token
     * the proxy writes first.
     */
    abstract class Stub extends Binder implements IGetLocation {
        private static final String DESCRIPTOR = "com.evtator.oncall.location.IGetLocation";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.evtator.oncall.location.IGetLocation
         * interface, generating a proxy if needed.
         */
        public static IGetLocation asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A binder in the same process returns the local object, so calls skip parceling.
            // Otherwise calls go through a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            if (iin != null && iin instanceof IGetLocation) {
                return (IGetLocation) iin;
            }

            return new Proxy(obj);
        }

        /**
         * Returns this stub as its binder
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Reads status, latitude and longitude in the exact order Proxy.getLocation writes
                // them. Changing the order on one side corrupts the values.
                case TRANSACTION_getLocation: {
                    data.enforceInterface(DESCRIPTOR);

                    this.getLocation(data.readString(), data.readDouble(), data.readDouble());
                    // Writes the header that reply.readException() on the proxy side expects.
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Code shared by Stub and Proxy. FIRST_CALL_TRANSACTION is the lowest code for
         * user-defined calls.
         */
        static final int TRANSACTION_getLocation = (IBinder.FIRST_CALL_TRANSACTION);

        private static class Proxy implements IGetLocation {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Passes the location data to the remote side, including GPS status as well as Lat and Lng.
             *
             * @param strGPSStatus The GPS status (OK if success, otherwise the error message).
             * @param dblLatitude The latitude of the current position.
             * @param dblLongitude The longitude of the current position.
             * @throws RemoteException
             */
            @Override
            public void getLocation(String strGPSStatus, double dblLatitude, double dblLongitude) throws RemoteException {
                android.os.Parcel data = Parcel.obtain();
                android.os.Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(strGPSStatus);
                    data.writeDouble(dblLatitude);
                    data.writeDouble(dblLongitude);

                    // Flags 0 make this a blocking call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_getLocation, data, reply, 0);
                    // Rethrows on this side any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Parcels come from a pool and are returned even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

        }

    }
}
