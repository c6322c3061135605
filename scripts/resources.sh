#!/bin/bash
# Explodes the AndroidX AARs, puts their classes on the classpath and runs Debian's aapt
# to make R.java and the resource apk (resources.arsc plus assets) for Robolectric.
set -e
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
res=()
pkgs=()
explode() {
  for f in $T/$1/*.aar; do
    d=$T/aar/$(basename "$f" .aar)
    if [ $1 = aar-test ] && [ -f $T/aar-main/$(basename "$f") ]; then continue; fi
    if [ ! -d "$d" ]; then
      mkdir -p "$d"
      (cd "$d" && jar xf "../../../$f")
      if [ -f "$d/classes.jar" ]; then (cd $T/$2 && jar xf "../../$d/classes.jar"); fi
      find "$d/res" -path '*/values*/*.xml' -exec perl -pi -e 's#<id name=#<item type="id" name=#g; s#(<attr name="android:[^"]*") format="[^"]*"#$1#g; s#<attr format="[^"]*" (name="android:)#<attr $1#g' {} + 2>/dev/null || true
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
}
explode aar-main classes
explode aar-test test-classes
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
