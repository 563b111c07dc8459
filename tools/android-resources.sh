#!/usr/bin/env bash
# Android part of the Maven build (no Gradle, no Android SDK). Run by exec-maven-plugin in
# generate-sources, after maven-dependency-plugin:list wrote target/aar-list.txt (the project's
# AAR dependencies in class-path order, dependants before their dependencies, with their paths).
#  1. explodes every AAR into target/aar/<groupId>_<artifactId>/
#  2. unzips its classes.jar and libs/*.jar into target/classes (test-scoped AARs: target/test-classes)
#  3. runs aapt on src/main/res + the AARs' res/ (earlier -S wins: app first, then dependants
#     before dependencies), writing target/aapt/resources.ap_ (the binary resource APK that
#     Robolectric loads) and R.java for the app package and for every library package that
#     has resources (--extra-packages) into target/generated-sources/r
# Usage: android-resources.sh <project.basedir> <project.build.directory>
set -euo pipefail
base=$1 target=$2
list=$target/aar-list.txt
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$base/src/main/AndroidManifest.xml
gen=$target/generated-sources/r
out=$target/aapt

sh "$base/tools/install-aapt.sh"

manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
app_pkg=$(manifest_package "$manifest")

mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$out" "$gen"
res_args=() extra=()
# lines look like "   group:artifact:aar[:classifier]:version:scope:/abs/path.aar"
while IFS= read -r line; do
  line=${line#"${line%%[![:space:]]*}"}
  case $line in *:aar:*.aar) ;; *) continue ;; esac
  file=${line##*:}; rest=${line%:*}; scope=${rest##*:}
  IFS=: read -r g a _ <<<"$line"
  dir=$target/aar/${g}_${a}
  if [ ! -f "$dir/.stamp" ] || [ "$file" -nt "$dir/.stamp" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$file" -d "$dir"
    classes=$target/classes; [ "$scope" = test ] && classes=$target/test-classes
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    rm -f "$classes/META-INF/MANIFEST.MF"
    touch "$dir/.stamp"
  fi
  [ "$scope" = test ] && continue
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then           # library code reads <its package>.R
    p=$(manifest_package "$dir/AndroidManifest.xml")
    case " $app_pkg ${extra[*]} " in *" $p "*) ;; *) extra+=("$p") ;; esac
  fi
done < "$list"

# skip aapt (and so javac of R.java) when neither the AAR list nor the app's res/manifest changed
if [ -f "$out/resources.ap_" ] && cmp -s "$list" "$out/aar-list.txt" &&
   [ -z "$(find "$manifest" "$base/src/main/res" -newer "$out/resources.ap_" -print -quit)" ]; then
  exit 0
fi
rm -rf "$gen"; mkdir -p "$gen"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
(IFS=:
aapt package -f --auto-add-overlay --no-version-vectors \
  -M "$manifest" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -m -J "$gen" --extra-packages "${extra[*]}" \
  --output-text-symbols "$out" \
  -F "$out/resources.ap_.tmp")
mv "$out/resources.ap_.tmp" "$out/resources.ap_"
cp "$list" "$out/aar-list.txt"
