/*
 * Checks how the manager reads and writes the database row used by the Essai helpers. A manager
 * launched in stop mode must store its application folder in cheminapplication.
 * App.isChambreOptionActivee must be true only for a non-empty hotel name. After each test,
 * Essai.nettoyer kills the processes under the test folders, deletes those folders and empties the
 * hotel column.
 */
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
		// Clearing the column first means the awaited value can only have been written by this
		// launch.
		Essai.ecrire("cheminapplication", null);
		Essai.lancer(rep, rep.getPath(), "", "pg", "stop");
		Essai.attendre(() -> rep.getPath().equals(Essai.lire("cheminapplication")));
	}

	@Test
	public void lOptionChambreSuitLeNomDeLHotel() throws Exception
	{
		Essai.ecrire("hotel", "Hotel du Lac");
		assertTrue(App.isChambreOptionActivee());
		Essai.ecrire("hotel", "");
		assertFalse(App.isChambreOptionActivee());
		Essai.ecrire("hotel", null);
		assertFalse(App.isChambreOptionActivee());
	}
}
