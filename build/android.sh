#!/usr/bin/env bash
# The Android build steps that Maven has no plugin for: unpack the support AARs that
# dependency:copy-dependencies put under target/aars, let aapt make R and the resources apk
# that Robolectric reads, sign a copy of it as the stand-in's update, and compile the JNI library JiLockerUtils.
# Usage (from the pom): android.sh <target dir> <java.home>
set -euo pipefail
target=$1
javahome=$2
base=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/r
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$gen" "$target/native"

res_args=()
pkgs=()
for scope in compile runtime provided test; do
    [ -d "$target/aars/$scope" ] || continue
    dest=$target/classes
    [ "$scope" = test ] && dest=$target/test-classes
    for f in "$target/aars/$scope"/*.aar; do
        name=$(basename "$f" .aar)
        d=$target/aar/$name
        if [ ! -f "$dest/.aar-$name" ]; then
            rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$f")
            for j in "$d"/classes.jar "$d"/libs/*.jar; do
                if [ -f "$j" ]; then (cd "$dest" && jar xf "$j"); fi
            done
            touch "$dest/.aar-$name"
        fi
        [ "$scope" = test ] && continue
        if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
        if [ -s "$d/R.txt" ]; then
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    done
done

app_res=()
[ -d "$base/src/main/res" ] && app_res=(-S "$base/src/main/res")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=()
[ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/jilocker.ap_" \
    "${app_res[@]}" "${res_args[@]}" "${assets[@]}" "${extra[@]}"
# The app's own Manifest.java (its permission constant) is in the sources already.
rm -f "$gen/com/ralvarix/jilocker/Manifest.java"

# Robolectric finds the manifest and the resources through this file on the test class path.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/jilocker.ap_
android_custom_package=com.ralvarix.jilocker
PROPS

# The backend stand-in's update download: this app's package, signed (v2/v3, as the device's parser reads it)
# with the app's key; the test host gives the installed app that key's certificate.
update=$target/update
mkdir -p "$update"
if [ ! -f "$update/app.jks" ]; then
    "$javahome/bin/keytool" -genkeypair -keystore "$update/app.jks" -storepass jilocker -alias app -keyalg RSA \
        -keysize 2048 -validity 10000 -dname CN=JiLocker >/dev/null 2>&1
    "$javahome/bin/keytool" -exportcert -keystore "$update/app.jks" -storepass jilocker -alias app \
        -file "$update/JiLocker.cer" >/dev/null 2>&1
fi
cp "$target/jilocker.ap_" "$update/JiLocker.apk"
apksigner sign --ks "$update/app.jks" --ks-pass pass:jilocker --v4-signing-enabled false "$update/JiLocker.apk"

gcc -shared -fPIC -O2 -I"$javahome/include" -I"$javahome/include/linux" \
    -o "$target/native/libJiLockerUtils.so" "$base"/src/main/jni/*.c
