#!/usr/bin/env bash
# Unpacks the AAR dependencies (Maven puts none on a class path), generates R with Debian's aapt
# and writes the config Robolectric reads to find the manifest, resources and assets.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/aars" "$T/classes" "$T/test-classes/com/android/tools"
for aar in "$T"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    if [ ! -d "$T/aars/$name" ]; then
        mkdir -p "$T/aars/$name"
        unzip -qo "$aar" -d "$T/aars/$name"
    fi
    for jar in "$T/aars/$name/classes.jar" "$T/aars/$name"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
    done
done
rm -rf "$T/classes/META-INF"
bash build/aapt.sh "$T/generated-sources/r"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.zalrarex.foriphone8
PROPS
