/*
 * Defines a Binder IPC contract with one call, getShareInfo, that returns a ShareLoginInfo from
 * another process. The Stub is the service side: a server extends it and implements getShareInfo,
 * and onTransact unmarshals each request, calls that method and writes the result. asInterface
 * gives clients either the local Stub, when caller and service share a process, or a Proxy that
 * marshals the call across the binder. Both sides must agree on the descriptor token and on the
 * reply layout, which is an int presence flag followed by the object's fields.
 */
package com.calneno.sharelogin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ILoginShareService extends IInterface {
    abstract class Stub extends Binder implements ILoginShareService {
        // Identifies the particular interface.
        // To ensure queries of the right type, you should generally use the
        // fully-qualified class name.
        private static final String DESCRIPTOR = "com.calneno.sharelogin.ILoginShareService";

        // Transaction code definitions for the methods.
        static final int TRANSACTION_getShareInfo = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Registering this object under DESCRIPTOR is what lets queryLocalInterface in asInterface
         * find it for same-process callers.
         */
        public Stub() {
            // Binding to the remote object, marks the interface as implemented.
            this.attachInterface(this, DESCRIPTOR);
        }

        // Cast an IBinder object into an interface, creating a proxy if needed.
        public static ILoginShareService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            // A non-null local interface means the binder lives in this process, so calls go
            // straight to the Stub without marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof ILoginShareService)) {
                return (ILoginShareService)iin;
            }

            // Otherwise the binder is remote, and every call must be parceled through a Proxy.
            return (ILoginShareService)new Proxy(obj);
        }

        @Override public IBinder asBinder() {
            return this;
        }

        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the standard descriptor query so callers can check which interface this
                // binder serves.
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_getShareInfo: {
                    // Rejects parcels whose interface token differs from DESCRIPTOR, which the
                    // Proxy writes first into every request.
                    data.enforceInterface(DESCRIPTOR);

                    ShareLoginInfo shareLoginInfo = getShareInfo();
                    reply.writeNoException();
                    // Reply layout is 1 followed by the object's fields, or 0 alone for null; the
                    // Proxy reads this flag before deciding whether to unparcel.
                    if ((shareLoginInfo != null)) {
                        reply.writeInt(1);
                        shareLoginInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }

            // Unknown transaction codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        // Client side proxy forwarding calls to the remote binder
        private static class Proxy implements ILoginShareService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * 获取分享登录信息
             */
            @Override public ShareLoginInfo getShareInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ShareLoginInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    // Flags 0 makes this a synchronous call that blocks until the remote
                    // onTransact has filled _reply.
                    mRemote.transact(Stub.TRANSACTION_getShareInfo, _data, _reply, 0);
                    // Rethrows any exception the server side wrote into the reply, before the
                    // payload is read.
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = ShareLoginInfo.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    // Both parcels come from a pool via obtain and are returned here even if
                    // transact or reading throws.
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }

    /**
     * 获取分享登录信息
     */
    ShareLoginInfo getShareInfo() throws RemoteException;
}
