-- Schema minimal de la base visual_taxe_pro lu et ecrit par le manager
CREATE SCHEMA IF NOT EXISTS vtp_stats;

CREATE TABLE IF NOT EXISTS vtp_stats.general (
	compteur integer PRIMARY KEY,
	cheminapplication varchar,
	-- nom de l'hotel : l'option chambre est activee quand il n'est pas vide
	hotel varchar
);

INSERT INTO vtp_stats.general (compteur, hotel) VALUES (1, '') ON CONFLICT (compteur) DO NOTHING;
