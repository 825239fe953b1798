package com.torvavel.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;

/**
 * Les deux lectures et ecritures du manager dans vtp_stats.general, sur le vrai serveur PostgreSQL
 */
public class BaseTest
{
	@After
	public void nettoyer() throws Exception
	{
		Essai.nettoyer();
	}

	@Test
	public void leManagerEcritLeDossierDeLApplicationDansLaBase() throws Exception
	{
		File rep = Essai.dossier(19430);
		Essai.general("cheminapplication", null, true);
		Essai.lancer(rep, rep.getPath(), "", "pg", "stop");
		Essai.attendre(() -> rep.getPath().equals(Essai.general("cheminapplication", null, false)));
	}

	@Test
	public void lOptionChambreSuitLeNomDeLHotel() throws Exception
	{
		Essai.general("hotel", "Hotel du Lac", true);
		assertTrue(App.isChambreOptionActivee());
		Essai.general("hotel", "", true);
		assertFalse(App.isChambreOptionActivee());
		Essai.general("hotel", null, true);
		assertFalse(App.isChambreOptionActivee());
	}
}
