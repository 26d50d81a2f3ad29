#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR dependencies that
# maven-dependency-plugin copied, puts their classes where javac and surefire see
# them, and lets Debian's aapt make the R classes and the resource APK that
# Robolectric loads. Usage: android-resources.sh BASEDIR BUILDDIR FRAMEWORK_RES
set -euo pipefail
base=$1; build=$2; framework=$3
aars=$build/aars; unpacked=$build/aar
rm -rf "$unpacked"; mkdir -p "$unpacked" "$build/classes" "$build/test-aar-classes" "$build/generated-sources/r"

res_args=(-S "$base/src/main/res")
packages=com.library.android_common:tw.valsavo.lib
for aar in "$aars"/*.aar "$aars"/test/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar); dir=$unpacked/$name
  mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  classes=$build/classes
  case "$aar" in "$aars"/test/*) classes=$build/test-aar-classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  case "$aar" in "$aars"/test/*) continue ;; esac
  [ -d "$dir/res" ] || continue
  # aapt v1 reads neither AAPT2-only syntax nor the newest resource folders: adapt the unpacked copy.
  find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
  find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' \
    -e '/<declare-styleable/,/<\/declare-styleable>/ { s#(<attr name="android:[^"]*") format="[^"]*"#\1#g; s#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g; }' {} +
  find "$dir/res" -name '*.xml' -path '*/layout*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
  res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  case "$pkg" in androidx.cardview|androidx.lifecycle.viewmodel.savedstate|'') continue ;; esac
  [ -s "$dir/R.txt" ] && packages=$packages:$pkg
done

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" -A "$base/src/main/assets" --extra-packages "$packages" \
  -J "$build/generated-sources/r" -F "$build/resources.ap_"
