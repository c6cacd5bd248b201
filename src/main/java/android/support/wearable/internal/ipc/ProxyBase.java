/*
 * Client-side base for binder proxies. A subclass takes a request from newRequestParcel, already
 * stamped with the interface token, fills it, and passes it to transactAndRead for the reply.
 */
package android.support.wearable.internal.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** @hide Base class for proxies. */
public abstract class ProxyBase implements IInterface {

  private final IBinder remote;
  private final String descriptor;

  protected ProxyBase(IBinder remote, String descriptor) {
    this.remote = remote;
    this.descriptor = descriptor;
  }

  protected Parcel newRequestParcel() {
    Parcel result = Parcel.obtain();
    result.writeInterfaceToken(descriptor);
    return result;
  }

  /**
   * The request is recycled in every case, and the reply only when a RuntimeException escapes, so
   * on success the caller owns the reply.
   */
  protected Parcel transactAndRead(int method, Parcel writing) throws RemoteException {
    Parcel reading = Parcel.obtain();
    try {
      remote.transact(method, writing, reading, 0 /* flags */);
      reading.readException();
    } catch (RuntimeException _exception) {
      reading.recycle();
      throw _exception;
    } finally {
      writing.recycle();
    }
    return reading;
  }

  @Override
  public IBinder asBinder() {
    return remote;
  }
}
