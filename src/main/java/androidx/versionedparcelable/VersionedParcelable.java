/*
 * Marker interface with no members, restricted to the library group.
 */
package androidx.versionedparcelable;

import static android.support.annotation.RestrictTo.Scope.LIBRARY_GROUP;

import android.support.annotation.RestrictTo;

@RestrictTo(LIBRARY_GROUP)
public interface VersionedParcelable {}
