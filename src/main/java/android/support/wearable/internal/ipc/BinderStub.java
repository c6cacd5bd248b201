package android.support.wearable.internal.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** @hide Helper super class for binding service(Binder) communication. */
public abstract class BinderStub extends Binder implements IInterface {

  /**
   * A single static interceptor is shared by all stubs. It is read once per call into a local.
   */
  private static TransactListener interceptor;

  @Override
  public IBinder asBinder() {
    return this;
  }

  /**
   * Handles calls coming over the binder interface. Unknown calls should return false to allow the
   * interceptor or subclass to handle them.
   */
  protected boolean dispatchOwn(int method, Parcel reading, Parcel writing, int flags)
      throws RemoteException {
    // Codes above LAST_CALL_TRANSACTION are system transactions and go to Binder's default
    // handling.
    if (method > IBinder.LAST_CALL_TRANSACTION) {
      return super.onTransact(method, reading, writing, flags);
    }
    // Rejects a caller whose interface token does not match. Returning false passes the call on to
    // the interceptor or fallback.
    reading.enforceInterface(getInterfaceDescriptor());
    return false;
  }

  /** Dispatched when no interceptor is set. */
  protected boolean dispatchFallback(int method, Parcel reading, Parcel writing, int flags) {
    return false;
  }

  @Override
  public boolean onTransact(int method, Parcel reading, Parcel writing, int flags)
      throws RemoteException {
    // The stub's own dispatch is tried first. The interceptor only sees calls it leaves unhandled.
    if (dispatchOwn(method, reading, writing, flags)) {
      return true;
    }
    TransactListener transactListener = interceptor;
    if (transactListener == null) {
      return dispatchFallback(method, reading, writing, flags);
    }
    return transactListener.interceptTransact(
        BinderStub.this, method, reading, writing, flags);
  }
}
