#!/usr/bin/env bash
# Run by Maven (generate-sources). Installs the npm package react-native-scoped-storage, unpacks the
# AARs that Maven copied to target/aar (their classes into target/classes, where compile and tests
# find them), links the resources with aapt (library R classes into target/generated-sources/r, the
# table into target/resources.ap_) and writes the test_config.properties that Robolectric reads.
set -euo pipefail
[ -d node_modules/react-native-scoped-storage ] || npm install --no-audit --no-fund
t=$PWD/target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
res=() packages=()
for aar in "$t"/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes" -x 'META-INF/*'
  done
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    # Debian's aapt reads no <id name="x"/> tag.
    sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' "$d"/res/values/values.xml 2>/dev/null || true
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I "$t/android-platform.jar" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
# The committed R.java is the app's only R.
rm "$t/generated-sources/r/com/bridedex/angleacademy/R.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.bridedex.angleacademy
PROPS
