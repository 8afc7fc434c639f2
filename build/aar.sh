#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that maven-dependency-plugin copied into
# <build>/aar, puts their classes on the class paths, and runs aapt once to make R (for the app and
# for each library with resources) and the resource package that Robolectric reads.
# Usage: build/aar.sh <build dir> <framework-res.apk>
set -euo pipefail
build=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
cd "$base"

mkdir -p "$build/classes" "$build/test-classes/com/android/tools" "$build/generated-sources/r" "$build/aar-x"
res_args=()
packages=()
while IFS= read -r aar; do
	# Named by the AAR's path under aar/: two AARs may share a file name (android.arch core and
	# lifecycle "runtime-1.1.1").
	name=${aar#$build/aar/}
	dir="$build/aar-x/${name//\//_}"
	if [ ! -f "$dir/.unpacked" ]; then
		mkdir -p "$dir"
		unzip -q -o "$aar" -d "$dir"
		# androidx.test is for the tests only
		case "$aar" in
			*/androidx/test/*) classes="$build/test-classes" ;;
			*) classes="$build/classes" ;;
		esac
		if [ -f "$dir/classes.jar" ]; then
			unzip -q -o "$dir/classes.jar" -d "$classes"
		fi
		touch "$dir/.unpacked"
	fi
	case "$aar" in */androidx/test/*) continue ;; esac
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res_args+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
	fi
done < <(find "$build/aar" -name '*.aar' | sort)

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml \
	-S src/main/res "${res_args[@]}" "${assets[@]}" \
	-I "$framework" \
	-J "$build/generated-sources/r" \
	-F "$build/resources.ap_" \
	${extra:+--extra-packages "$extra"}
# com.ellaro.Manifest (its custom permissions) is kept in src/main/java.
rm -f "$build/generated-sources/r/com/ellaro/Manifest.java"

cat > "$build/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_custom_package=com.ellaro
CONF
