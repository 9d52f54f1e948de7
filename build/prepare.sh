#!/usr/bin/env bash
# Runs in Maven's generate-sources phase: AAR classes and resources, aapt (resource apk and R classes),
# the native stand-in libraries, and the source tree that both compilers read.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p $T/classes $T/test-classes

# 1. Each AAR: classes.jar and libs/*.jar into the class output folders, res/ rewritten for aapt v1.
stamp=$T/classes/.aars-extracted
if [ ! -f $stamp ] || [ -n "$(find $T/aars -newer $stamp -name '*.aar' | head -1)" ]; then
  rm -rf $T/aar-x $T/aar-res
  for aar in $T/aars/*.aar; do
    n=$(basename "$aar" .aar)
    d=$T/aar-x/$n
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    dest=$T/classes
    case $n in androidx.test.*) dest=$T/test-classes ;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$dest" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' 'META-INF/versions/*'
    done
  done
  python3 build/aar_res.py $T/aar-x $T/aar-res
  touch $stamp
fi

# 2. The app's manifest merged with the AARs' (build/merge_manifests.py).
python3 build/merge_manifests.py src/main/AndroidManifest.xml $T/aar-x $T/AndroidManifest.xml

# 3. aapt: one resource apk for Robolectric and R for the app's packages and every AAR package.
# The ids that hand-written R classes hold put attr at type 0x04 and anim at 0x01; aapt v1 insists on
# attr being type 1, so it compiles a copy whose public.xml has the two exchanged, and
# build/swap_types.py exchanges them back in the apk and the generated R classes.
rm -rf $T/generated-sources/r $T/app-res && mkdir -p $T/generated-sources/r
cp -r "${APP_RES:-src/main/res}" $T/app-res
[ -f $T/app-res/values/public.xml ] && python3 build/swap_types.py 01 04 $T/app-res/values/public.xml
res_args=(-S $T/app-res)
for r in $(cat $T/aar-res/order.txt); do res_args+=(-S "$T/aar-res/$r"); done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M $T/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
  --extra-packages "com.solvolio.commonlogos:com.lansavio.account:$(cat $T/aar-res/packages.txt)" \
  -I "$FRAMEWORK" -J $T/generated-sources/r -F $T/resources.ap_
[ -f $T/app-res/values/public.xml ] && python3 build/swap_types.py 01 04 $T/resources.ap_ $(find $T/generated-sources/r -name R.java)

# 4. Robolectric's test config: the resource apk, manifest and assets.
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/$T/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=lansavio.readerapp.android
PROPS

# 5. The native engine's stand-in libraries.
[ -x stubs/native/build.sh ] && bash stubs/native/build.sh $T/native

# 6. The source tree both compilers read: src/main/java and stubs/java, less build/excluded.txt.
python3 build/included_sources.py $T/included-sources
