/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package core.serve;
/**
 * A binder interface with one call, event(code, data): Stub answers it in the process that serves
 * it, and Proxy sends it from another process through an IBinder.
 */
public interface ICoreClient extends android.os.IInterface
{
  /** Default implementation for ICoreClient. */
  public static class Default implements core.serve.ICoreClient
  {
    @Override public void event(int code, java.lang.String data) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      // No binder stands behind this do-nothing implementation, so it returns null.
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements core.serve.ICoreClient
  {
    private static final java.lang.String DESCRIPTOR = "core.serve.ICoreClient";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process finds
      // it.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an core.serve.ICoreClient interface,
     * generating a proxy if needed.
     */
    public static core.serve.ICoreClient asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // In the same process the binder is the Stub itself and is returned as is. Otherwise each
      // call is wrapped in a Proxy that writes it into parcels.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof core.serve.ICoreClient))) {
        return ((core.serve.ICoreClient)iin);
      }
      return new core.serve.ICoreClient.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // This code asks for the descriptor and is answered without checking an interface token.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_event:
        {
          // Reads the values in the order Proxy.event writes them: the token, the int code, then
          // the string data. Any other order would misread the parcel.
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          java.lang.String _arg1;
          _arg1 = data.readString();
          this.event(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Codes it does not know go to Binder's own handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements core.serve.ICoreClient
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void event(int code, java.lang.String data) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(code);
          _data.writeString(data);
          // Flags 0 make this a blocking call that waits for the reply.
          boolean _status = mRemote.transact(Stub.TRANSACTION_event, _data, _reply, 0);
          // When transact returns false, the call goes to the registered default implementation
          // instead, if one is set.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().event(code, data);
            return;
          }
          // Rethrows here an exception that the remote side wrote into the reply.
          _reply.readException();
        }
        finally {
          // Both parcels go back to the pool, whether or not the call throws.
          _reply.recycle();
          _data.recycle();
        }
      }
      /**
       * Shared by all proxies and set at most once, through setDefaultImpl.
       */
      public static core.serve.ICoreClient sDefaultImpl;
    }
    static final int TRANSACTION_event = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    public static boolean setDefaultImpl(core.serve.ICoreClient impl) {
      // The first non-null implementation stays. Later calls return false and change nothing.
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static core.serve.ICoreClient getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void event(int code, java.lang.String data) throws android.os.RemoteException;
}
