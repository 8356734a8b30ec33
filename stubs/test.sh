#!/bin/bash
# Builds the app, starts the school server's stand-in (its log: target/server.log), runs the tests
# (extra arguments go to Maven, e.g. -Dtest=LoginTest), then stops the server. The second Maven call
# runs only surefire on what the first one built, so aapt and the compilers do not run twice.
set -e
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests process-test-classes
bash stubs/server/start.sh > target/server.log 2>&1 &
server=$!
trap 'kill $server' EXIT
for i in $(seq 1 40); do
	(exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null && break
	sleep 0.5
done
mvn -B surefire:test "$@"
