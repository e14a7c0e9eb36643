#!/usr/bin/env bash
# Build step (generate-sources, run by Maven): Maven puts no AAR on a class path, so this unpacks each
# AAR's classes into target/classes, and links the app's and the AARs' resources with Debian's aapt
# into R classes (target/generated-sources/r) and target/resources.ap_ (read by Robolectric).
set -euo pipefail
base=$1; t=$base/target
rm -rf "$t/aar" "$t/generated-sources/r"; mkdir -p "$t/classes" "$t/aar" "$t/generated-sources/r"
res=(); pkgs=()
for a in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && { unzip -qo "$j" -d "$t/classes"; rm -f "$t/classes/META-INF/MANIFEST.MF"; }
  done
  if [ -d "$d/res" ] || [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
  if [ -d "$d/res" ]; then
    # aapt v1 rejects <id name="x"/> and a format on an android: attribute in a declare-styleable.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
    res+=(-S "$d/res")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
  -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
