#!/usr/bin/env bash
# Unpacks each aar dependency, puts its classes on the classpath and makes R for the app and the
# libraries with aapt; writes the test_config.properties that Robolectric reads.
# Usage: build/android-res.sh BUILD_DIR FRAMEWORK_RES_APK   (run from the project's root)
set -e
b=$1; framework=$2
mkdir -p "$b/classes" "$b/generated-sources/r" "$b/test-classes/com/android/tools"
res=(); pkgs=()
for aar in "$b"/aars/*.aar; do
  d=$b/unpacked/$(basename "$aar" .aar)
  rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$b/classes" -x 'META-INF/*'; fi
  for j in "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$b/classes" -x 'META-INF/*'; fi
  done
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# aars that only the tests use (androidx.test for Robolectric) go on the test classpath
for aar in "$b"/test-aars/*.aar; do
  if [ ! -f "$b/aars/$(basename "$aar")" ]; then
    d=$b/unpacked/$(basename "$aar" .aar)
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    unzip -qo "$d/classes.jar" -d "$b/test-classes" -x 'META-INF/*'
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$b/generated-sources/r" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --extra-packages "$extra" \
  -A src/main/assets -I "$framework" -F "$b/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=uk.co.garrono\n' \
  "$b/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/assets" \
  > "$b/test-classes/com/android/tools/test_config.properties"
