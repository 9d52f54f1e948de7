#!/bin/sh
# Builds the stand-in JNI libraries (libLogosCoreJni.so, libdigitallibrary.so) for this machine into OUTDIR.
set -eu
out=${1:?usage: build.sh OUTDIR}
here=$(cd "$(dirname "$0")" && pwd)
if [ -n "${JAVA_HOME:-}" ] && [ -f "$JAVA_HOME/include/jni.h" ]; then
    inc=$JAVA_HOME/include
else
    inc=$(dirname "$(readlink -f "$(command -v javac)")")/../include
fi
mkdir -p "$out"
for lib in LogosCoreJni digitallibrary; do
    ${CC:-gcc} -shared -fPIC -O2 -Wall -Wno-unused-parameter -I"$inc" -I"$inc/linux" \
        -o "$out/lib$lib.so" "$here/$lib.c"
done
