# Builds R.java (app, com.brarato.base, com.brarato.form and each AAR's package) and the resource
# apk with Debian's aapt, and tells Robolectric where they are.
set -e
# aapt 1 reads <item type="id"> but not the <id> shorthand
grep -rl "<id " target/aar/*/res | xargs -r sed -i 's/<id name=/<item type="id" name=/'
S=""; P=""; for d in target/aar/*; do [ -d $d/res ] && S="$S -S $d/res" && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"; done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/app.ap_ \
  --extra-packages com.brarato.base:com.brarato.form:com.brarato.filter:com.brarato.hangzhu1:com.printer$P
mkdir -p target/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.brarato\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/target/app.ap_" > target/test-classes/com/android/tools/test_config.properties
