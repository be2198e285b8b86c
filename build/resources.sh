#!/bin/bash
# Unpacks each AAR (its classes go into the class output folder, so that they are on the
# compile and test class path), then runs Debian's aapt once: it generates be.stievie.R and
# the AARs' own R classes from src/main/res and the AARs' res/, and packs the resources and
# the manifest for Robolectric (found through com/android/tools/test_config.properties).
# Usage: resources.sh <folder of .aar files> <R source dir> <build dir> <class output dir>
set -e
cd "$(dirname "$0")/.."
aars=$1 gen=$2 out=$3 classes=$4
args=() packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
    unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    # Classes built against the old support library are pointed at AndroidX (build/jetify.py).
    jar=$(realpath "$dir/classes.jar") jetify=$(realpath build/jetify.py)
    (cd "$classes" && unzip -Z1 "$jar" | grep '\.class$' | xargs -r python3 "$jetify")
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
done
[ -d src/main/assets ] && args+=(-A src/main/assets)
mkdir -p "$gen" "$out/test-config/com/android/tools"
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$out/resources.ap_"
cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$out/resources.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=be.stievie
PROPS
