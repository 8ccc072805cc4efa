-- Schema databaze diplomova_prace, jak ji pouzivaji servlety.
CREATE DATABASE IF NOT EXISTS diplomova_prace CHARACTER SET utf8mb4;
USE diplomova_prace;

CREATE TABLE IF NOT EXISTS uzivatel (
    id_uzivatele INT AUTO_INCREMENT PRIMARY KEY,
    prihlasovaci_jmeno VARCHAR(100) NOT NULL UNIQUE,
    heslo VARCHAR(64) NOT NULL,
    jmeno VARCHAR(100),
    prijmeni VARCHAR(100),
    pohlavi VARCHAR(20),
    stat VARCHAR(100),
    adresa_mesto VARCHAR(100),
    adresa_ulice VARCHAR(200),
    email VARCHAR(200),
    datum_narozeni DATE,
    role INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS chat_room (
    id_chat_room INT AUTO_INCREMENT PRIMARY KEY,
    nazev VARCHAR(200),
    id_stav_room INT,
    uzivatel_id_uzivatele INT
);

CREATE TABLE IF NOT EXISTS chat_messages (
    message TEXT,
    uzivatel_id_uzivatele INT,
    chat_room_id_chat_room INT
);

CREATE TABLE IF NOT EXISTS eventlog (
    datum_eventu DATETIME,
    kategorie_eventu VARCHAR(50),
    popis_eventu TEXT,
    uzivatel_id_uzivatele INT
);

CREATE TABLE IF NOT EXISTS taskboard_stav (
    id_stav_taskboard INT AUTO_INCREMENT PRIMARY KEY,
    nazev_stav_task VARCHAR(50) NOT NULL
);

INSERT IGNORE INTO taskboard_stav (id_stav_taskboard, nazev_stav_task) VALUES
    (1, 'Novy'), (2, 'Rozpracovany'), (3, 'Hotovy'), (4, 'Zruseny');

CREATE TABLE IF NOT EXISTS taskboard (
    id_tasku INT AUTO_INCREMENT PRIMARY KEY,
    nazev_tasku VARCHAR(200),
    popis_task TEXT,
    platnost DATETIME,
    id_stav_taskboard INT
);

CREATE TABLE IF NOT EXISTS uzivatel_taskboard (
    uzivatel_id_uzivatele INT,
    taskboard_id_tasku INT,
    vlastnik_tasku CHAR(1) NOT NULL DEFAULT 'N',
    zadavatel_tasku CHAR(1) NOT NULL DEFAULT 'N',
    notifikace CHAR(1) NOT NULL DEFAULT 'N'
);

CREATE TABLE IF NOT EXISTS archiv_zprav (
    datum_odeslani DATETIME,
    prijemce VARCHAR(200),
    obsah_zpravy TEXT,
    uzivatel_id_uzivatele INT,
    typ_zpravy VARCHAR(20)
);

CREATE TABLE IF NOT EXISTS uzivatele_kviz (
    kviz_id_kvizu INT,
    uzivatel_id_uzivatele INT,
    odpoved VARCHAR(500)
);

CREATE TABLE IF NOT EXISTS kalendar (
    id_event INT AUTO_INCREMENT PRIMARY KEY,
    nazev_event VARCHAR(200),
    popis TEXT
);

CREATE TABLE IF NOT EXISTS uzivatele_kalendar (
    kalendar_id_event INT,
    uzivatel_id_uzivatele INT
);
