#!/usr/bin/env bash
# Runs test classes without Maven (so several can run at once): regenerates R, compiles main,
# stubs and tests into a temp folder and runs the given classes with JUnit.
# Usage: bash build/runtest.sh com.zalrarex.foriphone8.SomeTest [more classes]
set -uo pipefail
cd "$(dirname "$0")/.."
tmp=$(mktemp -d)
bash build/aapt.sh "$tmp/r" "$tmp/resources.ap_" || exit 1
find src/main/java stubs src/test/java "$tmp/r" -name '*.java' > "$tmp/files"
cp="$(cat target/classpath.txt):target/classes"
javac -proc:none -nowarn -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 200 -d "$tmp/out" -cp "$cp" @"$tmp/files" 2>&1 | grep -E 'error|^\s' | head -60
[ "${PIPESTATUS[0]}" = 0 ] || { echo "compile failed"; exit 1; }
mkdir -p "$tmp/out/com/android/tools"
cp -r src/test/resources/. "$tmp/out/"
find stubs/phone -type f ! -name '*.java' -exec cp {} "$tmp/out/" \;
cat > "$tmp/out/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$tmp/resources.ap_
android_custom_package=com.zalrarex.foriphone8
PROPS
rc=0
for cls in "$@"; do  # one JVM a class, as surefire runs them
    java -Xmx3g --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false \
        -cp "$tmp/out:$cp" org.junit.runner.JUnitCore "$cls" || rc=1
done
rm -rf "$tmp"
exit $rc
