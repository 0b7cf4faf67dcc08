#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class path, and compiles and
# links the app's and the AARs' resources with Debian's aapt2 into target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar-x $t/res $t/generated-sources/r
mkdir -p $t/aar-x $t/res $t/classes $t/test-classes $t/generated-sources/r

packages=()
res=()
unpack() {
    local d=$t/aar-x/$(basename "$1" .aar)
    unzip -qo "$1" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        aapt2 compile --dir "$d/res" -o "$t/res/$(basename "$d").zip"
        res+=(-R "$t/res/$(basename "$d").zip")
        packages+=(--extra-packages "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    fi
}
for aar in $t/aar/*.aar; do unpack "$aar" $t/classes; done
for aar in $t/test-aar/*.aar; do unpack "$aar" $t/test-classes; done

# The app keeps R.java's numbers: each one is pinned, styles under their dotted names.
awk '/final class/ { type = $5 }
     /public static int/ { name = $4; if (type == "style") gsub("_", ".", name); sub(";", "", $6);
                           printf "com.ixberel.tapro:%s/%s = 0x%08x\n", type, name, $6 }' \
    src/main/java/com/ixberel/tapro/R.java > $t/stable-ids.txt

aapt2 compile --dir src/main/res -o $t/res/app.zip
aapt2 link -I $t/android-all-12.jar --manifest src/main/AndroidManifest.xml --auto-add-overlay \
    --stable-ids $t/stable-ids.txt "${packages[@]}" --java $t/generated-sources/r \
    -o $t/resources.ap_ "${res[@]}" -R $t/res/app.zip
# src/main/java holds the app's own R.
rm $t/generated-sources/r/com/ixberel/tapro/R.java
