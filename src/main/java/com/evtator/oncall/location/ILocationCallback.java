/*
 * Hand-written binder interface that lets a client pass an IGetLocation callback to the location
 * service. Stub is the receiving side: its onTransact unpacks the setCallback transaction and
 * calls the implementation. Proxy is the sending side: it packs the call into a parcel and
 * transacts it over the remote binder. asInterface chooses between the two, returning the local
 * object when the binder lives in the same process and a Proxy otherwise.
 */
package com.evtator.oncall.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface used by clients of the location service to register an
 * IGetLocation callback which receives the location results.
 */
public interface ILocationCallback extends IInterface {
        /**
         * A null argument is allowed; it is sent as a null binder and arrives as null, clearing
         * the stored callback.
         */
        void setCallback(IGetLocation getLocation)
                throws RemoteException;

        /**
         * Local-side IPC implementation stub class.
         */
        abstract class Stub extends Binder implements ILocationCallback {
            /**
             * Written as the interface token by Proxy and checked by enforceInterface in
             * onTransact, so both sides must use the same string.
             */
            private static final String DESCRIPTOR = "com.evtator.oncall.location.ILocationCallback";

            /** Construct the stub and attach it to the interface. */
            public Stub() {
                this.attachInterface(this, DESCRIPTOR);
            }

            /**
             * Cast an IBinder object into an com.evtator.oncall.location.ILocationCallback
             * interface, generating a proxy if needed.
             */
            public static ILocationCallback asInterface(IBinder obj) {
                if ((obj == null)) {
                    return null;
                }
                // Non-null only when the binder was created in this process with this descriptor;
                // then calls skip parceling entirely.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

                if (((iin != null) && (iin instanceof ILocationCallback))) {
                    return ((ILocationCallback) iin);
                }

                return new ILocationCallback.Stub.Proxy(obj);
            }

            /** Returns this stub as its binder */
            @Override
            public IBinder asBinder() {
                return this;
            }

            /**
             * Codes not handled here go to Binder's default handling, which also covers the
             * interface-descriptor query answered below.
             */
            @Override
            public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                switch (code) {
                    case INTERFACE_TRANSACTION: {
                        reply.writeString(DESCRIPTOR);
                        return true;
                    }
                    case TRANSACTION_setCallback: {
                        data.enforceInterface(DESCRIPTOR);
                        // Reads the binder in the order Proxy wrote it, after the token, and wraps
                        // it via IGetLocation.Stub.asInterface, turning a null binder into a null
                        // callback.
                        this.setCallback(IGetLocation.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    }
                }
                return super.onTransact(code, data, reply, flags);
            }

            /**
             * Must match the code Proxy sends; it is the first user transaction code because
             * setCallback is the only method.
             */
            static final int TRANSACTION_setCallback = (IBinder.FIRST_CALL_TRANSACTION);

            /**
             * Class implements a single method.
             */
            private static class Proxy implements ILocationCallback {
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

                @Override
                public void setCallback(IGetLocation getLocation)
                        throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        // Sends the callback's binder, not a copy of the object, so the service
                        // can call back into the client.
                        data.writeStrongBinder((((getLocation != null)) ? (getLocation.asBinder()) : (null)));

                        // Flag 0 makes this a blocking call that waits for the reply.
                        mRemote.transact(Stub.TRANSACTION_setCallback, data, reply, 0);
                        // Rethrows on this side any exception the remote side wrote into the
                        // reply.
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
            }
        }
    }
