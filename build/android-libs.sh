#!/usr/bin/env bash
# Puts the AARs that Maven unpacked (target/aar) to use, as the Android build would:
# each classes.jar into target/classes, each res/ linked with src/main/res by Debian's aapt,
# which writes R.java for every package that names an R, and the resource package that
# Robolectric loads (target/resources.ap_, named in com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }

# Packages of the app's own code that name R without importing kr.co.garletia.R.
app_packages="app.res app.res2 app.res3 res com.lorroza.ims com.igaworks.ssp app.ui.binding"

mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/generated-test-resources/com/android/tools"
res_args=(-S "$base/src/main/res")
packages=""
for file in "$t"/aar-files/*.aar; do
  aar="$t/aar/$(basename "$file" .aar)"
  if [ ! -d "$aar" ]; then
    unzip -qo "$file" -d "$aar"
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes"
    done
  fi
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    # Debian's aapt predates three forms that newer libraries write in values: <id name=".."/>,
    # and a format on a platform attribute in a styleable. Each is written in the older form.
    if [ ! -d "$aar/res-aapt" ]; then
      cp -r "$aar/res" "$aar/res-aapt"
      find "$aar/res-aapt" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
      # and a reference to an id that a later view declares, which it wants as @+id.
      find "$aar/res-aapt" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    res_args+=(-S "$aar/res-aapt")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
rm -f "$t/classes/module-info.class"
for p in $app_packages; do packages="$packages:$p"; done

rm -rf "$t/generated-sources/r"/*
assets=$base/src/main/assets; [ -d "$assets" ] || assets=""
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" ${assets:+-A "$assets"} \
  -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "${packages#:}"

cat > "$t/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=kr.co.garletia
PROPS
