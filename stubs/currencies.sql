-- Stand-in for the currencies module's tables, with a base currency and three foreign ones.
-- symbol: hex code of the currency's character; codes are ISO 4217.
CREATE TABLE IF NOT EXISTS jbt_currencies (
	id       int         not null PRIMARY KEY,
	numcode  int         not null,
	symbol   varchar(8),
	active   char(1)     default '1',
	base     char(1)     default '0',
	locked   char(1)     default '0',
	uid      varchar(32),
	date     timestamp   default CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS jbt_currencies_lang (
	pid      int         not null REFERENCES jbt_currencies(id),
	lang     varchar(2)  not null,
	name     varchar(64) not null,
	charcode varchar(3)  not null,
	PRIMARY KEY (pid, lang)
);
INSERT INTO jbt_currencies (id, numcode, symbol, base) VALUES
	(1, 643, '20BD', '1'), (2, 840, '24', '0'), (3, 978, '20AC', '0'), (4, 392, 'A5', '0')
ON CONFLICT DO NOTHING;
INSERT INTO jbt_currencies_lang (pid, lang, name, charcode) VALUES
	(1, 'ru', 'Российский рубль', 'RUB'), (1, 'en', 'Russian Ruble', 'RUB'), (1, 'de', 'Russischer Rubel', 'RUB'),
	(2, 'ru', 'Доллар США', 'USD'), (2, 'en', 'US Dollar', 'USD'), (2, 'de', 'US-Dollar', 'USD'),
	(3, 'ru', 'Евро', 'EUR'), (3, 'en', 'Euro', 'EUR'), (3, 'de', 'Euro', 'EUR'),
	(4, 'ru', 'Японская иена', 'JPY'), (4, 'en', 'Japanese Yen', 'JPY'), (4, 'de', 'Japanischer Yen', 'JPY')
ON CONFLICT DO NOTHING;
