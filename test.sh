#!/usr/bin/env bash
# Builds the app and runs every test (Robolectric, against the API server replacement).
set -euo pipefail
cd "$(dirname "$0")"
bash build/install-tools.sh
mvn -B -ntp test "$@"
