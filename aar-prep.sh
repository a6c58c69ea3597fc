#!/bin/bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied every AAR
# to target/aars/main/*.aar (compile scope) and target/aars/all/*.aar (all scopes).
#  - classes.jar + libs/*.jar of main AARs  -> target/classes      (compile + test class path)
#  - classes.jar of test-only AARs          -> target/test-classes (e.g. androidx.test:monitor)
#  - aapt v1 over app res + all main AAR res -> target/generated-sources/r/**/R.java + target/resources.ap_
#  - target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
B=$(cd "${1:-.}" && pwd); T=$B/target
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

for a in $T/aars/*/*.aar; do
  d=${a%.aar}; [ -d $d ] || unzip -qo $a -d $d
done
pkgs=(); res=()
for d in $T/aars/main/*/; do
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
  for j in $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    res+=(-S $d/res)
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
  fi
done
for d in $T/aars/all/*/; do
  [ -f $T/aars/main/$(basename $d).aar ] && continue
  # test-only AARs (androidx.test:monitor...): drop their *.kotlin_module (Kotlin 2.x metadata crashes kotlinc 1.7)
  [ -f $d/classes.jar ] || continue
  unzip -qo $d/classes.jar -d $T/test-classes
  for m in $(unzip -Z1 $d/classes.jar | grep '\.kotlin_module$'); do rm -f $T/test-classes/$m; done
done

rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M $B/src/main/AndroidManifest.xml -I $FW \
  -S $B/src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.app.clapingoteacher
P
