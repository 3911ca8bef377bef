#!/usr/bin/env bash
# Makes R.java (the app, life.inaction.sdk and each library package whose R the library classes use)
# and the resource package, then the test_config.properties through which Robolectric finds them.
set -euo pipefail
root=$1 libs=$2 target=$3
gen=$target/generated-sources/r
out=$target/generated-resources/com/android/tools
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$gen" && mkdir -p "$gen" "$out"
args=() extra=(life.inaction.sdk)
for res in "$libs"/aar/*/res; do
  dir=$(dirname "$res")
  args+=(-S "$res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if grep -rqsl --include='*.class' "${pkg//.//}/R\\$" "$libs/classes" 2>/dev/null; then extra+=("$pkg"); fi
done
extra+=(androidx.databinding.library androidx.databinding.library.baseAdapters)
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$root/src/main/res" "${args[@]}" -J "$gen" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" -F "$target/resources.ap_"
# aapt's comments make each R.java about 2 MB; without them the compile is faster.
find "$gen" -name R.java -exec sed -i -e '/^\s*\/\*\*/,/\*\/\s*$/d' -e '/^\s*\/\//d' {} +
cat > "$out/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=life.inaction.ironfist
PROPS
