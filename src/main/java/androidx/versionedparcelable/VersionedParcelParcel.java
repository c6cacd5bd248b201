package androidx.versionedparcelable;

import static android.support.annotation.RestrictTo.Scope.LIBRARY_GROUP;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.RestrictTo;
import android.util.SparseIntArray;

/*
 * Implements the {@link VersionedParcel} contract as a simple wrapper for a {@link Parcel}.
 */
@RestrictTo(LIBRARY_GROUP)
class VersionedParcelParcel extends VersionedParcel {

    /**
     * Maps each field id to the data position where its header starts; closeField() looks it up to
     * fill in the size slot.
     */
    private final SparseIntArray mPositionLookup = new SparseIntArray();
    private final Parcel mParcel;
    private final int mEnd;
    private final int mOffset;
    private final String mPrefix;

    /**
     * The field whose header was opened last; -1 means none is open, so closeField() has nothing to close.
     */
    private int mCurrentField = -1;
    /**
     * Read cursor, the start of the next field header to examine; it starts at mOffset and only moves
     * forward.
     */
    private int mNextRead = 0;

    /**
     * Covers the parcel from its current position to its data size, so reading starts wherever the
     * caller left the parcel.
     */
    VersionedParcelParcel(Parcel p) {
        this(p, p.dataPosition(), p.dataSize(), "");
    }

    @SuppressWarnings("WeakerAccess")
    VersionedParcelParcel(Parcel p, int start, int end, String prefix) {
        mParcel = p;
        mOffset = start;
        mEnd = end;
        mNextRead = mOffset;
        mPrefix = prefix;
    }

    /**
     * Scans headers in order and returns the position just after the matching header's id, or -1;
     * fields before the cursor are never revisited.
     */
    private int readUntilField(int fieldId) {
        // Check for the next field until we find a matching one.
        while (mNextRead < mEnd) {
            mParcel.setDataPosition(mNextRead);
            int size = mParcel.readInt();
            int id = mParcel.readInt();
            // The size written by closeField() counts from the header start, so adding it lands on the next
            // header.
            mNextRead += size;

            if (id == fieldId) {
                return mParcel.dataPosition();
            }
        }

        // Field not found!
        return -1;
    }

    /**
     * Closes the open field by writing its byte length into the slot reserved at its start, then
     * restores the write position.
     */
    @Override
    public void closeField() {
        final int currentField = mCurrentField;
        if (currentField >= 0) {
            final int offset = mPositionLookup.get(currentField);
            int pos = mParcel.dataPosition();
            mParcel.setDataPosition(offset);
            // The size includes the 8-byte header, so a field holding one int records 12.
            mParcel.writeInt(pos - offset);
            mParcel.setDataPosition(pos);
        }
    }

    @Override
    public boolean readField(int fieldId) {
        // A miss runs the cursor to mEnd, so every later readField() on this parcel also misses.
        int offset = readUntilField(fieldId);
        if (offset == -1) {
            return false;
        }
        // Leaves the parcel just after the id, so the caller reads the field's value next.
        mParcel.setDataPosition(offset);
        return true;
    }

    @Override
    protected VersionedParcel createSubParcel() {
        // Nested parcel reads from the current position up to the end of the last found field;
        // before any field is found it reads up to mEnd.
        return new VersionedParcelParcel(mParcel, mParcel.dataPosition(),
                mNextRead == mOffset ? mEnd : mNextRead,
                mPrefix + "  ");
    }

    @Override
    public void writeByteArray(byte[] bytes) {
        if (bytes != null) {
            mParcel.writeInt(bytes.length);
            mParcel.writeByteArray(bytes);
        } else {
            // -1 marks null; readByteArray() returns null for any negative length.
            mParcel.writeInt(-1);
        }
    }

    @Override
    public void writeInt(int val) {
        mParcel.writeInt(val);
    }

    @Override
    public void setOutputField(int fieldId) {
        // The previous field is closed first, so each size covers only its own field's data.
        closeField();
        mCurrentField = fieldId;
        // Reserve space for the size and id for now, write them in closeField().
        mPositionLookup.put(fieldId, mParcel.dataPosition());
        writeInt(0);
        writeInt(fieldId);
    }

    @Override
    public void writeParcelable(Parcelable p) {
        mParcel.writeParcelable(p, 0);
    }

    @Override
    public void writeString(String s) {
        mParcel.writeString(s);
    }

    @Override
    public int readInt() {
        return mParcel.readInt();
    }

    @Override
    public String readString() {
        return mParcel.readString();
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        // Parcelable classes are resolved with this class's loader.
        final ClassLoader loader = getClass().getClassLoader();
        return mParcel.readParcelable(loader);
    }

    @Override
    public byte[] readByteArray() {
        // Any negative length means null was written.
        final int len = mParcel.readInt();
        if (len < 0) {
            return null;
        }
        byte[] bytes = new byte[len];
        mParcel.readByteArray(bytes);
        return bytes;
    }

    @Override
    public void writeByteArray(byte[] bytes, int offset, int len) {
        if (bytes != null) {
            // Writes len, not bytes.length, so readByteArray() returns exactly the slice.
            mParcel.writeInt(len);
            mParcel.writeByteArray(bytes, offset, len);
        } else {
            mParcel.writeInt(-1);
        }
    }

    @Override
    public void writeLong(long val) {
        mParcel.writeLong(val);
    }

    @Override
    public void writeFloat(float val) {
        mParcel.writeFloat(val);
    }

    @Override
    public void writeDouble(double val) {
        mParcel.writeDouble(val);
    }

    @Override
    public void writeStrongBinder(IBinder val) {
        mParcel.writeStrongBinder(val);
    }

    @Override
    public void writeStrongInterface(IInterface val) {
        mParcel.writeStrongInterface(val);
    }

    @Override
    public void writeBoolean(boolean val) {
        // A boolean takes a full int; readBoolean() treats any non-zero value as true.
        mParcel.writeInt(val ? 1 : 0);
    }

    @Override
    public void writeBundle(Bundle val) {
        mParcel.writeBundle(val);
    }

    @Override
    public long readLong() {
        return mParcel.readLong();
    }

    @Override
    public float readFloat() {
        return mParcel.readFloat();
    }

    @Override
    public double readDouble() {
        return mParcel.readDouble();
    }

    @Override
    public IBinder readStrongBinder() {
        return mParcel.readStrongBinder();
    }

    @Override
    public boolean readBoolean() {
        return mParcel.readInt() != 0;
    }

    @Override
    public Bundle readBundle() {
        return mParcel.readBundle(getClass().getClassLoader());
    }
}
