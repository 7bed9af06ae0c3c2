#!/usr/bin/env bash
# Does, for the Maven build, the parts of the Android Gradle plugin that the app and its tests need.
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin has copied the AARs
# (main ones into target/aar/main, test-only ones into target/aar/test) in initialize.
#   1. jetify the AARs built on the old support library; unzip each AAR; its classes go to
#      target/aar-classes/{main,test} (not target/classes: kotlinc misses nested library classes there)
#   2. aapt: R.java for the app and every library package with resources, and the resource APK
#      target/resources.ap_ (Robolectric's android_resource_apk). No manifest merging.
#   3. kotlin-android-extensions: un-relocate the plugin jar for the plain kotlin-compiler
# Usage: android-prepare.sh <basedir> <build dir> <framework-res.apk> <java.home>
set -euo pipefail
BASE=$1 T=$2 FRAMEWORK=$3 JHOME=$4
AAPT=${AAPT:-aapt}

# 1 ---------------------------------------------------------------------------------------------
JETIFY=(robototextview-4.0.0 library-1.2.0 ahbottomnavigation-2.2.0)
if [ ! -f "$T/jetifier/.done" ]; then
  mvn -q -f "$BASE/tools/jetifier/pom.xml" dependency:copy-dependencies -DoutputDirectory="$T/jetifier"
  touch "$T/jetifier/.done"
fi
args=()
for a in "${JETIFY[@]}"; do
  if [ -f "$T/aar/main/$a.aar" ] && [ "$T/aar/main/$a.aar" -nt "$T/jetifier/$a.jetified" ]; then
    mv "$T/aar/main/$a.aar" "$T/jetifier/$a.aar"
    args+=("$T/jetifier/$a.aar" "$T/aar/main/$a.aar")
  fi
done
if [ ${#args[@]} -gt 0 ]; then
  "$JHOME/bin/java" -cp "$T/jetifier/*" "$BASE/tools/Jetify.java" "${args[@]}"
  for a in "${JETIFY[@]}"; do touch "$T/jetifier/$a.jetified"; done
fi

extract_classes() {  # <dir with *.aar> <destination>
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    d="${aar%.aar}/"
    rm -rf "$d" && unzip -qo "$aar" -d "$d"
    # aapt2 writes <id name="x"/>, which the old aapt only takes as <item type="id" name="x"/>
    if [ -d "${d}res" ]; then
      find "${d}res" -path '*/values*/*.xml' -exec \
        sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    for j in "$d"classes.jar "$d"libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
extract_classes "$T/aar/main" "$T/aar-classes/main"
extract_classes "$T/aar/test" "$T/aar-classes/test"

# 2 ---------------------------------------------------------------------------------------------
GEN="$T/generated-sources/aapt"
rm -rf "$GEN" && mkdir -p "$GEN"
res=(-S "$BASE/src/main/res")          # the first -S (and -A) wins over later ones: app over libraries
[ -d "$BASE/stubs/res" ] && res+=(-S "$BASE/stubs/res")   # resources of the library replacements
assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
pkgs=()
for d in "$T"/aar/main/*/; do
  [ -d "${d}res" ] && res+=(-S "${d}res")
  [ -d "${d}assets" ] && assets+=(-A "${d}assets")
  # a library needs an R class of its own package if it has resources; androidx.cardview's R is
  # part of the source (src/main/java/androidx/cardview/R.java)
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n1)
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ] && [ "$pkg" != androidx.cardview ]; then
    pkgs+=("$pkg")
  fi
done
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" "${res[@]}" "${assets[@]}" \
  -J "$GEN" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$T/resources.ap_"

# 3 ---------------------------------------------------------------------------------------------
KAE="$T/kae"
if [ ! -f "$KAE/kotlin-android-extensions-unshaded.jar" ] \
   || [ "$KAE/kotlin-android-extensions-shaded.jar" -nt "$KAE/kotlin-android-extensions-unshaded.jar" ]; then
  "$JHOME/bin/java" "$BASE/tools/Unrelocate.java" \
    "$KAE/kotlin-android-extensions-shaded.jar" "$KAE/kotlin-android-extensions-unshaded.jar"
fi
