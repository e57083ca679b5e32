#!/bin/sh
# Run by Maven (generate-sources) after dependency:copy-dependencies has put every AAR into target/aar.
set -e
A=target/aar
rm -rf $A/*/
for f in $A/*.aar; do unzip -qo "$f" -d "${f%.aar}"; rm "$f"; done
# AAR classes onto the compile and test classpath
for j in $A/*/classes.jar $A/*/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d target/classes; done
# aapt (v1) does not know aapt2's <id name="..."/> tag
find $A -path '*/res/values*/*.xml' -exec sed -i 's#<id name=#<item type="id" name=#g; s#</id>#</item>#g' {} +
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  $(for d in $A/*/res; do echo -S $d; done) -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages $(for d in $A/*/; do [ ! -s $d/R.txt ] || sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml; done | paste -sd: -) \
  -J target/generated-sources/r -F target/resources.apk
