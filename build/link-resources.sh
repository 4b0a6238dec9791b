#!/usr/bin/env bash
# Links src/main/res with the resources of every AAR (copied to target/aars by the dependency plugin):
# unpacks each AAR's classes into target/classes, runs Debian's aapt to write every R class and
# target/resources.ap_, and tells Robolectric where the manifest and the linked resources are.
set -euo pipefail
framework="$1"
target="$PWD/target"
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt1 rejects <id name="x"/>; it takes the same declaration as <item type="id">
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
if [ -f src/main/java/com/zenreno/grenergy/R.java ]; then
  rm -f "$target/generated-sources/r/com/zenreno/grenergy/R.java"
fi
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.zenreno.grenergy
PROPS
