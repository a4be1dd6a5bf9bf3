#!/bin/sh
# Starts the browser: builds, starts the stand-in server on PORT (default 8080), launches
# BrowserActivity in Robolectric with the JVM's proxy pointing at it, prints its screen and writes
# the screenshot (default target/browser-screen.png), then stops the server.
# Usage, from the project root: launcher/run.sh [screenshot.png] [seconds]
set -e
PORT=${PORT:-8080}
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test
CP=target/test-classes:target/classes:$(cat target/test.classpath)
mkdir -p target/launcher
javac -nowarn -d target/launcher -cp "$CP" launcher/BrowserLauncher.java
java -cp target/classes server.StandInServer "$PORT" stubs/server/data &
SERVER=$!
trap 'kill $SERVER' EXIT
sleep 1
java -Drobolectric.usePreinstrumentedJars=false -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -Dhttp.nonProxyHosts= \
    -cp "target/launcher:$CP" launcher.BrowserLauncher "$@"
