#!/bin/sh
# Unpacks the support library AARs (classes into target/classes, res/ for aapt) and generates R with aapt.
set -e
target="$1"; base=$(dirname "$target")
rm -rf "$target/aar-x" "$target/generated-sources/r"
mkdir -p "$target/aar-x" "$target/classes" "$target/generated-sources/r"
res="-S $base/src/main/res"; extra="com.valvalix.gameplugin:com.melnevo.miguqingonglib"
for aar in "$target"/aar/*.aar; do
  [ -e "$aar" ] || continue
  d="$target/aar-x/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$target/classes"
  [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ] && res="$res -S $d/res"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && extra="$extra:$pkg"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" $res \
  $( [ -d "$base/src/main/assets" ] && echo "-A $base/src/main/assets") \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F "$target/resources.ap_"
