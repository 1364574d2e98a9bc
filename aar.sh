#!/bin/sh
# Run by Maven in generate-sources, after dependency:list wrote target/aars.txt.
# 1. unpacks every AAR: classes.jar -> target/classes (test-scoped AARs -> target/test-classes)
# 2. aapt over src/main/res + the AARs' res: R.java for the SDK and each AAR package, target/resources.ap_
# 3. an empty target/native/libPassGuard.so, so that System.loadLibrary("PassGuard") succeeds
set -eu
FW=/usr/share/android-framework-res/framework-res.apk; need=""
command -v aapt >/dev/null && [ -f $FW ] || need="aapt android-framework-res"
command -v unzip >/dev/null || need="$need unzip"
command -v cc >/dev/null || need="$need gcc"
[ -z "$need" ] || { apt-get install -y -q $need || { apt-get update -q && apt-get install -y -q $need; }; } >/dev/null 2>&1
T=$PWD/target; rm -rf $T/aar $T/generated-sources/r; mkdir -p $T/aar $T/classes $T/test-classes $T/native
S="-S src/main/res"; P=""; i=0
for l in $(grep ':aar:' $T/aars.txt); do
  a=${l##*:}; C=$T/classes; case $l in *:test:*) C=$T/test-classes;; esac
  i=$((i+1)); d=$T/aar/$i-$(basename "$a" .aar); mkdir -p $d; (cd $d && unzip -qo "$a")
  [ -f $d/classes.jar ] && (cd $C && unzip -qo $d/classes.jar)
  [ -d $d/res ] && S="$S -S $d/res"
  [ -s $d/R.txt ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --extra-packages "${P#:}" -M src/main/AndroidManifest.xml $S \
  -A src/main/assets -I $FW -J $T/generated-sources/r -F $T/resources.ap_
cc -shared -o $T/native/libPassGuard.so -x c /dev/null
