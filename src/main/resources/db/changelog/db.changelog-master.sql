--liquibase formatted sql

--changeset plantandplay:1
CREATE TABLE user_accounts (
    id uuid PRIMARY KEY,
    email varchar(255) NOT NULL,
    first_name varchar(255),
    surname varchar(255),
    google_account varchar(255),
    connected_with_google_account boolean NOT NULL DEFAULT false,
    password text,
    lang varchar(255),
    system_role integer,
    impersonated_user_id uuid
);

CREATE TABLE user_addresses (
    id uuid PRIMARY KEY,
    user_id uuid,
    city varchar(255),
    street_apartment varchar(255),
    zipcode varchar(255),
    country varchar(255)
);

CREATE TABLE gateways (
    id varchar(255) PRIMARY KEY,
    name varchar(255),
    status integer,
    last_connection timestamp,
    added_to_system timestamp,
    user_account_id uuid REFERENCES user_accounts (id)
);

CREATE TABLE actuators (
    id varchar(255) PRIMARY KEY,
    status integer,
    name varchar(255),
    added_to_system timestamp,
    last_ping timestamp,
    gateway_id varchar(255) NOT NULL REFERENCES gateways (id)
);

CREATE TABLE actuator_channels (
    id uuid PRIMARY KEY,
    channel_number integer NOT NULL,
    name varchar(255),
    connected text,
    actuator_id varchar(255) NOT NULL REFERENCES actuators (id)
);

CREATE TABLE automatic_irrigation_rules (
    id uuid PRIMARY KEY,
    name varchar(255),
    starting_time time,
    end_time time,
    actuator_channel_id uuid NOT NULL REFERENCES actuator_channels (id)
);
