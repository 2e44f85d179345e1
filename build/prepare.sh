#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies left in target/aars, puts their classes on
# the class path (target/classes), makes R for the app and every library package with Debian's aapt, writes
# Robolectric's test_config.properties, and copies the sources to build (all of src/main/java less build/not-built.txt).
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=$root/target
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

pkgs=()
resargs=()
for a in "$t"/aars/*.aar; do
  n=$(basename "$a" .aar)
  d=$t/aar/$n
  if [ ! -f "$d/.done" ] || [ "$a" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/classes"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes"; done
    if [ -d "$d/res" ]; then
      python3 build/fix-res.py "$d/res"
    fi
    touch "$d/.done"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then resargs+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -d "$d/res" ] && pkgs+=("$p")
done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
# this aapt's framework (API 29) has no foregroundServiceType "microphone": it reads the manifest without that attribute
sed 's/ android:foregroundServiceType="[^"]*"//' src/main/AndroidManifest.xml > "$t/AndroidManifest.xml"
aapt package -f -m -M "$t/AndroidManifest.xml" -S src/main/res -A src/main/assets "${resargs[@]}" --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/app.ap_" \
  --extra-packages "$extra" > "$t/aapt.log" 2>&1 || { cat "$t/aapt.log"; exit 1; }

# android:lStar (API 31) is unknown to this aapt and fix-res.py drops it, but androidx.core's colour-state-list
# inflater (MaterialButton and others) reads R.styleable.ColorStateListItem_android_lStar: give it app:lStar's slot
grep -rl 'int ColorStateListItem_lStar' "$t/generated-sources/r" | xargs -r sed -i -E \
  's/^([[:space:]]*)public static final int ColorStateListItem_lStar *= *([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/'

# the dialer code names the app's R com.dalratia.dialer.DialerResources: write it as a copy of the app R
mkdir -p "$t/generated-sources/r/com/dalratia/dialer"
sed -e 's/^package com\.dalratia\.app;/package com.dalratia.dialer;/' -e 's/public final class R /public final class DialerResources /' \
  "$t/generated-sources/r/com/dalratia/app/R.java" > "$t/generated-sources/r/com/dalratia/dialer/DialerResources.java"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOP
android_resource_apk=$t/app.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.dalratia.app
EOP

# the sources that build: all of src/main/java but the ones listed (one path a line, '#' starts a comment)
rm -rf "$t/src"; mkdir -p "$t/src"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' build/not-built.txt > "$t/not-built.lst"
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort) > "$t/all-src.lst"
sort "$t/not-built.lst" | comm -23 "$t/all-src.lst" - > "$t/built-src.lst"
(cd src/main/java && tar -cf - -T "$t/built-src.lst") | tar -xf - -C "$t/src"
# the AIDL interfaces (src/main/aidl) as Java, with Debian's aidl
aidl --lang=java -I src/main/aidl -o "$t/generated-sources/r" $(grep -rlE '^(oneway )?interface' src/main/aidl)
