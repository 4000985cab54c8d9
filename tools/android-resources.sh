#!/usr/bin/env bash
# Maven step (generate-sources): puts the AAR dependencies' classes on the class path, runs Debian's aapt
# over the app's and the AARs' resources (R classes and resources.ap_), and tells Robolectric where they are.
# Usage: tools/android-resources.sh <build directory>
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$base/target}
cd "$base"
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools" "$out/aar-x" "$out/assets"
# the font the code loads from its assets, DroidSans.ttf, is a copy of one the machine has
cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf "$out/assets/DroidSans.ttf"
res=() pkgs=()
for aar in "$out"/aar/*.aar; do
  dir="$out/aar-x/$(basename "$aar" .aar)"
  if [ ! -f "$dir/.unpacked" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes"
    done
    touch "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
done
for aar in "$out"/aar-test/*.aar; do # test-scope AARs (Robolectric's androidx.test): classes only
  if [ ! -f "$out/aar-x/$(basename "$aar").unpacked" ]; then
    rm -rf "$out/aar-x/test" && mkdir -p "$out/aar-x/test" "$out/test-classes" && unzip -qo "$aar" classes.jar -d "$out/aar-x/test"
    unzip -qo "$out/aar-x/test/classes.jar" -d "$out/test-classes" && touch "$out/aar-x/$(basename "$aar").unpacked"
  fi
done
pkgs+=(com.sellerix.sdk)
res+=(-S stubs/android/res) # the stand-ins' own resources
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A "$out/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$out/assets
android_custom_package=in.prisatra.prisatra
PROPS
