package android.support.wearable.internal.ipc;

import android.os.Parcel;

/** Intercepts transactions received by a {@link BinderStub}. */
public interface TransactListener {
  /**
   * Return true if the transaction was handled.
   */
  boolean interceptTransact(BinderStub stub, int method, Parcel reading, Parcel writing, int flags);
}
