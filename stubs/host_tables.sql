-- Host platform stand-in: the host's users and cost types.
CREATE TABLE IF NOT EXISTS host_user (id BIGINT PRIMARY KEY, number VARCHAR, name VARCHAR);
CREATE TABLE IF NOT EXISTS host_costtype (id BIGINT PRIMARY KEY, orgId BIGINT, number VARCHAR, name VARCHAR);
MERGE INTO host_user VALUES (1, 'admin', 'Admin');
MERGE INTO host_costtype VALUES (101, 1, 'CT01', 'Standard cost'), (102, 1, 'CT02', 'Actual cost'), (201, 2, 'CT01', 'Plan cost');
