#!/bin/sh
# Run by Maven in generate-sources: unpacks the AARs that Maven copied to target/aars (their jars
# into the class path), then has aapt make R.java for the app and each library, and the resource
# APK that Robolectric loads.
set -e
cd target
mkdir -p classes test-classes generated-sources/r
res=""
packages=""
for aar in aars/*/*.aar; do
    dir=aar/$(basename "$aar" .aar)
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q "$aar" -d "$dir"
    classes=classes
    [ "$(basename "$(dirname "$aar")")" = test ] && classes=test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes" -x 'META-INF/*'; fi
    done
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
        # The androidx copies clash with their support twins: their R classes, not their resources.
        case "$dir" in aar/androidx.*) ;; *) res="$res -S $dir/res" ;; esac
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
    --extra-packages "${packages#:}"
