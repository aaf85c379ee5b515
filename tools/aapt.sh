#!/usr/bin/env bash
# Run by the Maven build (generate-sources), with the build folder as its argument.
# Unpacks the aars that maven-dependency-plugin copied (javac cannot read an .aar): the classes of
# compile ones into target/classes, of test-only ones into target/test-classes. Then Debian's aapt
# turns the manifest and src/main/res, with each aar's resources, into R classes (this package's
# and each aar's) and a resources apk, which Robolectric reads through test_config.properties.
set -euo pipefail
target=$1
main=$(cd "$(dirname "$0")/../src/main" && pwd)
work=$target/aars/unpacked
gen=$target/generated-sources/r
config=$target/test-classes/com/android/tools
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$target/classes" "$config"

res=()
packages=()
for aar in "$target"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$work/$name"
    classes=$target/test-classes
    if [ -f "$target/aars/main/$name.aar" ]; then
        classes=$target/classes
        packages+=("$(grep -o 'package="[^"]*"' "$work/$name/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
        if [ -n "$(ls -A "$work/$name/res" 2>/dev/null)" ]; then
            res+=(-S "$work/$name/res")
        fi
    fi
    unzip -q -o "$work/$name/classes.jar" -d "$classes"
done

aapt package -f -m --auto-add-overlay \
    -J "$gen" \
    -M "$main/AndroidManifest.xml" \
    -S "$main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/resources.apk"

cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=com.torlavik.apk_framework
EOF
