#!/bin/bash
# Unpacks the AARs named by dependency:build-classpath into target/classes (test-only ones into
# target/test-classes) and builds R and the resource apk with aapt. Argument: the framework apk.
set -e
cd "$(dirname "$0")/../.."
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
RES=() PKGS=()
main=$(tr ':' '\n' < $T/aars-main.txt)
for aar in $(tr ':' '\n' < $T/aars-test.txt); do
  [ -f "$aar" ] || continue
  v=$(basename "$(dirname "$aar")"); a=$(basename "$(dirname "$(dirname "$aar")")")
  g=$(dirname "$(dirname "$(dirname "$aar")")"); g=${g#*/repository/}; g=${g//\//.}
  dir=$T/aar/$g.$a-$v
  [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
  out=$T/test-classes
  if grep -qxF "$aar" <<< "$main"; then
    out=$T/classes
    if [ -d "$dir/res" ]; then
      RES+=(-S "$dir/res")
      PKGS+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d $out
  done
done
# Dexter's classes are Java 7 (version 51) but carry no stack map frames, so the JVM refuses to load
# them; marked as version 50 they are checked by the older verifier, which needs no frames.
for f in $(find $T/classes/com/karumi/dexter -name '*.class'); do printf '\x32' | dd of="$f" bs=1 seek=7 conv=notrunc status=none; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I "$1" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J $T/generated-sources/r -F $T/muruli-res.apk
