package com.torvavel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Le manager lance comme l'utilisateur le lance, dans son propre processus
 */
public class ManagerTest
{
	@Test
	public void sansAssezDeParametresLeManagerSArrete() throws Exception
	{
		File rep = Essai.dossier(19400);
		Process manager = Essai.lancer(rep, rep.getPath(), "");
		assertTrue(manager.waitFor(30, TimeUnit.SECONDS));
		String sortie = Essai.sortie(rep);
		assertTrue(sortie, sortie.startsWith("Il manque des param"));
		assertTrue(sortie, sortie.contains(rep.getPath()));
	}

	@Test
	public void enModeStopLeManagerRepondAuxCommandes() throws Exception
	{
		File rep = Essai.dossier(19410);
		Process manager = Essai.lancer(rep, rep.getPath(), "", "pg", "stop");
		try (Socket s = Essai.connecter(19410))
		{
			assertEquals(Arrays.asList("start", "stop", "start", "stop"),
					Essai.envoyer(s, 4, "Status", "STATUS_AUTO", "AUTO:START", "STATUS_AUTO", "AUTO:STOP", "STATUS_AUTO"));
		}
		finally
		{
			manager.destroy();
		}
	}

	@Test
	public void unSecondManagerSurLeMemePortSArrete() throws Exception
	{
		File rep = Essai.dossier(19420);
		Process premier = Essai.lancer(rep, rep.getPath(), "", "pg", "stop");
		try (Socket s = Essai.connecter(19420))
		{
			Process second = Essai.lancer(Essai.dossier(19420), rep.getPath(), "", "pg", "stop");
			assertTrue(second.waitFor(30, TimeUnit.SECONDS));
			assertFalse(premier.waitFor(0, TimeUnit.SECONDS));
			assertEquals(Arrays.asList("start"), Essai.envoyer(s, 1, "Status"));
		}
		finally
		{
			premier.destroy();
		}
	}
}
