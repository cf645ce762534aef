#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs, puts the unpacked AARs' classes on the class path,
# links R and the resource package with Debian's aapt, writes Robolectric's test_config.properties
# and makes the server stand-in's HTTPS key with keytool.
set -e
T=target
mkdir -p $T/classes/com/android/tools $T/generated-sources/r $T/aar
S=(-S src/main/res)
PKGS=()
for f in $T/aars/*.aar; do n=$(basename "$f" .aar); [ -d $T/aar/$n ] || unzip -qo "$f" -d $T/aar/$n; done
for d in $T/aar/*/; do
    [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -x 'META-INF/*' -d $T/classes
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -x 'META-INF/*' -d $T/classes; done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -e '/<attr name="android:lStar"\/>/d' -e 's/<id name=/<item type="id" name=/' {} +
        S+=(-S "$d/res")
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${S[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    -F $T/resources.ap_ --extra-packages "$EXTRA"
cat > $T/classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.obdafen.banglaflix
P
[ -f $T/server.jks ] || keytool -genkeypair -keystore $T/server.jks -storepass banglaflix -keypass banglaflix \
    -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext san=ip:127.0.0.1,dns:localhost >/dev/null 2>&1
