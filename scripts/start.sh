#!/usr/bin/env bash
# Starts the web spider from the project root (it reads config/*.json relative to it).
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/services.sh "$@"
[ -f target/webspider-1.0.0.jar ] || mvn -B -q package -DskipTests
exec java --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.io=ALL-UNNAMED \
  -jar target/webspider-1.0.0.jar
