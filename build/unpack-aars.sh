#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar-files: its classes.jar goes into target/classes,
# its res/ is handed to aapt, which generates R for the app and for each library package.
set -euo pipefail
target=target
aars="$target/aar-files"
out="$target/aar"
mkdir -p "$target/classes" "$target/generated-sources/r" "$out"
res_args=()
packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  # VersionedParcelParcel and VersionedParcelable are built from src/main/java instead.
  built=()
  if [[ $name == versionedparcelable-* ]]; then
    built=(androidx/versionedparcelable/VersionedParcelParcel.class
      androidx/versionedparcelable/VersionedParcelable.class)
  fi
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' "${built[@]}" \
      || [ $? -eq 11 ]
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
# R of the wear and wearable libraries that no registry serves, from the resources in src/main/res
packages+=(android.support.wear android.support.wearable)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$extra"
