#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the support library's classes on the classpath, makes R
# with Debian's aapt, packs the resource apk and tells Robolectric where the manifest and it are.
set -euo pipefail
cd "$(dirname "$0")"
out=$PWD/target
rm -rf "$out/aar-unpacked"
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"

res=()
unpack() { # $1: the aar, $2: where its classes go
    local dir="$out/aar-unpacked/$(basename "$1" .aar)"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$1")
    if [ -f "$dir/classes.jar" ]; then (cd "$2" && jar xf "$dir/classes.jar"); fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
}
for aar in "$out"/aar/compile/*.aar; do unpack "$aar" "$out/classes"; done
for aar in "$out"/aar/test/*.aar; do unpack "$aar" "$out/test-classes"; done
rm -rf "$out/classes/META-INF" "$out/test-classes/META-INF"

aapt package -f -m --auto-add-overlay \
    -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -J "$out/generated-sources/r" \
    --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.compat:android.support.mediacompat \
    -F "$out/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.eldalix.familyphotoeditor
EOF
