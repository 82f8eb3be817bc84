-- Tables of the time register for SQLPunchDB / OdbcPunchDB, column names as in punch.ini.
-- The key on userlog lets the driver insert through an updatable result set.
-- The password column holds the decimal hashCode of the password, or NULL for none.
CREATE TABLE IF NOT EXISTS users (
    name VARCHAR(64) PRIMARY KEY,
    password VARCHAR(16)
);
CREATE TABLE IF NOT EXISTS userlog (
    employee VARCHAR(64) NOT NULL,
    "TIME" TIMESTAMP NOT NULL,
    "CHECK" VARCHAR(3) NOT NULL,
    location VARCHAR(64) NOT NULL,
    PRIMARY KEY (employee, "TIME")
);
-- two employees to start with, no punches
MERGE INTO users (name, password) KEY (name) VALUES ('anna', NULL), ('bert', NULL);
