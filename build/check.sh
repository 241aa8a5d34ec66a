#!/usr/bin/env bash
# Compile check for work in progress: regenerates R, compiles all sources into a temp folder and
# prints the errors of the files whose path contains $1 (all errors without an argument).
cd "$(dirname "$0")/.."
tmp=$(mktemp -d)
bash build/aapt.sh "$tmp/r" 2>&1 | grep -v '^$' | sed 's/^/aapt: /'
find src/main/java stubs "$tmp/r" -name '*.java' > "$tmp/files"
javac -proc:none -nowarn -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 10000 -d "$tmp/out" \
    -cp "$(cat target/classpath.txt):target/classes" @"$tmp/files" > "$tmp/log" 2>&1
grep -E '^[^ ].*\.java:[0-9]+: error' "$tmp/log" | grep -F "${1:-}" | sort | uniq
echo "errors in all files: $(grep -c ': error' "$tmp/log")"
rm -rf "$tmp"
