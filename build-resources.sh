#!/usr/bin/env bash
# Called by pom.xml in generate-sources, after the AARs are copied to target/aars.
# Unpacks each AAR, puts its classes into target/classes, compiles src/main/res and src/main/assets
# with every AAR's res through Debian's aapt into target/resources.ap_ (which Robolectric reads),
# and compiles the libraries' R classes. The app's own R stays the committed one: aapt writes it
# into androidx/core instead. Argument: the framework-res.apk to link against.
set -euo pipefail
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/generated-sources/r
res=() packages=()
for f in $t/aars/*.aar; do
  d=$t/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'; fi
  if [ -d "$d/res" ]; then
    # aapt v1 rejects the <id name="x"/> shorthand
    find "$d/res" -name '*.xml' -exec sed -i 's|<id name=|<item type="id" name=|g' {} +
    res+=(-S "$d/res")
  fi
  packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets \
  -S src/main/res "${res[@]}" -I "$1" -J $t/generated-sources/r -F $t/resources.ap_ \
  --custom-package androidx.core --extra-packages "$(IFS=:; echo "${packages[*]}")"
javac -nowarn -d $t/classes $(find $t/generated-sources/r -name R.java)
