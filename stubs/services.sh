#!/usr/bin/env bash
# Installs what is missing, then starts the services the project talks to on this machine:
# MariaDB and Redis from Debian's packages, and the stand-ins of this folder (MongoDB,
# Elasticsearch, Euroscan, vehicle data). Creates the database, user and schema named in the
# settings. "services.sh stop" ends what it started, by process id.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
root=$(dirname "$here")
settings="$root/002_common/src/main/resources/chronos.properties"
run="$here/target/run"
mkdir -p "$run"

setting() { grep "^$1=" "$settings" | head -n 1 | cut -d= -f2-; }

if [ "${1:-}" = "stop" ]; then
  for pidfile in "$run/standins.pid" "$run/redis.pid" /run/mysqld/mysqld.pid; do
    if [ -f "$pidfile" ]; then kill "$(cat "$pidfile")" 2>/dev/null || true; fi
  done
  exit 0
fi

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
wait_port() {
  for _ in $(seq 1 120); do port_open "$1" && return 0; sleep 1; done
  echo "port $1 ($2) did not answer" >&2; exit 1
}

if ! dpkg -s mariadb-server redis-server >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server redis-server >/dev/null
fi

if ! port_open 3306; then service mariadb start >/dev/null; fi
wait_port 3306 MariaDB
db=$(setting chronos.mysql.jdbc.url | sed -E 's#^jdbc:mysql://[^/]+/([^?]+).*#\1#')
user=$(setting chronos.mysql.user)
password=$(setting chronos.mysql.password)
mysql -uroot <<SQL
CREATE DATABASE IF NOT EXISTS \`$db\`;
CREATE USER IF NOT EXISTS '$user'@'localhost' IDENTIFIED BY '$password';
CREATE USER IF NOT EXISTS '$user'@'127.0.0.1' IDENTIFIED BY '$password';
GRANT ALL PRIVILEGES ON \`$db\`.* TO '$user'@'localhost';
GRANT ALL PRIVILEGES ON \`$db\`.* TO '$user'@'127.0.0.1';
SQL
mysql -uroot "$db" < "$root/002_common/src/main/resources/schema.sql"

if ! port_open "$(setting chronos.redis.port)"; then
  redis-server --daemonize yes --bind 127.0.0.1 --port "$(setting chronos.redis.port)" \
    --pidfile "$run/redis.pid" --save "" --logfile "$run/redis.log"
fi
wait_port "$(setting chronos.redis.port)" Redis

if ! port_open 27017; then
  (cd "$here" && mvn -B -q -Dstyle.color=never package -DskipTests dependency:copy-dependencies -DoutputDirectory=target/lib)
  nohup java -Dstandins.user="$(setting chronos.mongo.user)" \
    -Dstandins.password="$(setting chronos.mongo.password)" -Dmongo.db="$(setting chronos.mongo.db)" \
    -cp "$here/target/chronos-stubs-1.0.0-SNAPSHOT.jar:$here/target/lib/*" stubs.StandIns \
    > "$run/standins.log" 2>&1 < /dev/null &
  echo $! > "$run/standins.pid"
fi
wait_port 27017 "MongoDB stand-in"
wait_port 9200 "Elasticsearch stand-in"
wait_port 8085 "Euroscan stand-in"
wait_port 8086 "vehicle-data stand-in"
echo "services: MariaDB, Redis and the stand-ins are up"
