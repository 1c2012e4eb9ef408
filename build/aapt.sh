#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and runs Debian's aapt for R and the resource APK.
set -euo pipefail
base=$1; out=$2
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r"
res=(); pkgs=()
for f in "$out"/aar-files/*.aar; do
  n=$(basename "$f" .aar); d="$out/aar/$n"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$out/classes" -x 'META-INF/MANIFEST.MF'
    done
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res[@]}" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"
