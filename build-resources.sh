#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aars (their classes into target/classes; BUILD_DIR moves the outputs), copies the placeholder fonts into the
# assets, and runs aapt once for R (app and library packages) and the resource package
# that Robolectric reads (target/resources.ap_, named in com/android/tools/test_config.properties).
set -euo pipefail
framework_res="$1"
cd "$(dirname "$0")"
target=${BUILD_DIR:-target}
rm -rf "$target/aar" "$target/generated-sources/r" "$target/assets"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/assets/fonts"

res_args=(-S src/main/res)
packages=()
for aar in target/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

# Placeholder fonts: copies of the machine's DejaVu fonts under the names Utils.Fonts asks for
dejavu=/usr/share/fonts/truetype/dejavu
cp "$dejavu/DejaVuSans.ttf" "$target/assets/fonts/Aller_Rg.ttf"
cp "$dejavu/DejaVuSans-Bold.ttf" "$target/assets/fonts/Aller_Bd.ttf"
cp "$dejavu/DejaVuSans-ExtraLight.ttf" "$target/assets/fonts/Aller_Lt.ttf"
cp "$dejavu/DejaVuSansCondensed.ttf" "$target/assets/fonts/Gobold-Regular.otf"
cp "$dejavu/DejaVuSansCondensed-Oblique.ttf" "$target/assets/fonts/Gobold-Thin.otf"
cp "$dejavu/DejaVuSansCondensed-BoldOblique.ttf" "$target/assets/fonts/Gobold-BoldItalic.otf"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I "$framework_res" \
    "${res_args[@]}" -A "$target/assets" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/classes/com/android/tools"
echo "android_resource_apk=$target/resources.ap_" > "$target/classes/com/android/tools/test_config.properties"
