#!/usr/bin/env bash
# Unpacks each AAR dependency (classes into target/classes, resources for aapt) and generates
# R for the app and the AARs, plus the resource package Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/r target/aar-unpacked
res_args=()
packages=()
for aar in target/aar/*.aar; do
    dir=target/aar-unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d target/classes && rm -rf target/classes/META-INF
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
# Robolectric's androidx.test parts come as AARs too: their classes go to the test classes.
mkdir -p target/test-classes
for aar in target/test-aar/*.aar; do
    unzip -p "$aar" classes.jar > target/test-aar/classes.jar
    unzip -q -o target/test-aar/classes.jar -d target/test-classes && rm -rf target/test-classes/META-INF
done
extra=()
if [ ${#packages[@]} -gt 0 ]; then
    extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    --custom-package de.lorvenix "${extra[@]}" -F target/resources.ap_
