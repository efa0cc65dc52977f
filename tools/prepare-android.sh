#!/usr/bin/env bash
# Build glue for Android under Maven: unpacks the AndroidX and other AARs that
# Maven copied to target/aar, puts their classes on the class path, and runs
# Debian's aapt over the app's res/ and the AARs' res/ to make every R class
# and the resource table (target/resources.ap_) that Robolectric loads.
set -euo pipefail
base="$1"; target="$2"
fw=/usr/share/android-framework-res/framework-res.apk
rsrc="$target/generated-sources/r"
mkdir -p "$base/src/main/assets" "$target/classes" "$target/test-classes" "$target/aar-x" "$rsrc"

# The project's packages whose R the code imports (besides the manifest's).
project_packages="com.dallerel.android:com.dallerel.android.center:com.dallerel.android.core:com.dallerel.library.webview:com.xl.basic.xlui:com.xl.basic.update.teenpatti:com.xl.basic.share.teenpatti:one.library.dailog:app.ruler"

unpack() { # aar, classes dir
  local aar="$1" out="$2" name dir
  name=$(basename "$aar" .aar); dir="$target/aar-x/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
    done
    # Debian's aapt (API 29) rejects three forms used by recent AndroidX res.
    for f in "$dir"/res/values*/*.xml; do
      [ -f "$f" ] || continue
      sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g;
                 s#(<attr name="android:[^"]*") format="[^"]*"#\1#g;
                 s#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g;
                 s#<attr name="android:lStar"\s*/>#<attr format="float" name="android_lStar"/>#g' "$f"
    done
  fi
  echo "$dir"
}

res_args=(); packages=""
for aar in $(find "$target/aar/main" -name '*.aar' | sort); do
  dir=$(unpack "$aar" "$target/classes")
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -d "$dir/res" ] && packages="$packages:$pkg"
done
for aar in $(find "$target/aar/test" -name '*.aar' | sort); do
  [ -e "$target/aar/main/$(basename "$(dirname "$aar")")" ] && continue
  unpack "$aar" "$target/test-classes" >/dev/null
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$fw" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
  -J "$rsrc" -F "$target/resources.ap_" \
  --extra-packages "${project_packages}${packages}"
