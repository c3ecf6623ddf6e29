# Links the Android resources with Debian's aapt: writes R.java and the resource APK (with the assets)
# that Robolectric loads, and puts the classes of the support library's AARs on the class path.
set -e
T=target
mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
for a in $T/aars/*.aar; do unzip -p $a classes.jar > $T/aar.jar; unzip -oq $T/aar.jar -d $T/classes; done
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -F $T/resources.ap_ --auto-add-overlay
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.belremex.ielts
P
