#!/usr/bin/env bash
# The resource step of the build (run by Maven's antrun in generate-sources, with the target folder):
# unpacks the AARs that copy-dependencies left in deps/, puts their classes on the compile and test
# classpath, sets the androidx lifecycle jars aside for renaming, and runs Debian's aapt.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/deps/arch" "$target/generated-sources/r"
res=(-S "$root/src/main/res")
packages=com.zaltavio.fundrive
for aar in "$target"/deps/main/*.aar; do
    dir="$target/deps/aar/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    case $(basename "$aar") in
        androidx.*) cp "$dir/classes.jar" "$target/deps/arch/$(basename "$aar" .aar).jar" ;;
        *) for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
               [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'
           done ;;
    esac
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
done
cp "$target"/deps/main/androidx.{lifecycle,arch}.*.jar "$target/deps/arch/"
for aar in "$target"/deps/test/*.aar; do
    ls "$target"/deps/main/*."$(basename "$aar")" >/dev/null 2>&1 && continue
    unzip -p "$aar" classes.jar > "$target/deps/test.jar"
    unzip -qo "$target/deps/test.jar" -d "$target/test-classes" -x 'META-INF/*'
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    --extra-packages "$packages" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=app.zaltavio
END
