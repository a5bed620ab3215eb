/*
 * Binder interface between an activity and a service for two argument-free commands, start and
 * stop. Stub dispatches incoming transaction codes to the implementation's start or stop. Proxy
 * turns each call into a transaction carrying only the interface token. asInterface returns the
 * local implementation when caller and service share a process, and wraps the binder in a Proxy
 * otherwise.
 */
package com.evtator.oncall.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * This is the Interface between the activity and the service
 *  It defines the methods that the IBinder will implement
 */
public interface ILocationService extends IInterface {

    /**
     * Carries no data either way; the call only signals the implementation.
     */
    void start() throws RemoteException;

    void stop() throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements ILocationService {
        /**
         * Must be identical on both sides; Proxy writes it and onTransact verifies it before
         * dispatching.
         */
        private static final String DESCRIPTOR = "com.evtator.oncall.location.ILocationService";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.evtator.oncall.location.ILocationService
         * interface, generating a proxy if needed.
         */
        public static ILocationService asInterface(IBinder obj) {
            // A null binder, for example before a service connection exists, yields null rather
            // than a Proxy.
            if ((obj == null)) {
                return null;
            }
            // Finds the stub attached in the constructor when the binder is local, which avoids
            // parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            if (iin != null && iin instanceof ILocationService) {
                return (ILocationService) iin;
            }

            return new ILocationService.Stub.Proxy(obj);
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
            // Each case checks the token, runs the method, then writes an empty success reply for
            // Proxy's readException.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_start: {
                    data.enforceInterface(DESCRIPTOR);
                    this.start();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stop();
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * start and stop use consecutive codes from the first user transaction; Proxy and
         * onTransact both use these constants, so renumbering must keep them distinct.
         */
        static final int TRANSACTION_start = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Proxy forwarding the calls to the remote binder.
         */
        private static class Proxy implements ILocationService {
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
            public void start() throws RemoteException {
                // Parcels come from the shared pool and are recycled in the finally block, even
                // when the transaction throws.
                android.os.Parcel data = Parcel.obtain();
                android.os.Parcel reply = Parcel.obtain();
                try {
                    // The token is the only payload; onTransact's enforceInterface rejects a
                    // parcel without it.
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Flag 0 blocks until the remote start returns.
                    mRemote.transact(Stub.TRANSACTION_start, data, reply, 0);
                    // Surfaces any exception the remote side wrote, instead of returning silently.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                android.os.Parcel data = Parcel.obtain();
                android.os.Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Same blocking exchange as start, but with the stop code, so the remote side
                    // runs stop.
                    mRemote.transact(Stub.TRANSACTION_stop, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
