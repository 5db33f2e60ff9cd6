#!/usr/bin/env bash
# Puts the classes of the AARs in AAR_DIR (and their libs/*.jar) into CLASSES_DIR, since Maven puts
# no AAR on a class path; given FRAMEWORK and APK, also packages src/main/res, src/main/assets and
# the manifest with aapt into the resource package that Robolectric reads.
# Usage: tools/android-build.sh AAR_DIR CLASSES_DIR [FRAMEWORK APK]
set -euo pipefail
aars=$1 classes=$2
mkdir -p "$classes"
tmp=$(mktemp -d); trap 'rm -rf "$tmp"' EXIT
for aar in "$aars"/*.aar; do
	[ -e "$aar" ] || continue
	rm -rf "$tmp"/*
	# exit 11: the AAR holds no libs/*.jar (or no classes.jar)
	unzip -q -o "$aar" classes.jar 'libs/*.jar' -d "$tmp" 2>/dev/null || [ $? -eq 11 ]
	for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
		if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
	done
done
if [ $# -ge 4 ]; then
	mkdir -p "$(dirname "$4")"
	aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
		-I "$3" -F "$4"
fi
