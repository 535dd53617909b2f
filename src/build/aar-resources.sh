#!/usr/bin/env bash
# Maven puts no AAR on a class path: unpack each AAR that copy-dependencies left in target/aar,
# put its classes into target/classes, link the app's and the libraries' resources with aapt,
# compile the R classes, and tell Robolectric where the manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")/../.."
base=$PWD
target=$base/target
rm -rf "$target/aar-unpacked" "$target/r"
mkdir -p "$target/aar-unpacked" "$target/r" "$target/classes/com/android/tools"

res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    dir=$target/aar-unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ]; then
        # aapt 1 reads neither <id name=...> nor a format on an android: attr in declare-styleable.
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i \
            -e 's|<id name=|<item type="id" name=|g' \
            -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_" -J "$target/r" \
    --extra-packages "$extra"
javac -nowarn -d "$target/classes" $(find "$target/r" -name R.java)

cat > "$target/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.fennoren.module
EOF
