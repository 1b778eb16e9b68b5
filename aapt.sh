#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, res kept for aapt) and compiles the resources with aapt.
set -e
t=$1; aar=$t/aar; libres=(); pkgs=()
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools src/main/assets
for f in $aar/*.aar; do
  d=${f%.aar}; rm -rf $d; mkdir -p $d; (cd $d && jar xf $f)
  [ -f $d/classes.jar ] && (cd $t/classes && jar xf $d/classes.jar)
  [ -d $d/res ] && libres+=(-S $d/res) && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${libres[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages $extra
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
P
