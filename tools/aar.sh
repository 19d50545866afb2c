#!/bin/bash
# Build step, run by Maven before compiling. Maven puts no AAR on a class path, so this unpacks
# each AAR that target/aars.txt lists, puts the classes of its classes.jar in target/classes and
# packages the app's resources with the AARs' into target/resources.apk with aapt (Robolectric
# loads it); the R classes of the libraries go to target/generated-sources/r. The app's own R and
# androidx.recyclerview's R are committed, and res/values/public.xml pins their values.
set -e
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aars $t/generated-sources/r
mkdir -p $t/aars $t/classes $t/generated-sources/r
res=()
pkgs=()
for aar in $(tr ':' ' ' < $t/aars.txt); do
    d=$t/aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $t/classes; fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
    if [ "$pkg" != androidx.recyclerview ]; then pkgs+=("$pkg"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J $t/generated-sources/r -F $t/resources.apk
rm -f $t/generated-sources/r/com/ralvinix/qekoktv/R.java
