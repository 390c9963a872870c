#!/usr/bin/env bash
# Called by Maven (maven-antrun-plugin, phase generate-sources).
# Unpacks the AARs that Maven resolved, compiles app + library resources with
# Debian's aapt (with the app's assets) into target/resources.ap_ and generates R.java for the app and
# for every library package.
#   $1 = project basedir   $2 = jar tool of the JDK running Maven
set -euo pipefail
cd "$1"
JAR=$2
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
OUT=target/aar            # unpacked AARs: main/NN-name, test/NN-name
GEN=target/generated-sources/r

rm -rf "$OUT" "$GEN" target/resources.ap_
mkdir -p "$OUT/main" "$OUT/test" "$GEN"

# Lists written by dependency:build-classpath (Maven resolution order).
IFS=: read -r -a MAIN <<< "$(cat target/aar-main.txt)"
IFS=: read -r -a ALL  <<< "$(cat target/aar-test.txt)"

unpack() { mkdir -p "$2" && (cd "$2" && "$JAR" xf "$1"); }

res_args=() pkgs=() i=0
for aar in "${MAIN[@]}"; do
  [ -n "$aar" ] || continue
  i=$((i+1)); d=$OUT/main/$(printf %02d $i)-$(basename "$aar" .aar)
  unpack "$aar" "$d"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
done
i=0
for aar in "${ALL[@]}"; do           # test-only AARs (e.g. androidx.test:monitor)
  [ -n "$aar" ] || continue
  case ":$(cat target/aar-main.txt):" in *":$aar:"*) continue;; esac
  i=$((i+1)); unpack "$aar" "$OUT/test/$(printf %02d $i)-$(basename "$aar" .aar)"
done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I "$FRAMEWORK" \
  -J "$GEN" --extra-packages "$extra" \
  -F target/resources.ap_
