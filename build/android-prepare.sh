#!/usr/bin/env bash
# Android steps Maven has no plugin for, run in generate-sources by pom.xml:
#  - the AARs' classes.jar are unpacked into the classes folder (Maven puts no AAR on a class path);
#  - the AARs' res and the apklib's sources and res are unpacked;
#  - Debian's aapt makes R.java (the app's and each library package's) and the resource package;
#  - Robolectric's test_config.properties names the manifest and that package;
#  - the stub server's TLS key store: one self-signed certificate for every host in stubs/hosts,
#    which the tests' JVM trusts (pom.xml's argLine).
# Arguments: the build folder, framework-res.apk.
set -euo pipefail
out=$1
framework=$2
libs=$out/android-libs
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/robolectric-config/com/android/tools"

extra_res=()
for aar in "$libs"/*.aar; do
  name=$(basename "$aar" .aar)
  if [ ! -f "$libs/$name.done" ]; then
    rm -rf "$libs/$name"
    mkdir -p "$libs/$name"
    unzip -q -o "$aar" -d "$libs/$name"
    if [ -f "$libs/$name/classes.jar" ]; then
      unzip -q -o "$libs/$name/classes.jar" -d "$out/classes" -x 'META-INF/*' || [ $? = 11 ]
    fi
    touch "$libs/$name.done"
  fi
done

# the slider's own R is used by its code
slider=$(ls -d "$libs"/com.daimajia.slider.library-1.1.5 2>/dev/null || true)
[ -n "$slider" ] && extra_res+=(-S "$slider/res")

vpi=$(ls "$libs"/com.viewpagerindicator.library-2.4.1.apklib 2>/dev/null || true)
if [ -n "$vpi" ]; then
  if [ ! -d "$libs/viewpagerindicator" ]; then
    mkdir -p "$libs/viewpagerindicator"
    unzip -q -o "$vpi" -d "$libs/viewpagerindicator"
    # the app uses UnderlinePageIndicator alone; IcsLinearLayout no longer compiles against SDK 35
    (cd "$libs/viewpagerindicator/src/com/viewpagerindicator" && ls | grep -vx 'UnderlinePageIndicator.java\|PageIndicator.java' | xargs rm -f)
  fi
  extra_res+=(-S "$libs/viewpagerindicator/res")
fi

rm -f "$out/resources.ap_"
aapt package -f -m --auto-add-overlay \
  --extra-packages com.daimajia.slider.library:com.viewpagerindicator \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${extra_res[@]}" \
  -I "$framework" \
  -J "$out/generated-sources/r" \
  -F "$out/resources.ap_"

root=$(pwd)
cat > "$out/robolectric-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$out" && pwd)/resources.ap_
android_custom_package=com.lanreno.dd
EOF

if [ ! -f "$out/stub-tls.p12" ] || [ stubs/hosts -nt "$out/stub-tls.p12" ]; then
  rm -f "$out/stub-tls.p12"
  san=$(awk '/^[0-9]/ { printf "%sdns:%s", (n++ ? "," : ""), $2 }' stubs/hosts)
  keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server \
    -ext "SAN=$san" -storetype PKCS12 -keystore "$out/stub-tls.p12" -storepass stubserver -keypass stubserver
fi
