#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that Maven copied into target/aar (their
# classes into target/classes, test-scope ones into target/test-classes) and has aapt build R and
# target/resources.ap_ from src/main/res and each AAR's res. Installs aapt when it is missing.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
out=target
exploded=$out/aar/exploded
rm -rf "$exploded" "$out/generated-sources/r"
mkdir -p "$exploded" "$out/classes" "$out/test-classes" "$out/generated-sources/r"
res_dirs=()
packages=(com.sangcomz.fishbun)
for aar in "$out"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$exploded/$name
    unzip -qo "$aar" -d "$dir"
    if [ -f "$out/aar/main/$name.aar" ]; then
        dest=$out/classes
        [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    else
        dest=$out/test-classes
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -I "$framework" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
