#!/usr/bin/env bash
# Unpacks each library aar (its classes go into the output directory, so they are on the compile
# and test classpath), then compiles the app's resources with every library's, against Debian's
# framework-res.apk: R.java for the app, the SDK and each library package, and the resource APK
# that Robolectric reads.
set -euo pipefail
build=$1
root=$(cd "$(dirname "$0")/.." && pwd)
args=(-S "$root/src/main/res")
packages=(ir.tapsell.sdk)
mkdir -p "$build/classes" "$build/generated-sources/r"
for file in "$build"/aar-files/*.aar; do
    aar="$build/aar/$(basename "$file" .aar)"
    if [ ! -d "$aar" ]; then
        mkdir -p "$aar" && unzip -q -o "$file" -d "$aar"
        unzip -q -o "$aar/classes.jar" -d "$build/classes" -x 'META-INF/*'
    fi
    [ -d "$aar/res" ] && args+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$build/generated-sources/r" -F "$build/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
