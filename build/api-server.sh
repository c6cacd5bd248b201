#!/usr/bin/env bash
# Starts the API server replacement by itself (port from $1, 8080 by default).
set -euo pipefail
cd "$(dirname "$0")/.."
bash build/install-tools.sh
mvn -q -ntp test-compile dependency:build-classpath -Dmdep.includeArtifactIds=gson -Dmdep.outputFile=target/server-classpath.txt
exec java -cp "target/test-classes:$(cat target/server-classpath.txt)" apiserver.ApiServer "${1:-8080}"
