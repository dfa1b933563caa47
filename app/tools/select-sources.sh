#!/usr/bin/env bash
# select-sources.sh SRC NOT_BUILT_LIST OUT
# Copies the first-commit sources SRC to OUT, less the files that NOT_BUILT_LIST names (one path
# relative to SRC a line; blank lines and # comments are skipped).
set -euo pipefail
src=$1; list=$2; out=$3
rm -rf "$out"; mkdir -p "$out"
(cd "$src" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./##' | sort) > "$out.all"
grep -vE '^\s*(#|$)' "$list" | sort -u > "$out.skip" || true
comm -23 "$out.all" "$out.skip" | while read -r f; do
  mkdir -p "$out/$(dirname "$f")"; cp "$src/$f" "$out/$f"
done
echo "select-sources: $(find "$out" -type f | wc -l) of $(wc -l < "$out.all") files built"
