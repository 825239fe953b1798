#!/usr/bin/env bash
# Fait servir la base visual_taxe_pro du manager par PostgreSQL sur 127.0.0.1:5499, puis rend la main.
# Installe le paquet Debian postgresql s'il manque ; la grappe a son propre dossier (PGDATA_MANAGER).
# Relance alors que le serveur tourne : ne change rien.
set -euo pipefail
ici=$(cd "$(dirname "$0")" && pwd)
donnees=${PGDATA_MANAGER:-/var/lib/postgresql/torvavel}
port=5499
motdepasse='<DB_PASSWORD>'

if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
	apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi
bin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)

# le serveur refuse de tourner sous root : tout se fait sous l'utilisateur postgres
pg() { (cd / && su postgres -s /bin/sh -c "$*"); }

if [ ! -f "$donnees/PG_VERSION" ]; then
	mkdir -p "$donnees" && chown postgres: "$donnees"
	pg "'$bin/initdb' -D '$donnees' -U postgres --auth-local=peer --auth-host=scram-sha-256 -E UTF8" >/dev/null
fi
if ! pg "'$bin/pg_ctl' -D '$donnees' status" >/dev/null; then
	pg "'$bin/pg_ctl' -D '$donnees' -l '$donnees/serveur.log' -w -o \"-p $port -h 127.0.0.1 -k '$donnees'\" start" >/dev/null
fi

psql_admin() { pg "'$bin/psql' -h '$donnees' -p $port -U postgres -d postgres -qtAc \"$1\""; }
[ -n "$(psql_admin "select 1 from pg_roles where rolname='sa1'")" ] ||
	psql_admin "create role sa1 login password '$motdepasse'"
[ -n "$(psql_admin "select 1 from pg_database where datname='visual_taxe_pro'")" ] ||
	psql_admin "create database visual_taxe_pro owner sa1"
PGPASSWORD=$motdepasse PGOPTIONS="-c client_min_messages=warning" "$bin/psql" -h 127.0.0.1 -p $port -U sa1 -d visual_taxe_pro -q -v ON_ERROR_STOP=1 -f "$ici/vtp_stats.sql"
