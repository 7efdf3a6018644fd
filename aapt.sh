#!/usr/bin/env bash
# Run by the build (pom.xml, generate-sources): unpacks the support library AARs, puts their classes on the class
# paths (the androidx.test ones on the test class path only), and has aapt write com.zh.sdx.R and the libraries' R
# from the app's and the AARs' resources, for the app and for Robolectric.
set -e
T=$PWD/target; S=; P=
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes; mkdir -p $out
  for a in $T/aars/$kind/*.aar; do
    d=$T/aar/$(basename $a .aar); mkdir -p $d; (cd $d && jar xf $a)
    for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && (cd $out && jar xf $j && rm -rf META-INF); done
    if [ $kind = main ]; then
      [ -d $d/res ] && S="$S -S $d/res"
      P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
    fi
  done
done
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S --extra-packages ${P#:} \
  --custom-package com.zh.sdx -J $T/generated-sources/r -I /usr/share/android-framework-res/framework-res.apk \
  -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' $T/resources.ap_ $PWD/src/main/AndroidManifest.xml \
  > $T/test-classes/com/android/tools/test_config.properties
