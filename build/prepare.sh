#!/usr/bin/env bash
# Does here what the Android Gradle plugin does on a developer's machine: jetifies the AARs built on
# the old support library, unpacks every AAR (its classes go to target/classes), edits what aapt 10
# can't read in their resources, makes the app's and the libraries' R with final ids and the
# resource package with Debian's aapt, and writes the config by which Robolectric finds them.
# Run by Maven (generate-sources) with the Jetifier's class path as $1.
set -euo pipefail
jetifier_cp="$1"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/jetified $T/unpacked $T/classes $T/generated-sources/r $T/test-classes/com/android/tools

for aar in $T/aar/OneSignal-*.aar $T/aar/picasso-*.aar; do
  out=$T/jetified/$(basename "$aar")
  [ "$out" -nt "$aar" ] || java -cp "$jetifier_cp" build/Jetify.java "$aar" "$out"
done

res_dirs=()
packages=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  src=$aar
  [ -f "$T/jetified/$name.aar" ] && src=$T/jetified/$name.aar
  d=$T/unpacked/$name
  rm -rf "$d"
  unzip -qo "$src" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  for jar in "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
  done
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_dirs+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

rm -rf $T/classes/META-INF
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  --extra-packages "$extra" -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ -A src/main/assets

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=id.co.valdero.puskesmas
PROPS
