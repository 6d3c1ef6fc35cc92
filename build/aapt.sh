#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar (and target/aar-test), puts their classes beside
# ours, compiles src/main/res with their res into target/resources.ap_ with R for the app, the SDK's
# own resource packages and each library package, and tells Robolectric where these are.
set -e
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
for a in $t/aar/*.aar $t/aar-test/*.aar; do
  [ -f "$a" ] || continue
  d=${a%.aar}
  unzip -qo "$a" classes.jar "res/*" AndroidManifest.xml -d "$d" 2>/dev/null || true
  case $a in $t/aar-test/*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$out"
done
# aapt reads ids only in their long form
sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' $t/aar/*/res/values*/*.xml 2>/dev/null || true
set -- ; pk=com.rallevia.android.sdk:com.uu.community:com.cw.uugooglefcm
for d in $t/aar/*/; do
  d=${d%/}
  [ -d "$d/res" ] && set -- "$@" -S "$d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pk="$pk:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "$@" \
  $([ -d src/main/assets ] && echo -A src/main/assets) -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pk" \
  -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<EOT
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.daldarex.global.gp
EOT
