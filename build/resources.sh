#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to TARGET/aars: classes.jar into the build's
# classes (androidx.test's into test-classes), res/ for aapt. Then Debian's aapt makes
# com.renlavex.wxreader.R, the AARs' own R classes and the resource APK that Robolectric reads.
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
out=$target/aar-unpacked
mkdir -p "$out" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=()
packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$out/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
    fi
    if [ -f "$dir/classes.jar" ]; then
        case $name in
            androidx.test.*) dest=$target/test-classes ;;
            *) dest=$target/classes ;;
        esac
        # exit code 11: the jar has no META-INF to leave out
        unzip -qo "$dir/classes.jar" -d "$dest" -x "META-INF/*" 2>/dev/null || [ $? -eq 11 ]
    fi
    case $name in androidx.test.*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" \
    -A "$root/src/main/assets" \
    ${extra:+--extra-packages "$extra"} \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
