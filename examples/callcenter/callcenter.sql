-- Tables of the call center for an H2 database behind the ODBC stand-in (OdbcDB, File > import/export ODBC).
-- Table names unquoted (the code reads "select * from prospect"), column names quoted in lower case
-- as the exchange properties name them. Profiles and answers are written through an updatable
-- result set, which needs a key column; the code never writes it.
create table if not exists prospect (
  "id" varchar(20) primary key,
  "name" varchar(100),
  "phone" varchar(40),
  "city" varchar(60),
  "contact" varchar(100)
);
create table if not exists profile (
  "no" int auto_increment primary key,
  "prospect" varchar(20) not null,
  "employee" varchar(40),
  "call date" timestamp,
  "call duration" int,
  "follow up date" timestamp,
  "comment" varchar(4000)
);
create table if not exists answers (
  "no" int auto_increment primary key,
  "prospect" varchar(20) not null,
  "employee" varchar(40),
  "call time" timestamp,
  "key" varchar(100) not null,
  "value" varchar(1000)
);
-- sample prospects for File > import ODBC
merge into prospect key("id") values
  ('D101', 'Baker Street Books', '+44 20 5550199', 'London', 'Tom Baker'),
  ('D102', 'Nordlicht GmbH', '+49 40 5556677', 'Hamburg', 'Eva Nord'),
  ('D103', 'Sunrise Travel', '+1 555 0100', 'Boston', 'Mia Sun');
