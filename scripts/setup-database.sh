#!/usr/bin/env bash
# Installs PostgreSQL from Debian's packages when it is missing, starts it, and creates the role
# plant_and_play_owner with the databases plant_and_play (service) and plant_and_play_test (tests).
# Run as root.
set -euo pipefail

if ! command -v pg_lsclusters >/dev/null || [ -z "$(pg_lsclusters -h)" ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi

read -r version cluster _ status _ <<< "$(pg_lsclusters -h | head -n 1)"
if [ "$status" != online ]; then
    pg_ctlcluster "$version" "$cluster" start
fi

as_postgres() { runuser -u postgres -- "$@"; }

if [ -z "$(as_postgres psql -tAc "SELECT 1 FROM pg_roles WHERE rolname = 'plant_and_play_owner'")" ]; then
    as_postgres psql -c "CREATE ROLE plant_and_play_owner LOGIN PASSWORD 'plant_and_play_owner_password'"
fi
for database in plant_and_play plant_and_play_test; do
    if [ -z "$(as_postgres psql -tAc "SELECT 1 FROM pg_database WHERE datname = '$database'")" ]; then
        as_postgres createdb -O plant_and_play_owner "$database"
    fi
done
