#!/usr/bin/env bash
# Starts the app for a person: the ad server stand-in (stubs/adserver) on a loopback port, then
# the emulator's window with the 240x320 device and this MIDlet, the stand-ins in stubs/ before
# the emulator on the class path. Arguments go to the emulator's JVM, for the accelerometer:
#   ./start.sh -Dmicroedition.sensor.version=1.0 -Dsensor.readings=stubs/readings.txt
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
classpath="target/classes:$(cat target/classpath.txt)"
port="${AD_SERVER_PORT:-8765}"
java -cp "$classpath" adserver.AdServer "$port" stubs/adserver/ads.txt &
server=$!
trap 'kill $server' EXIT
java -Dhttp.proxyHost=localhost -Dhttp.proxyPort="$port" "$@" -cp "$classpath" org.microemu.app.Main \
    --appclassloader system --device org/microemu/device/large/device.xml DorbeNor.EightBall
