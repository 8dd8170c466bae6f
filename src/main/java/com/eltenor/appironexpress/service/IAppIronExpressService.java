/*
 * Binder interface with a single call, run, that returns a boolean across process boundaries. Stub
 * is the server side: onTransact checks the interface token, calls run, and writes a no-exception
 * header plus 1 or 0 into the reply. Proxy is the client side: it writes the same token, sends
 * TRANSACTION_run, then reads the exception header and the int back. asInterface chooses between
 * the two, and a default implementation can be registered once for when the remote side does not
 * handle the call.
 */
package com.eltenor.appironexpress.service;

import android.os.IBinder;
import android.os.RemoteException;

import com.eltenor.appironexpress.AppIronException;

@SuppressWarnings("ALL")
public interface IAppIronExpressService extends android.os.IInterface {
    boolean run() throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements com.eltenor.appironexpress.service.IAppIronExpressService {
        private static final java.lang.String DESCRIPTOR = "com.eltenor.appironexpress.service.IAppIronExpressService";
        /**
         * Transaction code for run; Proxy.run and onTransact must use the same value.
         */
        public static final int TRANSACTION_run = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.eltenor.appironexpress.service.IAppIronExpressService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface finds the Stub registered by attachInterface only when the
            // binder lives in this process, so same-process callers skip parceling; any other
            // binder is wrapped in a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.eltenor.appironexpress.service.IAppIronExpressService))) {
                return ((com.eltenor.appironexpress.service.IAppIronExpressService) iin);
            }
            return new com.eltenor.appironexpress.service.IAppIronExpressService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            if (code == TRANSACTION_run) {
                // Rejects parcels whose interface token does not match DESCRIPTOR, which Proxy.run
                // writes first.
                data.enforceInterface(descriptor);
                boolean _result = this.run();
                reply.writeNoException();
                reply.writeInt(((_result) ? (1) : (0)));
                return true;
            }
            // INTERFACE_TRANSACTION lets a client ask which interface this binder implements;
            // unknown codes go to Binder.onTransact.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            } else {
                return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements com.eltenor.appironexpress.service.IAppIronExpressService {
            public static IAppIronExpressService sDefaultImpl;
            private android.os.IBinder mRemote;

            public Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean run() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // transact returns false when the remote side did not handle the code; only
                    // then, and only with a registered default, does run fall back to the local
                    // implementation.
                    boolean _status = mRemote.transact(TRANSACTION_run, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().run();
                    }
                    // Reads in the same order onTransact writes: first the exception header, which
                    // rethrows a server-side exception, then the boolean as an int.
                    _reply.readException();
                    _result = (_reply.readInt() != 0);
                } finally {
                    // Parcels come from a pool, so both are recycled in finally, even on the early
                    // default return or an exception.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        public static boolean setDefaultImpl(IAppIronExpressService impl) {
            // Registration happens once: a second call throws even with the same object, and a
            // null impl registers nothing and returns false.
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException(AppIronException.formatMessage(""));
            }

            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }

            return false;
        }

        public static IAppIronExpressService getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * Fallback that answers run with false and has no binder.
     */
    class Default implements IAppIronExpressService {

        @Override
        public boolean run() throws RemoteException {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
