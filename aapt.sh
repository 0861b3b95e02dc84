#!/bin/bash
# Run by pom.xml at generate-sources, after the AARs are copied: target/aar holds the app's AARs,
# target/aar-test the tests' own. Unpacks each AAR's classes into target/classes (the tests' into
# target/test-classes), mends the library res/ that Debian's aapt v1 rejects, and makes
# target/resources.ap_ (read by Robolectric) and the library packages' R classes in target/r.
set -euo pipefail
T=target
rm -rf $T/aarx $T/r
mkdir -p $T/aarx $T/r $T/classes $T/test-classes
res=(-S src/main/res)
pkgs=()
for aar in $T/aar/*.aar $T/aar-test/*.aar; do
  dir=$T/aarx/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  out=$T/classes
  [[ $aar == $T/aar-test/* ]] && out=$T/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -e "$jar" ] && unzip -qo "$jar" -d $out
  done
  [ -n "$(ls -A "$dir"/res 2>/dev/null)" ] || continue
  rm -rf "$dir"/res/*-v3[0-9]*
  find "$dir"/res/values* -name '*.xml' -exec perl -0pi -e \
    's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
     s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g;
     s/<attr format="[^"]*"\s+(name="android:)/<attr $1/g' {} +
  find "$dir"/res -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
  res+=(-S "$dir"/res)
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir"/AndroidManifest.xml | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" --extra-packages "$extra" \
  -J $T/r -F $T/resources.ap_
# The committed src/main/java/.../R.java is the one compiled; aapt's own is kept aside to compare.
mv $T/r/com/quanorix/inglesespanol/R.java $T/R.java.aapt
