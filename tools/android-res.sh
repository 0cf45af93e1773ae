#!/usr/bin/env bash
# Run by Maven (generate-sources) after maven-dependency-plugin listed the AAR files in
# target/aar.list (compile+runtime scope) and target/aar-test.list (test scope). It
#  - unzips classes.jar (+ libs/*.jar) of each AAR into target/classes or target/test-classes,
#  - runs aapt once: R.java for the app and for each AAR package that has resources, and
#    target/resources.ap_, the binary resources Robolectric loads,
#  - writes com/android/tools/test_config.properties, which points Robolectric to that file.
set -euo pipefail
T=$(realpath "${1:-target}")
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] \
  || { echo "android-res.sh: run tools/install-aapt.sh (apt-get install aapt android-framework-res)" >&2; exit 1; }
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=() pkgs=()
unpack() { # $1 = .aar file, $2 = where its classes go
  local d=$T/aar/$(basename "$1" .aar)
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 does not know the <id name=".."/> shorthand (savedstate 1.1, lifecycle 2.3, ...)
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name=("[^"]*")[[:space:]]*/>#<item type="id" name=\1/>#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
}
for aar in $(tr ':' ' ' < "$T/aar.list"); do unpack "$aar" "$T/classes"; done
for aar in $(tr ':' ' ' < "$T/aar-test.list"); do unpack "$aar" "$T/test-classes"; done
assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
echo "android_resource_apk=$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
