#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources); see README "Build".
#  in:  src/main/java, build/not-yet-built.txt (files the build leaves out for now)
#       target/aars/main/*.aar (compile scope) and target/aars/all/*.aar (all), copied by maven-dependency-plugin
#       $2 = the android-all jar (for the ids of framework resources newer than framework-res.apk)
#       src/main/AndroidManifest.xml, src/main/res, the ids of src/main/java/com/meldabex/moodly/R.java
#  out: target/build-src/        <- the sources the build compiles (src/main/java less not-yet-built.txt)
#       target/classes/          <- classes.jar (+ libs/*.jar) of main AARs
#       target/test-classes/     <- classes.jar of test-only AARs, com/android/tools/test_config.properties
#       target/generated-sources/r/**/R.java  (every AAR package that has resources; the app keeps its own R.java)
#       target/android/app.ap_   (resources.arsc + binary manifest + res/, for Robolectric)
set -euo pipefail
BASE=${1:-.}; ANDROID_ALL=${2:-}; cd "$BASE"
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MIN_SDK=24; TARGET_SDK=35
T=target; A=$T/android; mkdir -p $A/compiled $T/classes $T/test-classes $T/generated-sources/r
command -v aapt2 >/dev/null || { echo "aapt2 not found (apt-get install aapt)"; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found (apt-get install android-framework-res)"; exit 1; }

# 0. the source tree to compile: every .kt/.java under src/main/java but those listed in build/not-yet-built.txt
rm -rf $T/build-src; mkdir -p $T/build-src
(cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./##' | sort \
  | grep -vxF -f <(sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' "$OLDPWD/build/not-yet-built.txt") \
  | xargs -d '\n' cp --parents -t "$OLDPWD/$T/build-src")

# 1. test-only AARs = all - main; unpack each AAR next to itself (target/aars/<scope>/<name>/)
mkdir -p $T/aars/test
for f in $T/aars/all/*.aar; do [ -f $T/aars/main/$(basename $f) ] || cp -p $f $T/aars/test/; done
for f in $T/aars/main/*.aar $T/aars/test/*.aar; do
  [ -f "$f" ] || continue
  d=${f%.aar}; [ -d "$d" ] && [ "$d" -nt "$f" ] && continue
  rm -rf "$d"; unzip -qo "$f" 'classes.jar' 'libs/*' 'res/*' 'R.txt' 'AndroidManifest.xml' 'assets/*' -d "$d" 2>/dev/null || [ -f "$d/AndroidManifest.xml" ]
done

# 2. AAR classes onto the class path: unzip classes.jar (and libs/*.jar) into the output dirs
for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  stamp=$dest/.aar-classes; [ -f $stamp ] && continue
  for d in $T/aars/$scope/*/; do
    [ -d "$d" ] || continue
    for j in "$d"classes.jar "$d"libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d $dest; fi
    done
  done
  rm -f $dest/META-INF/MANIFEST.MF $dest/module-info.class; touch $stamp
done

# 3. compile each AAR's res/ (and the app's) to flat files; collect R packages
pkgs=(); overlays=()
for d in $T/aars/main/*/ $T/aars/test/*/; do
  [ -d "$d" ] || continue
  n=$(basename "$d")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    [ -f $A/compiled/$n.zip ] || aapt2 compile --dir "$d/res" -o $A/compiled/$n.zip
    overlays+=(-R $A/compiled/$n.zip)
  fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
rm -f $A/compiled/app.zip; aapt2 compile --dir src/main/res -o $A/compiled/app.zip
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)

# the app's resources keep the ids of the first commit's R.java
awk -v pkg="$APP_PKG" '/public static final class/ {t=$5} /public static int/ {gsub(/;/,""); n=$4; if (t=="style") gsub(/_/,".",n); printf "%s:%s/%s = 0x%08x\n", pkg, t, n, $6}' \
  src/main/java/com/meldabex/moodly/R.java > $A/stable-ids.txt

# 4. link: libraries as overlays (later wins), the app last; R.java for every library package
rm -rf $T/generated-sources/r/*
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
link() {
  aapt2 link -I "$FRAMEWORK" "$@" --manifest src/main/AndroidManifest.xml \
    --min-sdk-version $MIN_SDK --target-sdk-version $TARGET_SDK --version-code 29 --version-name 1.2.5 \
    --auto-add-overlay "${overlays[@]}" -R $A/compiled/app.zip --stable-ids $A/stable-ids.txt --warn-manifest-validation \
    --java $T/generated-sources/r --extra-packages "$extra" \
    -o $A/app.ap_
}
# framework-res.apk is API 29: AARs reference newer framework resources (android:attr/lStar, ...).
# For those, build a tiny extra "android" package that declares just them, public, with their real ids
# (read from android.R in the android-all jar), and link against both (-I framework-res -I shim).
# Manifest elements newer than API 29 (<queries>) are only warned about (--warn-manifest-validation).
shim() {
  S=$A/shim; rm -rf $S; mkdir -p $S/res/values $S/cls
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $S/AndroidManifest.xml
  types=$(printf '%s\n' $missing | sed 's#android:\([a-z]*\)/.*#\1#' | sort -u)
  (cd $S/cls && for t in $types; do unzip -qo "$ANDROID_ALL" "android/R\$$t.class"; done)
  { echo '<resources>'
    for m in $missing; do
      t=${m#android:}; t=${t%%/*}; n=${m#*/}
      id=$(javap -constants -cp $S/cls "android.R\$$t" | sed -n "s/.* int ${n//./_} = \([0-9]*\);/\1/p")
      [ -n "$id" ] || { echo "android-res: no public id for $m in $ANDROID_ALL" >&2; exit 1; }
      case $t in
        attr) case $n in
                lStar) echo "  <attr name=\"$n\" format=\"float\"/>" ;;
                *) echo "  <attr name=\"$n\"/>" ;;
              esac ;;
        style) echo "  <style name=\"$n\"/>" ;;
        *) echo "  <item type=\"$t\" name=\"$n\" format=\"string\"/>" ;;
      esac
      printf '  <public type="%s" name="%s" id="0x%08x"/>\n' $t $n $id
    done
    echo '</resources>'; } > $S/res/values/shim.xml
  aapt2 compile --dir $S/res -o $S/shim.zip
  aapt2 link --manifest $S/AndroidManifest.xml -o $S/android-shim.apk $S/shim.zip
}
missing=""; shimarg=()
for round in 1 2 3 4; do
  if link "${shimarg[@]}" 2> $A/link.err; then break; fi
  new=$( { grep -o 'resource android:[a-z]*/[A-Za-z0-9_.]* not found' $A/link.err | awk '{print $2}' || true
           grep -o 'attribute android:[A-Za-z0-9_]* not found' $A/link.err | sed 's#attribute android:\(.*\) not found#android:attr/\1#' || true; } | sort -u)
  if [ -z "$new" ] || [ ! -f "$ANDROID_ALL" ] || [ $round = 4 ]; then cat $A/link.err >&2; exit 1; fi
  missing=$(printf '%s\n' $missing $new | sort -u)
  echo "android-res: framework shim for:" $missing
  shim; shimarg=(-I $A/shim/android-shim.apk)
done
# the app's R stays the first commit's src/main/java/com/meldabex/moodly/R.java
rm -f $T/generated-sources/r/${APP_PKG//.//}/R.java

# 5. tell Robolectric where the binary resources are (the file AGP writes for includeAndroidResources)
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$A/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$APP_PKG
PROPS
echo "android-res: $(find $T/build-src -type f | wc -l) source files, $(( ${#overlays[@]} / 2 )) AAR res dirs linked, R.java for $(echo "$extra" | tr ':' '\n' | wc -l) library packages"
