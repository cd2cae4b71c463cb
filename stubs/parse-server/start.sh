#!/usr/bin/env bash
# Starts FTSY's stand-in Parse backend: PostgreSQL with a fresh database, Parse Server on
# http://localhost:1337/parse in the background (log: server.log, pid: server.pid), then the seed.
# Run as root (or as a user who may start the cluster and sudo to postgres).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
cd "$here"

cluster=$(pg_lsclusters --no-header | awk 'NR==1 {print $1" "$2}')
pg_ctlcluster $cluster start 2>/dev/null || true
as_postgres() { su postgres -c "$1"; }
as_postgres "psql -tAc \"SELECT 1 FROM pg_roles WHERE rolname='ftsy'\" | grep -q 1 || psql -qc \"CREATE ROLE ftsy LOGIN PASSWORD 'ftsy'\""
if [ -f server.pid ] && kill -0 "$(cat server.pid)" 2>/dev/null; then
  kill "$(cat server.pid)"
  sleep 1
fi
as_postgres "dropdb --if-exists ftsy && createdb -O ftsy ftsy"

[ -d node_modules ] || npm ci --no-audit --no-fund
nohup node index.js > server.log 2>&1 &
echo $! > server.pid

for _ in $(seq 1 60); do
  if curl -sf http://localhost:1337/parse/health > /dev/null; then
    node seed.js
    exit 0
  fi
  sleep 1
done
echo "parse-server did not answer on http://localhost:1337/parse/health; see $here/server.log" >&2
exit 1
