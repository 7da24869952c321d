#!/bin/bash
# Unpacks the aar dependencies (classes into target/classes, res for aapt), then lets aapt make
# unnamed.R, the libraries' R classes and the resource apk that Robolectric loads.
set -e
mkdir -p target/aar target/classes target/generated-sources/r target/res/com/android/tools
for a in target/aar-files/*.aar; do
    d=target/aar/$(basename "$a" .aar)
    mkdir -p "$d"
    unzip -q -o "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d target/classes -x 'META-INF/*'
done
packages=$(for m in target/aar/*/AndroidManifest.xml; do grep -o 'package="[^"]*"' "$m" | cut -d'"' -f2; done | paste -sd:)
libres=$(for r in target/aar/*/res; do [ -d "$r" ] && echo "-S $r"; done)
aapt package -f -m --auto-add-overlay --custom-package unnamed --extra-packages "$packages" \
    -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $libres \
    $([ -d src/main/assets ] && echo -A src/main/assets) -I /usr/share/android-framework-res/framework-res.apk -F target/res/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n' \
    "$PWD/target/res/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/assets" \
    > target/res/com/android/tools/test_config.properties
