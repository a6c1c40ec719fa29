#!/bin/bash
# Unpacks the AARs, rewrites their res for aapt 1, runs Debian's aapt over the app's and the libraries' res
# (R.java for each package, and the resource apk), puts the AAR classes in target/classes, and tells
# Robolectric where the resources and the manifest are.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/gen-r
mkdir -p $T/aar $T/gen-r
for f in $T/aar-files/*.aar; do n=$(basename "$f" .aar); mkdir -p $T/aar/$n; unzip -q -o "$f" -d $T/aar/$n; done
python3 build/fixres.py $T/aar
python3 build/jetify.py $T/aar/refresh-layout-kernel-*/classes.jar
S=""; for d in $T/aar/*/res; do [ -d "$d" ] && S="$S -S $d"; done
pk=$(for d in $T/aar/*; do [ -d $d/res ] && grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2; done | sort -u | paste -sd:)
pk="$pk:$(paste -sd: build/r-packages)"
A=""; [ -d src/main/assets ] && A="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S $A \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/gen-r --extra-packages "$pk" -F $T/resources.ap_
mkdir -p $T/classes
(cd $T/classes && for d in ../aar/*; do [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -x "META-INF/*"; done)
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.evveza.adreader
EOP
