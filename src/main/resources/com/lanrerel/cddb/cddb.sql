-- Tables of SQLCDDB (H2). Rows are inserted by position, in the column order below.
CREATE TABLE IF NOT EXISTS CDID (
    discID CHAR(8) NOT NULL,
    queryString VARCHAR(1000) NOT NULL
);
CREATE TABLE IF NOT EXISTS CD (
    discID CHAR(8) NOT NULL,
    title VARCHAR(255) NOT NULL,
    artist VARCHAR(255) NOT NULL,
    releaseYear INTEGER,
    length INTEGER,
    extension VARCHAR(4000) NOT NULL
);
CREATE TABLE IF NOT EXISTS Track (
    discID CHAR(8) NOT NULL,
    trackNo INTEGER NOT NULL,
    title VARCHAR(255) NOT NULL,
    artist VARCHAR(255) NOT NULL,
    length INTEGER,
    extension VARCHAR(4000) NOT NULL
);
