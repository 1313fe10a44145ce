#!/usr/bin/env bash
# Unpack AARs and compile Android resources (app + all AARs) with Debian's aapt (v1, API 29).
# Run by the Maven build (maven-antrun-plugin, generate-sources phase) as:
#   aapt-package.sh <project.basedir> <project.build.directory> <outputDirectory> <testOutputDirectory>
# Inputs, written earlier in the build by maven-dependency-plugin:build-classpath
# (the AAR paths in ~/.m2, in Maven resolution order, ':'-separated):
#   <target>/aar/main.classpath   compile/runtime-scope AARs
#   <target>/aar/test.classpath   test-scope AARs (e.g. androidx.test:monitor pulled in by Robolectric)
# Outputs:
#   <target>/aar/{main,test}/<artifactId>-<version>/   unpacked AARs (classes.jar is merged into
#                                                       target/classes resp. target/test-classes by antrun)
#   <target>/generated-sources/aapt/**/R.java          R for the app package and every AAR package with res/
#   <target>/aapt/resources.ap_                        binary manifest + resources.arsc + res/ (android_resource_apk)
set -euo pipefail

BASEDIR=${1:?basedir}
TARGET=${2:?build directory}
CLASSES=${3:-$TARGET/classes}
TEST_CLASSES=${4:-$TARGET/test-classes}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

command -v "$AAPT" >/dev/null || { echo "aapt not found: run .ci/run or 'apt-get install aapt android-framework-res'" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
AAR_ROOT=$TARGET/aar
GEN=$TARGET/generated-sources/aapt
OUT=$TARGET/aapt

read_list() { # ':'-separated list file -> one path per line
  [ -f "$1" ] || return 0
  { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'
}

unpack() { # unpack <aar> <dir>; an .aar is a zip (Maven's archivers do not know the type)
  local aar=$1 dir=$2
  [ -f "$dir/.unpacked" ] && [ "$dir/.unpacked" -nt "$aar" ] && return 0
  rm -rf "$dir"; mkdir -p "$dir"
  if command -v unzip >/dev/null; then
    unzip -q -o "$aar" -d "$dir"
  else
    (cd "$dir" && jar xf "$aar")
  fi
  touch "$dir/.unpacked"
}

manifest_package() { # first package="..." attribute of a manifest = <manifest package>
  tr '\n' ' ' < "$1" | grep -o 'package="[^"]*"' | head -n1 | sed 's/package="\(.*\)"/\1/'
}

# 0. AAR set changed (new build, version bump)? Then the AAR classes merged into the output
#    directories by antrun are stale: start those directories afresh (javac recompiles).
for kind in main test; do
  out=$CLASSES; [ $kind = test ] && out=$TEST_CLASSES
  list=$AAR_ROOT/$kind.classpath stamp=$AAR_ROOT/$kind.classpath.unpacked
  if ! cmp -s "$list" "$stamp" 2>/dev/null; then
    rm -rf "$out" "$AAR_ROOT/$kind"
    [ -f "$list" ] && cp "$list" "$stamp"
  fi
done

# 1. unpack
MAIN_DIRS=()
while IFS= read -r aar; do
  dir=$AAR_ROOT/main/$(basename "$aar" .aar); unpack "$aar" "$dir"; MAIN_DIRS+=("$dir")
done < <(read_list "$AAR_ROOT/main.classpath")
while IFS= read -r aar; do
  unpack "$aar" "$AAR_ROOT/test/$(basename "$aar" .aar)"
done < <(read_list "$AAR_ROOT/test.classpath")

# 2. aapt. The app's res/ comes first: aapt gives the left-most -S the highest priority and
#    treats later ones as overlays (--auto-add-overlay adds resources only they define).
APP_PKG=$(manifest_package "$MANIFEST")
RES_ARGS=()
[ -d "$BASEDIR/src/main/res" ] && RES_ARGS+=(-S "$BASEDIR/src/main/res")
EXTRA_PKGS=()
uses_own_r() { # <dir> <pkg>: does the AAR's code reference <pkg>.R$...? (unzip needed to tell)
  command -v unzip >/dev/null && [ -f "$1/classes.jar" ] &&
    unzip -p "$1/classes.jar" | grep -a -q -F "$(echo "$2" | tr . /)/R\$"
}
for dir in "${MAIN_DIRS[@]}"; do
  has_res=false
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    has_res=true
    RES_ARGS+=(-S "$dir/res")
  fi
  pkg=$(manifest_package "$dir/AndroidManifest.xml")
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] || continue
  [[ " ${EXTRA_PKGS[*]:-} " != *" $pkg "* ]] || continue
  # an R class for every library with resources, or whose code uses its own R anyway
  if $has_res || uses_own_r "$dir" "$pkg"; then
    EXTRA_PKGS+=("$pkg")
  fi
done

rm -rf "$GEN" "$OUT"; mkdir -p "$GEN" "$OUT"
ARGS=(package -f -m --auto-add-overlay
  -M "$MANIFEST" -I "$FRAMEWORK_RES" "${RES_ARGS[@]}"
  -J "$GEN" -F "$OUT/resources.ap_")
[ -d "$BASEDIR/src/main/assets" ] && ARGS+=(-A "$BASEDIR/src/main/assets")
[ ${#EXTRA_PKGS[@]} -gt 0 ] && ARGS+=(--extra-packages "$(IFS=:; echo "${EXTRA_PKGS[*]}")")

echo "aapt: app package $APP_PKG + ${#EXTRA_PKGS[@]} AAR packages, $(( ${#RES_ARGS[@]} / 2 )) res dirs"
"$AAPT" "${ARGS[@]}"
