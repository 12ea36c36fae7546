#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on
# Maven's class paths and compiles the app's resources with Debian's aapt (v1) into R.java and
# target/resources.ap_, which Robolectric reads through test_config.properties.
set -e
FRAMEWORK="$1"
T="$2"
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r $T/android-attrs/res/values
RES=""
PKGS=""
for scope in main test; do
  [ "$scope" = main ] && dest=$T/classes || dest=$T/test-classes
  for aar in $T/aars/$scope/*.aar; do
    [ -f "$aar" ] || continue
    [ "$scope" = test ] && [ -f "$T/aars/main/$(basename "$aar")" ] && continue
    d=$T/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$dest" 
    for jar in "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" ; done
    if [ "$scope" = main ] && [ -d "$d/res" ]; then
      # aapt2-era idioms that aapt v1 can't read
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
      find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/="@id\//="@+id\//g' {} +
      RES="$RES -S $d/res"
      if [ -s "$d/R.txt" ]; then
        PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
      fi
    fi
  done
done
# attrs newer than the API-29 framework-res, at their real ids
cat > $T/android-attrs/AndroidManifest.xml <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > $T/android-attrs/res/values/attrs.xml <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <attr name="windowSplashScreenBackground" format="color"/>
  <attr name="windowSplashScreenAnimatedIcon" format="reference"/>
  <attr name="windowSplashScreenAnimationDuration" format="integer"/>
  <attr name="windowSplashScreenIconBackgroundColor" format="color"/>
  <public type="attr" name="lStar" id="0x01010647"/>
  <public type="attr" name="windowSplashScreenBackground" id="0x0101062c"/>
  <public type="attr" name="windowSplashScreenAnimatedIcon" id="0x0101062d"/>
  <public type="attr" name="windowSplashScreenAnimationDuration" id="0x0101062e"/>
  <public type="attr" name="windowSplashScreenIconBackgroundColor" id="0x01010630"/>
</resources>
XML
aapt package -f -x -M $T/android-attrs/AndroidManifest.xml -S $T/android-attrs/res -I "$FRAMEWORK" -F $T/android-attrs.apk 2>/dev/null
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I "$FRAMEWORK" -I $T/android-attrs.apk --extra-packages "${PKGS#:}" \
  -J $T/generated-sources/r -F $T/resources.ap_ 2>$T/aapt.log || { grep -v '^ResourceType W\|^warning: Package not found' $T/aapt.log; exit 1; }
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=kr.teltevex.compass
PROPS
