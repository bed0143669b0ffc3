#!/bin/bash
# Unpacks the AARs and apklibs that Maven copied under target/aars (Maven puts no AAR on a
# class path), puts their classes where javac and the tests find them, and runs aapt over
# the app's resources and theirs, writing R for the app and each library package.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/aapt
rm -rf "$T/aar-unpacked" "$GEN" "$T/apklib"
mkdir -p "$T/aar-unpacked" "$GEN" "$T/classes" "$T/test-classes" "$T/apklib"

res_args=()
packages=()
unpack() { # file dest-classes
    local f=$1 out=$2 name dir pkg
    name=$(basename "$f"); name=${name%.*}
    dir=$T/aar-unpacked/$name
    mkdir -p "$dir"
    unzip -qo "$f" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qqo "$dir/classes.jar" -d "$out"
    fi
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -d "$out"
    done
    echo "$dir"
}

for f in $T/aars/main/*.aar; do
    dir=$(unpack "$f" "$T/classes")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        packages+=("$pkg")
    fi
done
for f in $T/aars/main/*.apklib; do
    [ -f "$f" ] || continue
    name=$(basename "$f" .apklib); name=${name%-*}
    unzip -qo "$f" -d "$T/apklib/$name"
    res_args+=(-S "$T/apklib/$name/res")
    packages+=("$(grep -o 'package="[^"]*"' "$T/apklib/$name/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for f in $T/aars/test/*.aar; do
    [ -f "$T/aars/main/$(basename "$f")" ] && continue
    unpack "$f" "$T/test-classes" > /dev/null
done

rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res_args[@]}" -A src/main/assets \
    -J "$GEN" --extra-packages "$extra" \
    -F "$T/resources.ap_"
# The app's own Manifest.java is in its sources.
rm -f "$GEN/br/com/torvatix/babygram/Manifest.java"
