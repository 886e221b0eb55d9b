#!/usr/bin/env bash
# Starts GPSWatch in MicroEmulator 2.0.4 from its JAD, with JSR-75 files on and the stand-ins of stubs/ on the classpath.
# Usage: bash start.sh [extra MicroEmulator options]   (builds first if target/GPSWatch.jad is missing)
set -e
cd "$(dirname "$0")"
[ -f target/GPSWatch.jad ] || mvn -q -B -DskipTests package
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/run.cp -Dmdep.includeScope=test >/dev/null
exec java -cp "$(cat target/run.cp):target/stubs.jar" stubs.Launcher \
  --impl org.microemu.cldc.file.FileSystem "$@" target/GPSWatch.jad
