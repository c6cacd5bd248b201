#!/usr/bin/env bash
# Start command: the API server replacement and the app in Robolectric, its host here
# (src/test/java/dalsanex/tingshu/wear/AppLauncher.java). Prints the texts that each page shows
# (navigation, player, volume) and writes the screens as PNG files: the player page to the path in
# $1 (target/screen.png by default), the others beside it with -navigation and -volume.
set -euo pipefail
cd "$(dirname "$0")"
bash build/install-tools.sh
mvn -B -q -ntp test -Dtest=AppLauncher -Dscreen.png="$(realpath -m "${1:-target/screen.png}")"
