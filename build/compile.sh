#!/usr/bin/env bash
# Compiles the whole tree offline, one build at a time (helpers share the work tree).
cd "$(dirname "$0")/.." && exec flock /tmp/school-build.lock mvn -o -q -B compile "$@"
