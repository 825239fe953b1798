package com.torvavel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

/**
 * Les deux lectures et ecritures du manager dans vtp_stats.general, sur le vrai serveur PostgreSQL
 */
public class BaseTest
{
	@After
	public void optionChambreDesactivee() throws Exception
	{
		Essai.general("hotel", "", true);
	}

	@Test
	public void leManagerEcritLeDossierDeLApplicationDansLaBase() throws Exception
	{
		File rep = Essai.dossier(19430);
		Essai.general("cheminapplication", null, true);
		Process manager = Essai.lancer(rep, rep.getPath(), "", "pg", "stop");
		try (Socket s = Essai.connecter(19430))
		{
			for (int i = 0; i < 100 && Essai.general("cheminapplication", null, false) == null; i++)
			{
				Thread.sleep(100);
			}
			assertEquals(rep.getPath(), Essai.general("cheminapplication", null, false));
		}
		finally
		{
			manager.destroy();
		}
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
