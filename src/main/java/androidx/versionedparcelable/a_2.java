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
class a_2 extends VersionedParcel {

    private final SparseIntArray a = new SparseIntArray();
    private final Parcel b;
    private final int d;
    private final int c;
    private final String e;

    /**
     * The field whose header was opened last; -1 means none is open, so closeField() has nothing to close.
     */
    private int f = -1;
    /**
     * Read cursor, the start of the next field header to examine; it starts at c and only moves
     * forward.
     */
    private int g = 0;

    a_2(Parcel p) {
        this(p, p.dataPosition(), p.dataSize(), "");
    }

    @SuppressWarnings("WeakerAccess")
    a_2(Parcel p, int start, int end, String prefix) {
        b = p;
        c = start;
        d = end;
        g = c;
        e = prefix;
    }

    /**
     * Scans headers in order and returns the position just after the matching header's id, or -1;
     * fields before the cursor are never revisited.
     */
    private int d(int fieldId) {
        // Check for the next field until we find a matching one.
        while (g < d) {
            b.setDataPosition(g);
            int size = b.readInt();
            int id = b.readInt();
            // The size written by closeField() counts from the header start, so adding it lands on the next
            // header.
            g += size;

            if (id == fieldId) {
                return b.dataPosition();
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
        final int currentField = f;
        if (currentField >= 0) {
            final int offset = a.get(currentField);
            int pos = b.dataPosition();
            b.setDataPosition(offset);
            b.writeInt(pos - offset);
            b.setDataPosition(pos);
        }
    }

    @Override
    public boolean readField(int fieldId) {
        int offset = d(fieldId);
        if (offset == -1) {
            return false;
        }
        b.setDataPosition(offset);
        return true;
    }

    @Override
    protected VersionedParcel createSubParcel() {
        // Nested parcel reads from the current position up to the end of the last found field;
        // before any field is found it reads up to d.
        return new a_2(b, b.dataPosition(),
                g == c ? d : g,
                e + "  ");
    }

    @Override
    public void writeByteArray(byte[] bytes) {
        if (bytes != null) {
            b.writeInt(bytes.length);
            b.writeByteArray(bytes);
        } else {
            // -1 marks null; readByteArray() returns null for any negative length.
            b.writeInt(-1);
        }
    }

    @Override
    public void writeInt(int val) {
        b.writeInt(val);
    }

    @Override
    public void setOutputField(int fieldId) {
        closeField();
        f = fieldId;
        // Reserve space for the size and id for now, write them in closeField().
        a.put(fieldId, b.dataPosition());
        writeInt(0);
        writeInt(fieldId);
    }

    @Override
    public void writeParcelable(Parcelable p) {
        b.writeParcelable(p, 0);
    }

    @Override
    public void writeString(String s) {
        b.writeString(s);
    }

    @Override
    public int readInt() {
        return b.readInt();
    }

    @Override
    public String readString() {
        return b.readString();
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        final ClassLoader loader = getClass().getClassLoader();
        return b.readParcelable(loader);
    }

    @Override
    public byte[] readByteArray() {
        final int len = b.readInt();
        if (len < 0) {
            return null;
        }
        byte[] bytes = new byte[len];
        b.readByteArray(bytes);
        return bytes;
    }

    @Override
    public void writeByteArray(byte[] bytes, int offset, int len) {
        if (bytes != null) {
            b.writeInt(len);
            b.writeByteArray(bytes, offset, len);
        } else {
            b.writeInt(-1);
        }
    }

    @Override
    public void writeLong(long val) {
        b.writeLong(val);
    }

    @Override
    public void writeFloat(float val) {
        b.writeFloat(val);
    }

    @Override
    public void writeDouble(double val) {
        b.writeDouble(val);
    }

    @Override
    public void writeStrongBinder(IBinder val) {
        b.writeStrongBinder(val);
    }

    @Override
    public void writeStrongInterface(IInterface val) {
        b.writeStrongInterface(val);
    }

    @Override
    public void writeBoolean(boolean val) {
        b.writeInt(val ? 1 : 0);
    }

    @Override
    public void writeBundle(Bundle val) {
        b.writeBundle(val);
    }

    @Override
    public long readLong() {
        return b.readLong();
    }

    @Override
    public float readFloat() {
        return b.readFloat();
    }

    @Override
    public double readDouble() {
        return b.readDouble();
    }

    @Override
    public IBinder readStrongBinder() {
        return b.readStrongBinder();
    }

    @Override
    public boolean readBoolean() {
        return b.readInt() != 0;
    }

    @Override
    public Bundle readBundle() {
        return b.readBundle(getClass().getClassLoader());
    }
}
