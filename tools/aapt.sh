#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <build>/aars (their classes into <build>/classes), then makes R
# and the resource table with Debian's aapt, and tells Robolectric where that table is.
set -euo pipefail
out=$1
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/aar"
res=(); pkgs=()
for aar in "$out"/aars/*.aar; do
  dir="$out/aar/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out/classes"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" --extra-packages "$extra" -F "$out/resources.ap_"
echo "android_resource_apk=$out/resources.ap_" > "$out/test-classes/com/android/tools/test_config.properties"
