#!/bin/sh
# Runs in generate-sources, from the project folder. Maven copied the AAR libraries into
# target/aar/main (the app's) and target/aar/test (the tests' too); this unpacks their classes
# into target/classes or target/test-classes, then has aapt compile the app's and the libraries'
# resources into R sources for each package and into the resource APK that Robolectric loads.
set -e
T="$(pwd)/target"
rm -rf "$T/aar/x"
mkdir -p "$T/aar/x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=""
packages=""
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
    dir="$T/aar/x/$(basename "$aar" .aar)"
    # The test scope lists the main scope's AARs again.
    [ -d "$dir" ] && continue
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    case "$aar" in
        */aar/main/*) out="$T/classes" ;;
        *) out="$T/test-classes" ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$out" && jar xf "$jar")
    done
    if [ -n "$(ls "$dir/res" 2>/dev/null)" ]; then
        res="$res -S $dir/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" --extra-packages "${packages#:}" \
    -F "$T/resources.ap_"
