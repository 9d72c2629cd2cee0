#!/usr/bin/env bash
# Prepares the Android side of a Maven build (run by exec-maven-plugin in generate-sources):
#  1. unpacks every AAR that maven-dependency-plugin copied to target/aars/{main,all}
#  2. puts each AAR's classes.jar (and libs/*.jar) into target/classes (compile/runtime AARs)
#     or target/test-classes (test-only AARs), so Maven's class paths see them
#  3. runs Debian's aapt over the app's res + every AAR's res: R.java for the app and every
#     library package that has resources, and a binary resource apk for Robolectric.
# usage: android-prep.sh <basedir> <project.build.directory>
set -euo pipefail
B=$1; T=$2
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$AAPT" >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

EX=$T/aar-exploded
rm -rf "$T/src-build"
mkdir -p "$EX" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
pkgs=(); resargs=()
for aar in "$T"/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  d=$EX/$name
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    # aapt 1 (Android 10, API 29 framework-res) vs. resources written for aapt2: rewrite the few differences
    #  - <id name="x"/> (aapt2 only)  -> <item type="id" name="x"/>
    #  - android:lStar (API 31 attribute, absent from API 29 framework-res) -> dropped
    if [ -d "$d/res" ]; then
      { grep -rlE '<id name=|android:lStar' "$d/res" 2>/dev/null || true; } | while read -r f; do
        sed -i -E 's/<id name=/<item type="id" name=/g; /<attr name="android:lStar"[^>]*\/>/d; s/ android:lStar="[^"]*"//g' "$f"
      done
    fi
    touch "$d/.done"
  fi
  if [ -f "$T/aars/main/$name.aar" ]; then dest=$T/classes; else dest=$T/test-classes; fi
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$dest"; fi
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest"; done
  # libraries with resources get an R class in their own package
  if [ -s "$d/R.txt" ] && [ -d "$d/res" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    resargs+=(-S "$d/res"); [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  -S "$B/src/main/res" "${resargs[@]}" \
  -J "$T/generated-sources/r" --extra-packages "$extra" \
  -F "$T/resources.apk"
