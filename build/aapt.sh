#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, then runs Debian's aapt: R.java for the app and
# each library, and the resource package that Robolectric loads (named in test_config.properties).
set -euo pipefail
t=target
rm -rf $t/aar-x $t/aar-classes $t/test-aar-classes $t/generated-sources/r
mkdir -p $t/aar-x $t/generated-sources/r $t/test-classes/com/android/tools
res=() pkgs=()
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  out=$t/aar-classes
  case $aar in $t/aar/test/*) out=$t/test-aar-classes ;; esac
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qq -o "$jar" -d $out; fi
  done
  [ $out = $t/aar-classes ] || continue
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ]; then
    # aapt refuses a format on an android: attr that a styleable only names
    find "$d/res" -name '*.xml' -exec sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    res+=(-S "$d/res")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -S src/main/res "${res[@]}"
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.mirarix.mycakesweets
END
