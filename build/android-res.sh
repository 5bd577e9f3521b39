#!/usr/bin/env bash
# Explodes the AAR and apklib dependencies that Maven copied, then runs Debian's aapt to make R
# (constant ids) and the resource apk that Robolectric reads.
# Usage: android-res.sh <basedir> <build dir> <framework-res.apk>
set -euo pipefail
base=$1; out=$2; fw=$3
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw is missing: apt-get install android-framework-res" >&2; exit 1; }

unz() { unzip -qo "$@" || [ $? -eq 11 ]; }
res_args=(-S "$base/src/main/res")
pkgs=()
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r" "$out/generated-sources/apklib"

for aar in "$out"/aar/*.aar; do
	[ -e "$aar" ] || continue
	dir="$out/aar-exploded/$(basename "$aar" .aar)"
	rm -rf "$dir"; mkdir -p "$dir"; unz "$aar" -d "$dir"
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		[ -f "$jar" ] && unz "$jar" -d "$out/classes" -x 'META-INF/*'
	done
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
	if [ -s "$dir/R.txt" ]; then
		pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
	fi
done

for aar in "$out"/aar-test/*.aar; do
	[ -e "$aar" ] || continue
	dir="$out/aar-exploded-test/$(basename "$aar" .aar)"
	rm -rf "$dir"; mkdir -p "$dir"; unz "$aar" -d "$dir"
	[ -f "$dir/classes.jar" ] && unz "$dir/classes.jar" -d "$out/test-classes" -x 'META-INF/*'
done

for lib in "$out"/apklib/*.apklib; do
	[ -e "$lib" ] || continue
	dir="$out/apklib-exploded/$(basename "$lib" .apklib)"
	rm -rf "$dir"; mkdir -p "$dir"; unz "$lib" -d "$dir"
	cp -r "$dir/src/." "$out/generated-sources/apklib/"
	[ -d "$dir/res" ] && res_args+=(-S "$dir/res")
	pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
# ViewPagerIndicator pieces the app does not use and that do not compile against android-all
rm -f "$out"/generated-sources/apklib/com/viewpagerindicator/{IcsLinearLayout,TabPageIndicator,IconPageIndicator}.java

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
	-M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
	$( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) \
	-I "$fw" -J "$out/generated-sources/r" -F "$out/resources.ap_" \
	${extra:+--extra-packages "$extra"}
