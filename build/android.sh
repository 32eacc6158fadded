#!/usr/bin/env bash
# Unpacks the AAR libraries onto the classpath and makes R and the resource package with aapt.
# Usage: build/android.sh BUILD_DIR (the AARs are copied into BUILD_DIR/aar-files first).
set -euo pipefail
cd "$(dirname "$0")/.."
out=$1
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r"
for f in "$out"/aar-files/*.aar; do
  d="$out/aar/$(basename "$f" .aar)"
  if [ ! -d "$d" ]; then
    unzip -qo "$f" -d "$d"
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out/classes" -x 'META-INF/*'; fi
  done
done
res=()
packages=()
for d in $(ls -d "$out"/aar/*/ | sort); do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  packages+=("$p")
  # androidx and support res can't be compiled together: androidx appcompat's and core's res stand
  # in for support appcompat's and compat's (a superset, which utilcode's androidx activity needs).
  case "$p" in
    androidx.appcompat|androidx.core) res+=(-S "$d/res") ;;
    androidx.*|android.support.v7.appcompat|android.support.compat) ;;
    *) if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi ;;
  esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
