#!/bin/sh
# Starts MariaDB when it is not running and loads the schema (run as root).
if ! mariadb-admin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  mariadbd-safe >/dev/null 2>&1 &
  n=0
  until mariadb-admin ping >/dev/null 2>&1; do
    n=$((n+1)); [ $n -gt 60 ] && echo "MariaDB did not start" && exit 1
    sleep 1
  done
fi
mariadb < "$(dirname "$0")/src/main/resources/schema.sql"
