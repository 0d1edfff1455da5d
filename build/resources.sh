#!/usr/bin/env bash
# Unpacks every AAR of the resolved tree (classes.jar into target/classes, res/ for aapt), then
# makes the R classes and the resource apk with Debian's aapt.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r"
res_args=()
packages=com.lanterio.main:com.lanterio.utility:com.u2.dataqualitytest
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then
        (cd "$target/classes" && jar xf "$dir/classes.jar" && rm -rf META-INF)
    fi
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages:$pkg"
    fi
done
# The AARs that only the tests use: their classes go on the test class path.
mkdir -p "$target/test-classes"
for aar in "$target"/aar-test/*.aar; do
    [ -e "$target/aar/$(basename "$aar")" ] && continue
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then
        (cd "$target/test-classes" && jar xf "$dir/classes.jar" && rm -rf META-INF)
    fi
done
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
