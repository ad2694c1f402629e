#!/usr/bin/env bash
# Unzips each AAR that Maven copied to target/aars, puts its classes into target/classes and makes
# R with Debian's aapt for the app, app.resource.ids, app.resource.values and each library package.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
res=()
pkgs=app.resource.ids:app.resource.values
mkdir -p $t/classes $t/generated-sources/r
for aar in $t/aars/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    rm -rf "$d"
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d $t/classes ; fi
    done
    if [ -d "$d/res" ]; then
        # aapt v1 takes neither <id name=".."/> nor a format on android: attrs in declare-styleable.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
            -e '/<declare-styleable/,/<\/declare-styleable>/ s#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#; s#(<attr name="android:[^"]*") format="[^"]*"#\1#' {} +
        res+=(-S "$d/res")
        pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$pkgs"
