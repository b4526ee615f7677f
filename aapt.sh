# Unpacks the AARs into target/classes; aapt makes target/res.apk and the R classes.
set -e
mkdir -p target/aar target/r
res=() pkgs=()
for aar in ${1//:/ }; do
  d=target/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d target/classes -x 'META-INF/*'; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=($(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -J target/r -F target/res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
javac -nowarn -source 8 -target 8 -d target/classes $(find target/r -name R.java)
