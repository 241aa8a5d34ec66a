#!/usr/bin/env bash
# Generates R (the app's and every resource-bearing AAR's) into $1 and packs the resources into $2.
set -euo pipefail
cd "$(dirname "$0")/.."
out=${1:-target/generated-sources/r}
apk=${2:-target/resources.ap_}
args=()
extra=()
for dir in target/aars/*/; do
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        extra+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
mkdir -p "$out"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$out" \
    --extra-packages "$(IFS=:; echo "${extra[*]}")" -F "$apk"
