#!/usr/bin/env bash
# Unpacks the AAR libraries' classes into target/classes, compiles the resources with Debian's aapt
# (R classes and the .ap_ that Robolectric loads) and the .aidl files with Debian's aidl.
set -euo pipefail
t=target; app=$t/com.brivatia.peanuthull.tunnel; fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/classes $t/generated-sources/r $t/generated-sources/aidl $app $t/aar
resdirs=(); pkgs=()
for a in $t/aars/*.aar; do
  n=$(basename "$a" .aar); d=$t/aar/$n; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$OLDPWD/$a")
  [ -f "$d/classes.jar" ] && (cd $t/classes && jar xf "$OLDPWD/$d/classes.jar")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then resdirs+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" ${extra:+--extra-packages "$extra"} -I $fw -F $app/resources.ap_
# androidx.cardview.R is the first commit's own copy
rm -f $t/generated-sources/r/androidx/cardview/R.java
find src/main/aidl -name '*.aidl' -exec aidl -Isrc/main/aidl -o$t/generated-sources/aidl {} \;
mkdir -p $t/test-classes/com/android/tools
printf 'android_resource_apk=%s/%s/resources.ap_\nandroid_merged_manifest=%s/src/main/AndroidManifest.xml\nandroid_custom_package=com.brivatia.peanuthull.tunnel\n' "$PWD" $app "$PWD" > $t/test-classes/com/android/tools/test_config.properties
# the tunnel daemon's stand-in, where SandboxUtils looks for the native library folder
case $(uname -m) in aarch64) abi=arm64-v8a;; *) abi=$(uname -m);; esac
mkdir -p $app/lib/$abi
gcc -O2 -o $app/lib/$abi/libphtunnel.so stubs/daemon/phtunnel.c
