#!/usr/bin/env bash
# The start: builds, starts the stand-in servers (stubs/server/standin: club site on port 80; Cognito,
# SNS and the location server on 443) in the background, runs the app's start (AppLauncher, which
# starts the time server itself) for the given seconds (20 by default), then stops the stand-ins.
# Binding ports 80, 443 and 123 needs root. BUILD_DIR picks the build directory (default target).
set -euo pipefail
cd "$(dirname "$0")/.."
build=${BUILD_DIR:-$PWD/target}
mvn -q -Dbuild.dir="$build" test-compile dependency:build-classpath \
    -Dmdep.outputFile="$build/standin.classpath" -Dmdep.includeScope=test -Dmdep.excludeArtifactIds=android-all
rm -f "$build/standins.log"
java -cp "$build/test-classes:$build/classes:$(cat "$build/standin.classpath")" \
    standin.StandIns stubs/site stubs/android-settings.properties > >(tee "$build/standins.log") 2>&1 &
standins=$!
trap 'kill $standins; wait $standins || true' EXIT
until grep -q "stand-ins ready" "$build/standins.log" 2>/dev/null; do
    kill -0 $standins
    sleep 0.2
done
mvn -q -Dbuild.dir="$build" test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false \
    -Dlauncher.seconds="${1:-20}"
