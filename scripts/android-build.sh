#!/usr/bin/env bash
# Android steps of the Maven build (generate-sources): unpacks the AARs that
# copy-dependencies put in <build>/aar, puts their classes on the class path
# (androidx test AARs on the test class path), and runs Debian's aapt to make the
# R classes and the resource package that Robolectric reads.
set -euo pipefail
B=${1:-target}
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$B/aar-x" "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/r"
res=() pkgs=()
for aar in "$B"/aar/*.aar; do
  name=$(basename "$aar" .aar) dir="$B/aar-x/$name"
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
  dest="$B/classes"
  case "$name" in androidx.*) dest="$B/test-classes" ;; esac
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d "$dest"
  done
  case "$name" in androidx.*) continue ;; esac
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "com.nortevio.quick_ui:com.ixvabex.library:${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I "$FRAMEWORK" -J "$B/generated-sources/r" -F "$B/resources.ap_" \
  --extra-packages "$extra"
echo "android_resource_apk=$B/resources.ap_" > "$B/test-classes/com/android/tools/test_config.properties"
