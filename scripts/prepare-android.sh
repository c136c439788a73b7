#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aar/{main,test}, puts their classes on the class path (target/classes, and the
# test-only ones in target/test-classes), then runs aapt over the app's and the AARs'
# resources to make R.java and the resource package Robolectric loads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$target/aar/unpacked
mkdir -p "$unpacked" "$target/classes" "$target/test-classes"

unpack() { # $1 = aar, $2 = classes folder
  local name dir
  name=$(basename "$1" .aar); dir=$unpacked/$name
  if [ ! -d "$dir" ] || [ "$1" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  return 0
}

res_args=(); packages=()
for aar in "$target"/aar/main/*.aar; do
  unpack "$aar" "$target/classes"
  dir=$unpacked/$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
for aar in "$target"/aar/test/*.aar; do
  [ -f "$target/aar/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

extra=(com.valbevel.idss.authidentity com.valbevel.idss.comm.comui com.valbevel.idss.queryidentity)
extra+=($(printf '%s\n' "${packages[@]}" | sort -u))
rdir=$target/generated-sources/r
rm -rf "$rdir"; mkdir -p "$rdir" "$base/src/main/assets"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$rdir" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")"
# Manifest.java is one of the app's own sources: keep aapt's copies out
find "$rdir" -name Manifest.java -delete

# protobuf messages written for the analytics SDK
pdir=$target/generated-sources/protobuf
rm -rf "$pdir"; mkdir -p "$pdir"
if [ -d "$base/src/main/proto" ]; then
  protoc -I "$base/src/main/proto" --java_out="$pdir" "$base"/src/main/proto/*.proto
fi
