#!/usr/bin/env bash
# Prepares what the program and its tests need on this machine; safe to run twice.
# Installs MariaDB and Chromium from Debian when missing, starts MariaDB with
# --lower-case-table-names=1, creates the database and user, and starts the MongoDB stand-in.
# `bash scripts/services.sh es` also starts the Elasticsearch stand-in (for system.intoindex.type=1 and the tests).
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
logs="$root/data/logs"
mkdir -p "$logs"

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
wait_port() { for _ in $(seq 1 "${2:-120}"); do port_open "$1" && return 0; sleep 1; done; echo "port $1 did not open" >&2; return 1; }

missing=()
command -v mysqld >/dev/null 2>&1 || missing+=(mariadb-server)
[ -x /usr/bin/chromium ] || missing+=(chromium)
[ -x /usr/bin/chromedriver ] || missing+=(chromium-driver)
if [ ${#missing[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}" >/dev/null
fi

# MariaDB
if ! port_open 3306; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  [ -d /var/lib/mysql/mysql ] || mysql_install_db --user=mysql >/dev/null
  nohup mysqld_safe --user=mysql --lower-case-table-names=1 --bind-address=127.0.0.1 \
    --character-set-server=utf8mb4 --collation-server=utf8mb4_general_ci >"$logs/mariadb.log" 2>&1 &
  wait_port 3306
fi
mysql -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS webspider DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'webspider'@'127.0.0.1' IDENTIFIED BY 'webspider';
CREATE USER IF NOT EXISTS 'webspider'@'localhost' IDENTIFIED BY 'webspider';
GRANT ALL PRIVILEGES ON webspider.* TO 'webspider'@'127.0.0.1';
GRANT ALL PRIVILEGES ON webspider.* TO 'webspider'@'localhost';
FLUSH PRIVILEGES;
SQL

# MongoDB stand-in (stubs/mongo)
start_stub() { # name port
  local dir="$root/stubs/$1"
  if ! port_open "$2"; then
    (cd "$dir" && mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null)
    nohup java -cp "$dir/target/classes:$(cat "$dir/target/cp.txt")" "${@:3}" >"$logs/$1.log" 2>&1 &
    wait_port "$2" 180
  fi
}
start_stub mongo 27017 stubs.mongo.MongoStandIn
# Elasticsearch stand-in (stubs/elasticsearch), only when asked
if [ "${1:-}" = es ]; then start_stub elasticsearch 9200 stubs.elasticsearch.ElasticsearchStandIn; fi
echo "services ready"
