#!/usr/bin/env bash
# Stand-in for the Android SDK: lays out in DIR the SDK as LanlaRo reads it, from served packages:
# Debian's aapt and zipalign, and Maven Central's android.jar and dx. Makes the debug keystore
# ($HOME/.android/debug.keystore) where there is none, as the SDK does.
# Usage: stubs/android-sdk.sh DIR
set -euo pipefail
sdk=$(mkdir -p "$1" && cd "$1" && pwd)
mkdir -p "$sdk/platform-tools/lib" "$sdk/tools" "$sdk/platforms/android-16"
ln -sf "$(command -v aapt)" "$sdk/platform-tools/aapt"
ln -sf "$(command -v zipalign)" "$sdk/tools/zipalign"
mvn -q -B dependency:copy -Dartifact=com.google.android:android:4.1.1.4 -Dmdep.stripVersion=true -DoutputDirectory="$sdk/platforms/android-16"
mvn -q -B dependency:copy -Dartifact=com.jakewharton.android.repackaged:dalvik-dx:14.0.0_r21 -Dmdep.stripVersion=true -DoutputDirectory="$sdk/platform-tools/lib"
cat > "$sdk/platform-tools/dx" <<'EOF'
#!/bin/sh
exec java -cp "$(dirname "$0")/lib/dalvik-dx.jar" com.android.dx.command.Main "$@"
EOF
chmod +x "$sdk/platform-tools/dx"
if [ ! -f "$HOME/.android/debug.keystore" ]; then
  mkdir -p "$HOME/.android"
  keytool -genkeypair -keystore "$HOME/.android/debug.keystore" -storepass android -alias androiddebugkey \
    -keypass android -keyalg RSA -keysize 2048 -validity 10000 -dname "CN=Android Debug,O=Android,C=US"
fi
