#!/usr/bin/env bash
# aapt.sh AAR_FILES MANIFEST APP_RES AAR_DIR FRAMEWORK_RES R_OUT_DIR RES_APK
# Explodes each AAR in AAR_FILES into AAR_DIR/<name>/, then merges the app's res with every
# AAR's res (app first = highest priority) and the app's assets, writes R.java for the app package and for each
# AAR's own package, and the resource apk that Robolectric loads.
set -euo pipefail
aarfiles=$1 manifest=$2 appres=$3 aardir=$4 framework=$5 rout=$6 apk=$7
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "missing $framework: apt-get install android-framework-res" >&2; exit 1; }
mkdir -p "$aardir"
for f in "$aarfiles"/*.aar; do
  d="$aardir/$(basename "$f" .aar)"
  if [ ! -f "$d/AndroidManifest.xml" ] || [ "$f" -nt "$d/AndroidManifest.xml" ]; then
    rm -rf "$d"; mkdir -p "$d"
    if command -v unzip >/dev/null; then unzip -q -o "$f" -d "$d"; else (cd "$d" && jar xf "$f"); fi
    touch "$d/AndroidManifest.xml"
  fi
done
args=(-S "$appres")
assets="$(dirname "$appres")/assets"   # the app's assets go into the resource apk too
[ -d "$assets" ] && args=(-A "$assets" "${args[@]}")
pkgs=()
for d in "$aardir"/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  case "$pkg" in androidx.test*|"") continue;; esac   # test-only AARs: no res, no R
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); fi
  pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p "$rout"
rm -f "$apk"
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" -I "$framework" "${args[@]}" \
  -J "$rout" --extra-packages "$extra" -F "$apk"
