#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) in the project directory.
# In : target/aars/*.aar   every resolved AAR, direct + transitive (maven-dependency-plugin copy-dependencies)
# Out: target/classes/     classes.jar + libs/*.jar of every AAR, the compiled R classes,
#                          com/android/tools/test_config.properties (Robolectric reads it from the class path)
#      target/resources.ap_ binary resources (aapt v1) that Robolectric loads
set -euo pipefail
shopt -s nullglob
T=target
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  echo "android-prep.sh: run  apt-get install -y aapt android-framework-res unzip" >&2; exit 1
fi
rm -rf "$T/aar" "$T/r-gen"
mkdir -p "$T/aar" "$T/r-gen" "$T/classes/com/android/tools"

# 1. AAR classes -> target/classes (on the Kotlin compile class path and the test class path)
for a in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$a" .aar)"
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
done

# 2. make AAR resources digestible for aapt v1 + the API 29 framework-res.apk
values=("$T"/aar/*/res/values*/*.xml)
if [ ${#values[@]} -gt 0 ]; then   # aapt2-only <id name=".."/> tag -> <item type="id">; drop the API 31 attr android:lStar
  sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#; /name="android:lStar"/d' "${values[@]}"
fi
rm -rf "$T"/aar/*/res/*-v[3-9][0-9]   # resource qualifiers for API 30+ (e.g. material3 values-v31 -> @android:color/system_*)

# 3. one aapt run: resources.ap_ + R.java for the app and for every library that ships a non-empty R.txt
pkgs=$(for d in "$T"/aar/*; do
         if [ -s "$d/R.txt" ]; then sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"; fi
       done | sort -u | paste -sd: -)
res=(-S src/main/res); for r in "$T"/aar/*/res; do res+=(-S "$r"); done
aapt package -f -m --auto-add-overlay -I "$FW" -M src/main/AndroidManifest.xml "${res[@]}" \
  --extra-packages "$pkgs" -J "$T/r-gen" -F "$T/resources.ap_"
javac -nowarn -d "$T/classes" $(find "$T/r-gen" -name R.java)

# 4. point Robolectric at the manifest and the resources
cat > "$T/classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
P
