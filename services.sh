#!/usr/bin/env bash
# Installs MariaDB and Redis when missing, starts them, creates the gateway's database and user,
# and starts the stand-in server stubs/PlatformStub.java on port 8091 (its output: /tmp/gateway-stub.log).
set -e
cd "$(dirname "$0")"
if ! command -v mysqld_safe >/dev/null || ! command -v redis-server >/dev/null; then
    apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server redis-server
fi
mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
mysqladmin ping >/dev/null 2>&1 || (mysqld_safe --user=mysql >/dev/null 2>&1 &)
redis-cli ping >/dev/null 2>&1 || redis-server --daemonize yes --dir /tmp >/dev/null
until mysqladmin ping >/dev/null 2>&1; do sleep 1; done
mysql -uroot -e "CREATE DATABASE IF NOT EXISTS gateway; CREATE USER IF NOT EXISTS 'gateway'@'localhost' IDENTIFIED BY 'gateway'; GRANT ALL ON gateway.* TO 'gateway'@'localhost';"
curl -s localhost:8091/ >/dev/null || (nohup java stubs/PlatformStub.java 8091 > /tmp/gateway-stub.log 2>&1 &)
until curl -s localhost:8091/ >/dev/null; do sleep 1; done
