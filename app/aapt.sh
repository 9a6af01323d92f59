#!/usr/bin/env bash
# Makes R (for the app and every library package) and the resource table with Debian's aapt,
# and the test_config.properties through which Robolectric finds them.
# Usage: aapt.sh ROOT LIBS_TARGET TARGET FRAMEWORK_RES_APK
set -euo pipefail
root=$(realpath "$1"); libs=$2; target=$3; framework=$4
rdir="$target/generated-sources/r"
rm -rf "$rdir"; mkdir -p "$rdir" "$target/test-classes/com/android/tools"
args=()
while read -r res; do args+=(-S "$res"); done < "$libs/aapt-res.txt"
packages=$(paste -sd: "$libs/aapt-packages.txt")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${args[@]}" \
    -I "$framework" -J "$rdir" -F "$target/resources.ap_" --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.vellalor.doctorplus
PROPS
