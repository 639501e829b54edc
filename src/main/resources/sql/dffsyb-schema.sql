-- dff lightning records read by lightningDao (data ingestion), in the futurelightning database.
-- realtime.dffsyb holds live records, reprocessed.dffsyb the reprocessed archive. time is the
-- UTC time of the stroke to the second (timestamp without time zone), nano the nanoseconds;
-- chi_square and ell_semimajor_axis are in tenths, as dff stores them.
CREATE SCHEMA IF NOT EXISTS realtime;
CREATE SCHEMA IF NOT EXISTS reprocessed;

CREATE TABLE IF NOT EXISTS realtime.dffsyb (
    time               timestamp NOT NULL,
    nano               integer   NOT NULL DEFAULT 0,
    latitude           real      NOT NULL,
    longitude          real      NOT NULL,
    signal             integer   NOT NULL DEFAULT 0,
    flags              integer   NOT NULL DEFAULT 0,
    chi_square         smallint  NOT NULL DEFAULT 0,
    ell_semimajor_axis smallint  NOT NULL DEFAULT 0,
    freedom            smallint  NOT NULL DEFAULT 0,
    num_dfrs           smallint  NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS reprocessed.dffsyb (LIKE realtime.dffsyb INCLUDING ALL);
