#!/usr/bin/env bash
# The one Android step of the build (Maven runs it at generate-sources): unpacks each AAR's
# classes into target/classes, makes R with Debian's aapt from the app's and the AARs'
# resources, packs them with the assets into target/resources.ap_ and tells Robolectric where.
set -euo pipefail
cd "$(dirname "$0")"
t=target; gen=$t/generated-sources/r
rm -rf $t/aar "$gen"; mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools "$gen"
res=(); pkgs=()
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
  out=$t/classes; [[ $a == */test-monitor.aar ]] && out=$t/test-classes
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  -F $t/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.Zallelin.INSVideoPlayer
P
