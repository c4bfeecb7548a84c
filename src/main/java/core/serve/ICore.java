/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package core.serve;
/**
 * Contract between a client and a service behind a Binder. Callers hold an ICore, and
 * Stub.asInterface decides whether that is the service object itself or a Proxy that turns each
 * call into a Parcel transaction. Every method may throw RemoteException, which on the Proxy path
 * reports a failed or dead remote side.
 */
public interface ICore extends android.os.IInterface
{
  /** Default implementation for ICore. */
  public static class Default implements core.serve.ICore
  {
    /**
     * Each method of this fallback answers without touching any Binder: the void methods do
     * nothing, and the others return false, 0, 0L or null. A Proxy uses a fallback like this only
     * after Stub.setDefaultImpl has installed one and a transact call reports its code as
     * unhandled.
     */
    @Override public void test() throws android.os.RemoteException
    {
    }
    /**
     * Returns false whatever the five strings are. A caller cannot tell this answer apart from a
     * remote init that reported failure.
     */
    @Override public boolean init(java.lang.String appId, java.lang.String appKey, java.lang.String orgUrl, java.lang.String imUrl, java.lang.String wssUrl) throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean setUrl(java.lang.String orgUrl, java.lang.String imUrl, java.lang.String wssUrl) throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean login(java.lang.String appToken, java.lang.String companyId, java.lang.String account, java.lang.String name, java.lang.String face) throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean logout() throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean loadTopicByMessage() throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean loadTopicByReserved() throws android.os.RemoteException
    {
      return false;
    }
    /**
     * Returns 0L, so a caller served by this fallback receives topic id 0 rather than an
     * exception.
     */
    @Override public long createTopic(java.util.List<java.lang.String> receivers) throws android.os.RemoteException
    {
      return 0L;
    }
    @Override public boolean quitTopic(long topicId) throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean kickOutTopic(long topicId, java.util.List<java.lang.String> users) throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean addTopicUser(long topicId, java.util.List<java.lang.String> users) throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean setTopicName(long topicId, java.lang.String name) throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean setTopicManager(long topicId, java.lang.String username) throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean setTopicNotify(long topicId, boolean enable) throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean setTopicReserved(long topicId, boolean enable) throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean setTopicFixTop(long topicId, boolean enable) throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean loadTopicById(long topicId) throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean loadOrganization() throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean setCompanyId(java.lang.String companyId) throws android.os.RemoteException
    {
      return false;
    }
    /**
     * Hands back 0 as the registration id without keeping the plugin. On this class, unregister(0)
     * likewise does nothing.
     */
    @Override public int register(core.serve.ICoreClient plugin) throws android.os.RemoteException
    {
      return 0;
    }
    @Override public void unregister(int pluginId) throws android.os.RemoteException
    {
    }
    @Override public boolean startWebSocket(int mobileDeviceType, java.lang.String mobileDeviceToken) throws android.os.RemoteException
    {
      return false;
    }
    @Override public boolean stopWebSocket() throws android.os.RemoteException
    {
      return false;
    }
    /**
     * Returns null, not an empty list, so callers going through this fallback must check for null
     * before iterating.
     */
    @Override public java.util.List<core.serve.vo.UploadFile> uploadFile(java.util.List<java.lang.String> filePaths) throws android.os.RemoteException
    {
      return null;
    }
    /**
     * A null Message is a legal answer here. The Stub sends it as a 0 presence flag, and the Proxy
     * turns that flag back into null.
     */
    @Override public core.serve.vo.Message sendWebSocketText(long topicId, java.lang.String content) throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.lang.String getWebSocketToken() throws android.os.RemoteException
    {
      return null;
    }
    @Override public int version() throws android.os.RemoteException
    {
      return 0;
    }
    @Override
    public android.os.IBinder asBinder() {
      // No Binder backs this object, so asBinder yields null, and anything that passes it on as a
      // binder passes null.
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements core.serve.ICore
  {
    /**
     * Interface token shared by both ends. Each Proxy call writes it first, each onTransact case
     * checks it with enforceInterface, and attachInterface registers the stub under it. Both
     * processes must use the identical string, or every call fails the check.
     */
    private static final java.lang.String DESCRIPTOR = "core.serve.ICore";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registers this stub with its own Binder. As a result, queryLocalInterface(DESCRIPTOR) in
      // the same process returns this object, which lets asInterface skip the Proxy.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an core.serve.ICore interface,
     * generating a proxy if needed.
     */
    public static core.serve.ICore asInterface(android.os.IBinder obj)
    {
      // A null binder maps to a null ICore rather than to a Proxy wrapping null.
      if ((obj==null)) {
        return null;
      }
      // queryLocalInterface returns non-null only when the binder is a local object attached under
      // this descriptor, that is, a Stub in the caller's own process.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof core.serve.ICore))) {
        // Same-process case: the caller gets the Stub itself, and calls run directly on the
        // caller's thread with no Parcel marshalling.
        return ((core.serve.ICore)iin);
      }
      // Cross-process case: each call to asInterface creates a new Proxy around the remote binder,
      // and every method on it becomes a blocking transact.
      return new core.serve.ICore.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      // The Stub is itself the Binder, so the binder handed to clients is this very instance.
      return this;
    }
    /**
     * Service-side dispatcher for each transaction arriving on a Binder thread. The switch picks
     * the method by code, reads arguments from data in exactly the order the matching Proxy method
     * wrote them, and invokes the abstract method. It then writes the no-exception marker followed
     * by the result to reply, and returning true tells Binder the code was handled.
     */
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // Descriptor query from Binder itself. It is answered without enforceInterface because no
        // interface token precedes it.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_test:
        {
          // Checks that the caller wrote DESCRIPTOR as its interface token. On a mismatch, Parcel
          // throws SecurityException and the method is never invoked.
          data.enforceInterface(descriptor);
          this.test();
          // The marker goes first so the Proxy's readException finds it before any result. If
          // test() throws, this line is never reached.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_init:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          // The five strings are read by position as appId, appKey, orgUrl, imUrl and wssUrl,
          // mirroring the writes in Proxy.init. A Parcel carries no field names, so swapping two
          // reads would silently pass, say, orgUrl as appKey. readString returns null where the
          // caller wrote null.
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          java.lang.String _arg2;
          _arg2 = data.readString();
          java.lang.String _arg3;
          _arg3 = data.readString();
          java.lang.String _arg4;
          _arg4 = data.readString();
          boolean _result = this.init(_arg0, _arg1, _arg2, _arg3, _arg4);
          reply.writeNoException();
          // Booleans travel as ints: true becomes 1 and false becomes 0, and the Proxy treats any
          // nonzero value as true.
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_setUrl:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          java.lang.String _arg2;
          _arg2 = data.readString();
          boolean _result = this.setUrl(_arg0, _arg1, _arg2);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_login:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          java.lang.String _arg2;
          _arg2 = data.readString();
          java.lang.String _arg3;
          _arg3 = data.readString();
          java.lang.String _arg4;
          _arg4 = data.readString();
          // Same positional rule as init: appToken, companyId, account, name and face must be read
          // in the order the Proxy writes them.
          boolean _result = this.login(_arg0, _arg1, _arg2, _arg3, _arg4);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_logout:
        {
          data.enforceInterface(descriptor);
          // Methods without arguments still check the token; the reply then holds only the marker
          // and a 1 or 0 result.
          boolean _result = this.logout();
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_loadTopicByMessage:
        {
          data.enforceInterface(descriptor);
          boolean _result = this.loadTopicByMessage();
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_loadTopicByReserved:
        {
          data.enforceInterface(descriptor);
          boolean _result = this.loadTopicByReserved();
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_createTopic:
        {
          data.enforceInterface(descriptor);
          java.util.List<java.lang.String> _arg0;
          // createStringArrayList rebuilds the list from a length prefix. A null list written by
          // the Proxy arrives as null, and an empty one arrives as an empty list.
          _arg0 = data.createStringArrayList();
          long _result = this.createTopic(_arg0);
          reply.writeNoException();
          // The topic id goes out as a 64-bit long and is read back with readLong. Writing an int
          // here instead would leave the Proxy reading past the reply data.
          reply.writeLong(_result);
          return true;
        }
        case TRANSACTION_quitTopic:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          boolean _result = this.quitTopic(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_kickOutTopic:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          // topicId is read before the users list because Proxy.kickOutTopic writes them in that
          // order.
          _arg0 = data.readLong();
          java.util.List<java.lang.String> _arg1;
          _arg1 = data.createStringArrayList();
          boolean _result = this.kickOutTopic(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_addTopicUser:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          java.util.List<java.lang.String> _arg1;
          _arg1 = data.createStringArrayList();
          boolean _result = this.addTopicUser(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_setTopicName:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          java.lang.String _arg1;
          _arg1 = data.readString();
          boolean _result = this.setTopicName(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_setTopicManager:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          java.lang.String _arg1;
          _arg1 = data.readString();
          boolean _result = this.setTopicManager(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_setTopicNotify:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          boolean _arg1;
          // The flag is decoded as 0 != readInt(). The Proxy writes 1 for true, so enable becomes
          // true; a 0 gives false.
          _arg1 = (0!=data.readInt());
          boolean _result = this.setTopicNotify(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_setTopicReserved:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          boolean _arg1;
          _arg1 = (0!=data.readInt());
          boolean _result = this.setTopicReserved(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_setTopicFixTop:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          boolean _arg1;
          _arg1 = (0!=data.readInt());
          boolean _result = this.setTopicFixTop(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_loadTopicById:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          boolean _result = this.loadTopicById(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_loadOrganization:
        {
          data.enforceInterface(descriptor);
          boolean _result = this.loadOrganization();
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_setCompanyId:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          boolean _result = this.setCompanyId(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_register:
        {
          data.enforceInterface(descriptor);
          core.serve.ICoreClient _arg0;
          // The client callback arrives as a raw strong binder. That type's Stub.asInterface turns
          // it back into an ICoreClient before register sees it.
          _arg0 = core.serve.ICoreClient.Stub.asInterface(data.readStrongBinder());
          int _result = this.register(_arg0);
          reply.writeNoException();
          // The int id returned by register is the value a client later passes to unregister.
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_unregister:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          // unregister returns nothing, so the reply carries only the no-exception marker, and the
          // Proxy reads no result after readException.
          this.unregister(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_startWebSocket:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          java.lang.String _arg1;
          // mobileDeviceType is read as an int before the token string, matching the write order
          // in Proxy.startWebSocket.
          _arg1 = data.readString();
          boolean _result = this.startWebSocket(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_stopWebSocket:
        {
          data.enforceInterface(descriptor);
          boolean _result = this.stopWebSocket();
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_uploadFile:
        {
          data.enforceInterface(descriptor);
          java.util.List<java.lang.String> _arg0;
          _arg0 = data.createStringArrayList();
          java.util.List<core.serve.vo.UploadFile> _result = this.uploadFile(_arg0);
          reply.writeNoException();
          // writeTypedList writes the element count and then each UploadFile. A null result is
          // written as count -1, which the Proxy's createTypedArrayList turns back into null.
          reply.writeTypedList(_result);
          return true;
        }
        case TRANSACTION_sendWebSocketText:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          java.lang.String _arg1;
          _arg1 = data.readString();
          core.serve.vo.Message _result = this.sendWebSocketText(_arg0, _arg1);
          reply.writeNoException();
          // A presence flag precedes the Message: 1 followed by its parcelled fields, or 0 alone
          // for null. Proxy.sendWebSocketText checks this flag before calling CREATOR.
          if ((_result!=null)) {
            reply.writeInt(1);
            // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the object is being written
            // as a method result.
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_getWebSocketToken:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getWebSocketToken();
          reply.writeNoException();
          // writeString accepts null, so a missing token reaches the Proxy as null rather than as
          // an error.
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_version:
        {
          data.enforceInterface(descriptor);
          int _result = this.version();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        default:
        {
          // Unknown codes go to Binder.onTransact, which returns false for codes it does not
          // handle. That false is what makes a calling Proxy consult getDefaultImpl().
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    /**
     * Client-side ICore for a binder in another process. Each method obtains two pooled Parcels,
     * writes DESCRIPTOR and its arguments, and calls transact. When transact returns false and a
     * default implementation exists, it answers from that; otherwise it reads the exception marker
     * and then the result. Both Parcels are recycled in finally.
     */
    private static class Proxy implements core.serve.ICore
    {
      /**
       * The remote binder every call is sent through; it is set once in the constructor and never
       * reassigned.
       */
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        // Returns the remote binder, not the Proxy, so passing this ICore on to another process
        // hands over the service's own binder.
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void test() throws android.os.RemoteException
      {
        // Parcels come from a shared pool and must go back through recycle. The finally block
        // returns both on every path, including fallback returns and a thrown RemoteException.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Flags 0 make this a two-way call: the caller's thread blocks until the service's
          // onTransact has written the reply. Called from the main thread, it holds the UI for as
          // long as the service takes.
          boolean _status = mRemote.transact(Stub.TRANSACTION_test, _data, _reply, 0);
          // transact returns false when the receiving side did not handle this code. Only then,
          // and only if a default implementation is installed, is the call answered locally;
          // without one, execution continues and reads the reply as usual.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().test();
            return;
          }
          // readException rethrows an exception that the service reported in place of the
          // no-exception marker, before any result is read.
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public boolean init(java.lang.String appId, java.lang.String appKey, java.lang.String orgUrl, java.lang.String imUrl, java.lang.String wssUrl) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The argument order here defines the wire format for init, and the Stub reads the five
          // strings back in this same sequence.
          _data.writeString(appId);
          _data.writeString(appKey);
          _data.writeString(orgUrl);
          _data.writeString(imUrl);
          _data.writeString(wssUrl);
          boolean _status = mRemote.transact(Stub.TRANSACTION_init, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            // The fallback receives the caller's original arguments rather than the Parcel, so it
            // sees exactly what was passed in.
            return getDefaultImpl().init(appId, appKey, orgUrl, imUrl, wssUrl);
          }
          _reply.readException();
          // Any nonzero int decodes as true; the Stub writes 1 or 0.
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean setUrl(java.lang.String orgUrl, java.lang.String imUrl, java.lang.String wssUrl) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(orgUrl);
          _data.writeString(imUrl);
          _data.writeString(wssUrl);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setUrl, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().setUrl(orgUrl, imUrl, wssUrl);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean login(java.lang.String appToken, java.lang.String companyId, java.lang.String account, java.lang.String name, java.lang.String face) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(appToken);
          _data.writeString(companyId);
          _data.writeString(account);
          _data.writeString(name);
          _data.writeString(face);
          boolean _status = mRemote.transact(Stub.TRANSACTION_login, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().login(appToken, companyId, account, name, face);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean logout() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_logout, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().logout();
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean loadTopicByMessage() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_loadTopicByMessage, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().loadTopicByMessage();
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean loadTopicByReserved() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_loadTopicByReserved, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().loadTopicByReserved();
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public long createTopic(java.util.List<java.lang.String> receivers) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        long _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // writeStringList writes the length and then each string. A null receivers list is
          // written as -1 and reaches the service as null.
          _data.writeStringList(receivers);
          boolean _status = mRemote.transact(Stub.TRANSACTION_createTopic, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().createTopic(receivers);
          }
          _reply.readException();
          // The new topic id is a long. The Stub writes it with writeLong, so both sides read
          // eight bytes.
          _result = _reply.readLong();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean quitTopic(long topicId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(topicId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_quitTopic, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().quitTopic(topicId);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean kickOutTopic(long topicId, java.util.List<java.lang.String> users) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(topicId);
          // users follows topicId on the wire, and the Stub reads the long first, then the list.
          _data.writeStringList(users);
          boolean _status = mRemote.transact(Stub.TRANSACTION_kickOutTopic, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().kickOutTopic(topicId, users);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean addTopicUser(long topicId, java.util.List<java.lang.String> users) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(topicId);
          _data.writeStringList(users);
          boolean _status = mRemote.transact(Stub.TRANSACTION_addTopicUser, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().addTopicUser(topicId, users);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean setTopicName(long topicId, java.lang.String name) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(topicId);
          _data.writeString(name);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setTopicName, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().setTopicName(topicId, name);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean setTopicManager(long topicId, java.lang.String username) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(topicId);
          _data.writeString(username);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setTopicManager, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().setTopicManager(topicId, username);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean setTopicNotify(long topicId, boolean enable) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(topicId);
          // Booleans are sent as ints, 1 for true and 0 for false, because the Stub decodes them
          // with 0 != readInt().
          _data.writeInt(((enable)?(1):(0)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setTopicNotify, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().setTopicNotify(topicId, enable);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean setTopicReserved(long topicId, boolean enable) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(topicId);
          _data.writeInt(((enable)?(1):(0)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setTopicReserved, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().setTopicReserved(topicId, enable);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean setTopicFixTop(long topicId, boolean enable) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(topicId);
          _data.writeInt(((enable)?(1):(0)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_setTopicFixTop, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().setTopicFixTop(topicId, enable);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean loadTopicById(long topicId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(topicId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_loadTopicById, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().loadTopicById(topicId);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean loadOrganization() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_loadOrganization, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().loadOrganization();
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean setCompanyId(java.lang.String companyId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(companyId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setCompanyId, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().setCompanyId(companyId);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int register(core.serve.ICoreClient plugin) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The callback travels as its binder. A null plugin is written as a null binder;
          // otherwise the service gets a reference it can call back through.
          _data.writeStrongBinder((((plugin!=null))?(plugin.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_register, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().register(plugin);
          }
          _reply.readException();
          // The id read here is the one to hand to unregister later.
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void unregister(int pluginId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(pluginId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_unregister, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unregister(pluginId);
            return;
          }
          // Only the exception marker is read, because unregister has no return value.
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public boolean startWebSocket(int mobileDeviceType, java.lang.String mobileDeviceToken) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(mobileDeviceType);
          _data.writeString(mobileDeviceToken);
          boolean _status = mRemote.transact(Stub.TRANSACTION_startWebSocket, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().startWebSocket(mobileDeviceType, mobileDeviceToken);
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean stopWebSocket() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_stopWebSocket, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().stopWebSocket();
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.util.List<core.serve.vo.UploadFile> uploadFile(java.util.List<java.lang.String> filePaths) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.util.List<core.serve.vo.UploadFile> _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStringList(filePaths);
          boolean _status = mRemote.transact(Stub.TRANSACTION_uploadFile, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().uploadFile(filePaths);
          }
          _reply.readException();
          // Builds a new ArrayList, using UploadFile.CREATOR for each element. A count of -1 in
          // the reply yields null instead of a list.
          _result = _reply.createTypedArrayList(core.serve.vo.UploadFile.CREATOR);
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public core.serve.vo.Message sendWebSocketText(long topicId, java.lang.String content) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        core.serve.vo.Message _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(topicId);
          _data.writeString(content);
          boolean _status = mRemote.transact(Stub.TRANSACTION_sendWebSocketText, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().sendWebSocketText(topicId, content);
          }
          _reply.readException();
          // Reads the presence flag written by the Stub. Nonzero means a Message follows and
          // CREATOR rebuilds it; 0 means the service returned null.
          if ((0!=_reply.readInt())) {
            _result = core.serve.vo.Message.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String getWebSocketToken() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getWebSocketToken, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getWebSocketToken();
          }
          _reply.readException();
          // readString yields null when the service wrote a null token.
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int version() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_version, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().version();
          }
          _reply.readException();
          // The service's version value as a plain int; this layer attaches no meaning to it.
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Fallback shared by every Proxy in the process. Because it is static, installing it through
       * Stub.setDefaultImpl affects all connections at once.
       */
      public static core.serve.ICore sDefaultImpl;
    }
    /**
     * Transaction codes are offsets from FIRST_CALL_TRANSACTION, which is 1, so test is 1, init is
     * 2 and version is 27. Stub and Proxy switch on the same constants, so both ends must number
     * the methods identically or a call runs the wrong method.
     */
    static final int TRANSACTION_test = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_init = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_setUrl = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_login = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_logout = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_loadTopicByMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_loadTopicByReserved = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_createTopic = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_quitTopic = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_kickOutTopic = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_addTopicUser = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_setTopicName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_setTopicManager = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
    static final int TRANSACTION_setTopicNotify = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
    static final int TRANSACTION_setTopicReserved = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
    static final int TRANSACTION_setTopicFixTop = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
    static final int TRANSACTION_loadTopicById = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
    static final int TRANSACTION_loadOrganization = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
    static final int TRANSACTION_setCompanyId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
    static final int TRANSACTION_register = (android.os.IBinder.FIRST_CALL_TRANSACTION + 19);
    static final int TRANSACTION_unregister = (android.os.IBinder.FIRST_CALL_TRANSACTION + 20);
    static final int TRANSACTION_startWebSocket = (android.os.IBinder.FIRST_CALL_TRANSACTION + 21);
    static final int TRANSACTION_stopWebSocket = (android.os.IBinder.FIRST_CALL_TRANSACTION + 22);
    static final int TRANSACTION_uploadFile = (android.os.IBinder.FIRST_CALL_TRANSACTION + 23);
    static final int TRANSACTION_sendWebSocketText = (android.os.IBinder.FIRST_CALL_TRANSACTION + 24);
    static final int TRANSACTION_getWebSocketToken = (android.os.IBinder.FIRST_CALL_TRANSACTION + 25);
    static final int TRANSACTION_version = (android.os.IBinder.FIRST_CALL_TRANSACTION + 26);
    /**
     * Accepts only the first non-null implementation. It returns true when that one is stored, and
     * false for null or once a fallback is already installed, so an installed fallback cannot be
     * replaced or removed through this method.
     */
    public static boolean setDefaultImpl(core.serve.ICore impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    /**
     * Read by each Proxy method when transact returns false; it stays null until setDefaultImpl
     * succeeds.
     */
    public static core.serve.ICore getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  /**
   * The abstract methods below are what a service subclass of Stub implements. onTransact forwards
   * to them on Binder threads, so an implementation may be entered by several calls at once.
   */
  public void test() throws android.os.RemoteException;
  /**
   * init takes five strings whose meaning lies with the service; this layer only passes them along
   * in a fixed order.
   */
  public boolean init(java.lang.String appId, java.lang.String appKey, java.lang.String orgUrl, java.lang.String imUrl, java.lang.String wssUrl) throws android.os.RemoteException;
  public boolean setUrl(java.lang.String orgUrl, java.lang.String imUrl, java.lang.String wssUrl) throws android.os.RemoteException;
  public boolean login(java.lang.String appToken, java.lang.String companyId, java.lang.String account, java.lang.String name, java.lang.String face) throws android.os.RemoteException;
  public boolean logout() throws android.os.RemoteException;
  public boolean loadTopicByMessage() throws android.os.RemoteException;
  public boolean loadTopicByReserved() throws android.os.RemoteException;
  /**
   * createTopic is the only method returning a long, and the Stub and Proxy handle its result with
   * writeLong and readLong.
   */
  public long createTopic(java.util.List<java.lang.String> receivers) throws android.os.RemoteException;
  public boolean quitTopic(long topicId) throws android.os.RemoteException;
  public boolean kickOutTopic(long topicId, java.util.List<java.lang.String> users) throws android.os.RemoteException;
  public boolean addTopicUser(long topicId, java.util.List<java.lang.String> users) throws android.os.RemoteException;
  public boolean setTopicName(long topicId, java.lang.String name) throws android.os.RemoteException;
  public boolean setTopicManager(long topicId, java.lang.String username) throws android.os.RemoteException;
  public boolean setTopicNotify(long topicId, boolean enable) throws android.os.RemoteException;
  public boolean setTopicReserved(long topicId, boolean enable) throws android.os.RemoteException;
  public boolean setTopicFixTop(long topicId, boolean enable) throws android.os.RemoteException;
  public boolean loadTopicById(long topicId) throws android.os.RemoteException;
  public boolean loadOrganization() throws android.os.RemoteException;
  public boolean setCompanyId(java.lang.String companyId) throws android.os.RemoteException;
  /**
   * register and unregister pair up through the int id that register returns.
   */
  public int register(core.serve.ICoreClient plugin) throws android.os.RemoteException;
  public void unregister(int pluginId) throws android.os.RemoteException;
  public boolean startWebSocket(int mobileDeviceType, java.lang.String mobileDeviceToken) throws android.os.RemoteException;
  public boolean stopWebSocket() throws android.os.RemoteException;
  public java.util.List<core.serve.vo.UploadFile> uploadFile(java.util.List<java.lang.String> filePaths) throws android.os.RemoteException;
  /**
   * May return null; the wire format carries an explicit presence flag for that case.
   */
  public core.serve.vo.Message sendWebSocketText(long topicId, java.lang.String content) throws android.os.RemoteException;
  public java.lang.String getWebSocketToken() throws android.os.RemoteException;
  public int version() throws android.os.RemoteException;
}
