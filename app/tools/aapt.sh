#!/usr/bin/env bash
# aapt.sh MAINDIR TARGETDIR FRAMEWORK_RES_APK AARS_DIR
# Compiles MAINDIR/res plus every unpacked AAR's res/ (AARS_DIR/*/res, made by
# android-libs/unpack-aars.sh) with Debian's aapt (aapt1) against framework-res.apk into
# TARGET/resources.ap_, and writes R.java for the app package and for every AAR package
# (--extra-packages) to TARGET/generated-sources/r.
set -euo pipefail
base=$1; target=$2; fw=$3; aars=$4
gen="$target/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen"
args=(-S "$base/res")        # first -S wins: app resources override library ones
pkgs=()
for d in "$aars"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); fi
  # a library's code needs its R class when its R.txt lists any resource
  if [ -n "$pkg" ] && [ -s "$d/R.txt" ]; then pkgs+=("$pkg"); fi
done
# aapt1 rejects an @id/x that is only declared (@+id/x) further down the same file, which
# AAPT2-built AARs and many app layouts do: declare every id up front in one more res dir.
idsdir="$target/aapt-ids/res/values"; mkdir -p "$idsdir"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  { cat "$aars"/*/R.txt 2>/dev/null | awk '$2=="id"{print $3}'
    grep -rhoE '@\+?id/[A-Za-z0-9_.]+' "$base/res" 2>/dev/null | sed -E 's#@\+?id/##' || true
  } | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$idsdir/aapt1_ids.xml"
args+=(-S "$target/aapt-ids/res")
# and for each other package whose R the app's sources name (ids of the app's own resources)
app=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/AndroidManifest.xml" | head -1)
while read -r p; do if [ "$p" != "$app" ]; then pkgs+=("$p"); fi; done < <(grep -rhoE '\b[a-z][a-z0-9_]*(\.[a-z0-9_]+)+\.R\.[a-z]+\.' "$base/java" | sed -E 's/\.R\.[a-z]+\.$//' | sort -u)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
assets=()
[ -d "$base/assets" ] && assets=(-A "$base/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/AndroidManifest.xml" \
  -I "$fw" \
  "${args[@]}" "${assets[@]}" \
  -J "$gen" \
  --extra-packages "$extra" \
  -F "$target/resources.ap_"
echo "aapt: $(find "$gen" -name R.java | wc -l) R.java files, $(stat -c %s "$target/resources.ap_") bytes in resources.ap_"
