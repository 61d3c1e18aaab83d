#!/usr/bin/env bash
# Unpacks the AARs copied by maven-dependency-plugin, puts their classes on the class paths and
# runs Debian aapt to make R classes (app + every library package) and target/resources.ap_.
# Usage: build/unpack-aars.sh <target dir> <generated R dir>
set -euo pipefail
T=$1 GEN=$2
unpack() { # $1 = aar dir, $2 = classes dir
  mkdir -p "$2"
  for a in "$T/aar/$1"/*.aar; do
    [ -e "$a" ] || continue
    d="$T/aar/x/$(basename "$a" .aar)"
    [ -e "$d/.done-$1" ] && continue
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'; done
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
        -e 's|<id name="([^"]*)"/>|<item type="id" name="\1"/>|g' \
        -e '/<declare-styleable/,/<\/declare-styleable>/s|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
      find "$d/res" -name '*.xml' -path '*/layout*' -exec sed -i 's|"@id/|"@+id/|g' {} +
    fi
    touch "$d/.done-$1"
  done
}
unpack main "$T/classes"
unpack test "$T/test-classes"

# skip aapt while res, manifest and AARs are older than its output
ap="$T/resources.ap_"
[ -e "$ap" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml "$T/aar/main" -newer "$ap" | head -1)" ] && exit 0
args=() pkgs=()
for d in "$T"/aar/x/*/; do
  [ -e "$d/.done-main" ] || continue
  [ -d "$d/res" ] && args+=(-S "$d/res")
  [ -e "$d/R.txt" ] && [ ! -s "$d/R.txt" ] && continue # no resources: no R
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
tmp="$T/aar/r"; rm -rf "$tmp"; mkdir -p "$tmp" "$GEN"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${args[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$tmp" -F "$ap"
# copy only changed R files so warm builds don't recompile them
(cd "$tmp" && find . -name '*.java') | while read -r f; do
  cmp -s "$tmp/$f" "$GEN/$f" || { mkdir -p "$(dirname "$GEN/$f")"; cp "$tmp/$f" "$GEN/$f"; }
done
