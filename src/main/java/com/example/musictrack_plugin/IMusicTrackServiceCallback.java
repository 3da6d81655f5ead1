/*
 * Defines a Binder IPC callback in the shape of generated AIDL code. A caller turns an IBinder
 * into this interface with Stub.asInterface, which returns the local Stub when caller and
 * implementation share a process and otherwise wraps the binder in a Proxy. Each Proxy method
 * writes the interface token and its argument into a Parcel and sends it one-way under a fixed
 * transaction code. On the receiving side, Stub.onTransact checks the token, reads the argument in
 * the same order and calls the matching method on the implementation. Both processes must agree on
 * the descriptor, the codes and the argument order.
 */
package com.example.musictrack_plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method here maps to exactly one transaction code in Stub, and all of them are sent
 * one-way.
 */
public interface IMusicTrackServiceCallback extends IInterface
{
    public void sendPlayFileURL(String mFileURL) throws RemoteException;
    public void sendPlayFilePath(String mFilePath) throws RemoteException;
    public void sendPlayFileIndex(int mCurrentTrack) throws RemoteException;
    public void sendLyric(String lyric) throws RemoteException;
    public void sendStopActivity() throws RemoteException;
    public void sendErrMessage(int errorStatus) throws RemoteException;

    /**
     * Implementations extend Stub and fill in the six methods, and the Stub object itself is what
     * gets passed across processes as the binder.
     */
    public static abstract class Stub extends Binder implements IMusicTrackServiceCallback
    {
        /**
         * Written as the interface token by every Proxy call and checked by enforceInterface in
         * onTransact, so it must be identical on both sides.
         */
        private static final String DESCRIPTOR = "com.example.musictrack_plugin.IMusicTrackServiceCallback";
        /**
         * These codes start at 1, the first code free for user calls. Renumbering one side without
         * the other would route calls to the wrong method.
         */
        static final int TRANSACTION_sendPlayFileURL = 1;
        static final int TRANSACTION_sendPlayFilePath = 2;
        static final int TRANSACTION_sendPlayFileIndex = 3;
        static final int TRANSACTION_sendLyric = 4;
        static final int TRANSACTION_sendStopActivity = 5;
        static final int TRANSACTION_sendErrMessage = 6;

        public Stub()
        {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it and
            // asInterface can skip the Proxy within one process.
            attachInterface(this, DESCRIPTOR);
        }
        /**
         * A null binder yields null. A local binder implementing this interface is returned as
         * itself, with no marshalling. Any other binder is wrapped in a Proxy that marshals every
         * call.
         */
        public static IMusicTrackServiceCallback asInterface(IBinder binder)
        {
            if (binder == null)
                return null;
            IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iinterface != null && iinterface instanceof IMusicTrackServiceCallback)
                return (IMusicTrackServiceCallback)iinterface;
            return new IMusicTrackServiceCallback.Stub.Proxy(binder);
        }
        public IBinder asBinder()
        {
            return this;
        }
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch(code)
            {
                // Answers the framework's descriptor query by writing DESCRIPTOR into the reply.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_sendPlayFileURL:
                    // enforceInterface throws SecurityException if the incoming token is not
                    // DESCRIPTOR, so the argument is never read for a mismatched caller.
                    data.enforceInterface(DESCRIPTOR);
                    String _url = data.readString();
                    sendPlayFileURL(_url);
                    return true;

                case TRANSACTION_sendPlayFilePath:
                    data.enforceInterface(DESCRIPTOR);
                    String _path = data.readString();
                    sendPlayFilePath(_path);
                    return true;

                case TRANSACTION_sendPlayFileIndex:
                    data.enforceInterface(DESCRIPTOR);
                    int _index = data.readInt();
                    sendPlayFileIndex(_index);
                    return true;

                case TRANSACTION_sendLyric:
                    data.enforceInterface(DESCRIPTOR);
                    String _txt = data.readString();
                    sendLyric(_txt);
                    return true;

                case TRANSACTION_sendStopActivity:
                    data.enforceInterface(DESCRIPTOR);
                    sendStopActivity();
                    return true;

                case TRANSACTION_sendErrMessage:
                    data.enforceInterface(DESCRIPTOR);
                    int _error = data.readInt();
                    sendErrMessage(_error);
                    return true;
            }
            // Codes this switch does not handle fall through to Binder's default handling.
            return super.onTransact(code,data,reply,flags);
        }

        private static class Proxy implements IMusicTrackServiceCallback
        {
            private IBinder mRemote;
            Proxy(IBinder remote)
            {
                mRemote = remote;
            }
            public IBinder asBinder()
            {
                return mRemote;
            }
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            public void sendPlayFileURL(String mFileURL) throws RemoteException
            {
                // The Parcel comes from the pool and is recycled in finally, so it is returned
                // even when transact throws.
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(mFileURL);
                    // FLAG_ONEWAY with a null reply means the call returns without waiting, and no
                    // exception from the remote implementation comes back to the caller. The write
                    // order here, token then string, must match the read order in onTransact.
                    mRemote.transact(TRANSACTION_sendPlayFileURL, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            public void sendPlayFilePath(String mFilePath) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(mFilePath);
                    mRemote.transact(TRANSACTION_sendPlayFilePath, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }
            public void sendPlayFileIndex(int mCurrentTrack) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written as an int to match readInt on the receiving side.
                    _data.writeInt(mCurrentTrack);
                    mRemote.transact(TRANSACTION_sendPlayFileIndex, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            public void sendLyric(String lyric) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(lyric);
                    mRemote.transact(TRANSACTION_sendLyric, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }
            public void sendStopActivity() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Carries only the token, because this call has no argument.
                    mRemote.transact(TRANSACTION_sendStopActivity, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }
            public void sendErrMessage(int errorStatus) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errorStatus);
                    mRemote.transact(TRANSACTION_sendErrMessage, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }
        }
    }
}
