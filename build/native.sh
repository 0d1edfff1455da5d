#!/usr/bin/env bash
# Builds the JNI stand-in of the native tunnel library into target/native (java.library.path).
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$target/native"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$target/native/libcosstc.so" "$base/stubs/native/cosstc.c"
