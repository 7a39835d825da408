bilder	bild	<GENRE>bilder
haus	haus	<NN>haus
karte	karte	<GENRE>karte
stadtplan	stadtplan	<GENRE>stadtplan
