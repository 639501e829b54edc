-- PostgreSQL/PostGIS schema "fl" for the storms that ThunderstormDaoDbi stores.
-- Columns follow FeatureColumn / FeatureTable; the_geom is EWKB with SRID 4326; times are UTC.
-- Needs PostGIS in the database (.ci/postgres-setup). Idempotent:
--   psql -h 127.0.0.1 -U fl futurelightning -f src/main/resources/fl-schema.sql
CREATE SCHEMA IF NOT EXISTS fl;

CREATE SEQUENCE IF NOT EXISTS fl.storm_id_seq;

CREATE TABLE IF NOT EXISTS fl.storm_centroid (
  the_geom geometry(Point, 4326),
  storm_id integer,
  coarse_time timestamp,
  fine_time timestamp,
  fc_coarse_time timestamp,
  fc_fine_time timestamp,
  feature_type varchar(32),
  strike_count integer,
  age_in_min integer,
  vel_x real,
  vel_y real,
  dischg_last_time_step integer,
  negcg_last_time_step integer,
  poscg_last_time_step integer,
  negic_last_time_step integer,
  posic_last_time_step integer,
  max_horizon_minutes integer,
  velocity_reliability integer,
  ctr_lat real,
  ctr_lon real,
  negcg_strokes_last_timestep integer,
  poscg_storkes_last_timestep integer,
  negic_pulses_last_timestep integer,
  posic_pulses_last_timestep integer,
  negicp_pureic_last_timestep integer,
  posicp_pureic_last_timestep integer
);

CREATE TABLE IF NOT EXISTS fl.storm_perimeter (
  the_geom geometry(MultiPolygon, 4326),
  storm_id integer,
  coarse_time timestamp,
  fine_time timestamp,
  fc_coarse_time timestamp,
  fc_fine_time timestamp,
  feature_type varchar(32),
  strike_count integer,
  age_in_min integer,
  vel_x real,
  vel_y real,
  dischg_last_time_step integer,
  negcg_last_time_step integer,
  poscg_last_time_step integer,
  negic_last_time_step integer,
  posic_last_time_step integer,
  max_horizon_minutes integer,
  velocity_reliability integer,
  ctr_lat real,
  ctr_lon real
);

CREATE TABLE IF NOT EXISTS fl.storm_risk (
  the_geom geometry(Polygon, 4326),
  storm_id integer,
  coarse_time timestamp,
  fine_time timestamp,
  fc_coarse_time timestamp,
  fc_fine_time timestamp,
  feature_type varchar(32),
  strike_count integer,
  age_in_min integer,
  vel_x real,
  vel_y real,
  dischg_last_time_step integer,
  negcg_last_time_step integer,
  poscg_last_time_step integer,
  negic_last_time_step integer,
  posic_last_time_step integer,
  max_horizon_minutes integer,
  velocity_reliability integer,
  ctr_lat real,
  ctr_lon real,
  origin integer,
  is_severe boolean,
  probability real
);

CREATE TABLE IF NOT EXISTS fl.storm_vector (
  the_geom geometry(LineString, 4326),
  storm_id integer,
  coarse_time timestamp,
  fine_time timestamp,
  fc_coarse_time timestamp,
  fc_fine_time timestamp,
  feature_type varchar(32),
  strike_count integer,
  age_in_min integer,
  vel_x real,
  vel_y real,
  dischg_last_time_step integer,
  negcg_last_time_step integer,
  poscg_last_time_step integer,
  negic_last_time_step integer,
  posic_last_time_step integer,
  max_horizon_minutes integer,
  velocity_reliability integer,
  ctr_lat real,
  ctr_lon real
);
