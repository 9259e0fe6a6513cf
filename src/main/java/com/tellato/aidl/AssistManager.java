/*
 * Binder IPC contract with one call, requestInformation, which takes a service id and returns a
 * Map. Stub is the service side: it decodes incoming transactions and calls the implementation.
 * asInterface gives callers either that local object or a Proxy that marshals each call into a
 * Parcel, sends it through the remote binder and reads the map back. Both sides must use the same
 * descriptor and transaction codes.
 */
package com.tellato.aidl;

public interface AssistManager extends android.os.IInterface {
    public static abstract class Stub extends android.os.Binder implements com.tellato.aidl.AssistManager {
        private static final java.lang.String DESCRIPTOR = "com.tellato.aidl.IAssistManager";

        static final int TRANSACTION_requestInformation = 1;

        static final int TRANSACTION_setVolume = 2;

        static final int TRANSACTION_unBoned = 3;

        /**
         * Attaches this object as the local interface, so asInterface finds it in this process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder; a binder in this process that already implements the
         * interface is returned directly, skipping marshalling, and any other binder is wrapped in
         * a new Proxy.
         */
        public static com.tellato.aidl.AssistManager asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.tellato.aidl.AssistManager))) {
                return ((com.tellato.aidl.AssistManager) iin);
            }
            return new com.tellato.aidl.AssistManager.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Decodes a call that a Proxy sent and hands it to this implementation; the reply carries
         * the result map.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the system's descriptor query; replying with DESCRIPTOR
                // lets clients check which interface they hold.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_requestInformation: {
                    // enforceInterface rejects a parcel whose token is not DESCRIPTOR; the reads
                    // then follow the Proxy's write order: token, then the int id.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    java.util.Map _result = this.requestInformation(_arg0);
                    reply.writeNoException();
                    reply.writeMap(_result);
                    return true;
                }
                // Codes without a case here fall to Binder's default handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static com.tellato.aidl.AssistManager getDefaultImpl() {
            return com.tellato.aidl.AssistManager.Stub.Proxy.sDefaultImpl;
        }

        private static class Proxy implements com.tellato.aidl.AssistManager {
            public static com.tellato.aidl.AssistManager sDefaultImpl;

            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            public android.os.IBinder asBinder() {
                return remote;
            }

            public java.util.Map requestInformation(int serviceID) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.Map _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(serviceID);
                    // If transact reports the code unhandled and a default implementation is set,
                    // the call runs on that object locally instead of reading the reply.
                    boolean _status = remote.transact(TRANSACTION_requestInformation, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().requestInformation(serviceID);
                    }
                    // readException rethrows an exception the service wrote into the reply; the
                    // map is read with this class's loader, and both parcels are recycled on every
                    // path.
                    _reply.readException();
                    java.lang.ClassLoader cl = this.getClass().getClassLoader();
                    _result = _reply.readHashMap(cl);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    java.util.Map requestInformation(int serviceID) throws android.os.RemoteException;
}
