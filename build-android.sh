#!/usr/bin/env bash
# Build step run by Maven (process-resources): puts the classes of the support-library AARs
# on the class path, links src/main/res with aapt2 under the ids that R.java names, and writes
# the test_config.properties through which Robolectric finds the linked resources.
set -euo pipefail
base=$1 target=$2
aars=$target/aar
mkdir -p "$target/classes" "$target/test-classes" "$target/test-res/com/android/tools"
for aar in "$aars"/*.aar "$aars"/test/*.aar; do
  case $aar in */test/*) out=$target/test-classes ;; *) out=$target/classes ;; esac
  unzip -p "$aar" classes.jar > "$aars/classes.tmp.jar"
  unzip -qo "$aars/classes.tmp.jar" -x 'META-INF/*' -d "$out"
done
rm -f "$aars/classes.tmp.jar"

# Stable ids: one line per R.java field outside styleable, so each resource gets the id R.java names.
ids=$target/stable-ids.txt
awk '/class styleable/{skip=1} /public static final class [a-z]+ /{match($0,/class [a-z]+/); type=substr($0,RSTART+6,RLENGTH-6); if(type!="styleable") skip=0}
     !skip && /public static final int [A-Za-z0-9_]+ = [0-9]+;/ {
       name=$5; val=$7; sub(";","",val); printf "com.solnodor.sellersbussiness:%s/%s = 0x%08x\n", type, name, val }' \
  "$base/src/main/java/com/solnodor/sellersbussiness/R.java" > "$ids"
# Resources the code names only by a number that no R.java type holds (the ids of another version):
# they keep those numbers.
cat "$base/src/main/res-numeric-ids.txt" >> "$ids"

rm -rf "$target/res.zip" "$target/app.apk"
aapt2 compile --dir "$base/src/main/res" -o "$target/res.zip"
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest "$base/src/main/AndroidManifest.xml" \
  --stable-ids "$ids" --auto-add-overlay $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets") \
  -o "$target/app.apk" "$target/res.zip"
cat > "$target/test-res/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/app.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.solnodor.sellersbussiness
PROPS
