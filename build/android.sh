#!/usr/bin/env bash
# Puts the AndroidX AARs on Maven's class paths and links the app's resources with Debian's aapt.
#   android.sh main   unpack the compile-scope AARs' classes into target/classes
#   android.sh test   unpack the test-scope AARs' classes into target/test-classes, link every
#                     resource into target/resources.ap_ and compile the libraries' R classes
set -euo pipefail
cd "$(dirname "$0")/.."
T=target

explode() { # scope, classes folder
  for aar in "$T/aars/$1"/*.aar; do
    dir="$T/aar/$(basename "$aar" .aar)"
    mkdir -p "$dir" && (cd "$dir" && "$JAVA_HOME/bin/jar" xf "$OLDPWD/$aar")
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then (cd "$2" && "$JAVA_HOME/bin/jar" xf "$OLDPWD/$jar"); fi
    done
  done
}

JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
case "$1" in
main)
  mkdir -p "$T/classes" && explode compile "$T/classes" ;;
test)
  mkdir -p "$T/test-classes" && explode test "$T/test-classes"
  rm -rf "$T/res" "$T/gen" && mkdir -p "$T/res" "$T/gen"
  args=() packages=()
  for dir in "$T"/aar/*/; do
    name=$(basename "$dir")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    [ -d "$dir/res" ] || continue
    cp -r "$dir/res" "$T/res/$name"
    # Debian's aapt and its API 29 framework can't take these two forms.
    find "$T/res/$name" -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar"\s*\/>/d' {} +
    args+=(-S "$T/res/$name")
  done
  aapt package -f -m --auto-add-overlay --non-constant-id -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$T/gen" -F "$T/resources.ap_"
  rm -rf "$T/gen/fr/raltero/vancorelife"
  find "$T/gen" -name R.java > "$T/gen/sources.txt"
  "$JAVA_HOME/bin/javac" -nowarn -d "$T/test-classes" @"$T/gen/sources.txt"
  mkdir -p "$T/test-classes/com/android/tools"
  printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=fr.raltero.vancorelife\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties" ;;
esac
