-- Database, tables and account used by db.java.
CREATE DATABASE IF NOT EXISTS test;
CREATE TABLE IF NOT EXISTS test.client_name (val INT);
CREATE TABLE IF NOT EXISTS test.client_msg (send INT, get INT, message TEXT);
CREATE USER IF NOT EXISTS ''@'localhost' IDENTIFIED BY 'YOUR_DB_PASSWORD';
GRANT ALL ON test.* TO ''@'localhost';
