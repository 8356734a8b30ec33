#!/bin/sh
# Starts the school server's stand-in on 127.0.0.1:80 (build it first: mvn -B -q process-classes).
cd "$(dirname "$0")/../.." || exit 1
exec java -cp "target/server-classes:$(cat target/server.classpath)" SchoolServer stubs/server/seed.json
