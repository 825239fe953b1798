/*
 * Starts the manager as a separate java process with App as main class and checks it only from
 * outside. The checks use its output file, TCP commands on the manager port (the base) and the
 * chain ports (base + 1 to base + 6), and process counts. Each test uses its own port base, and
 * @After kills every process whose command line holds a test folder. The database hotel column
 * decides whether roomservice and comengine are launched.
 */
package com.torvavel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * Le manager lance comme l'utilisateur le lance, dans son propre processus
 */
public class ManagerTest
{
	@After
	public void nettoyer() throws Exception
	{
		Essai.nettoyer();
	}

	@Test
	public void sansAssezDeParametresLeManagerSArrete() throws Exception
	{
		File rep = Essai.dossier(19400);
		// With only two arguments the manager must exit by itself, printing the folder in its
		// message.
		Process manager = Essai.lancer(rep, rep.getPath(), "");
		assertTrue(manager.waitFor(30, TimeUnit.SECONDS));
		String sortie = Essai.sortie(rep);
		assertTrue(sortie, sortie.startsWith("Il manque des param"));
		assertTrue(sortie, sortie.contains(rep.getPath()));
	}

	@Test
	public void enModeStopLeManagerTueLesRestesEtRepondAuxCommandes() throws Exception
	{
		File rep = Essai.dossierAvecChaines(19410);
		// A planificateur running before the manager starts counts as a leftover that it must
		// kill.
		Process reste = Essai.chaine(rep, "planificateur", 19412);
		Essai.lancer(rep, rep.getPath(), "", "pg", "stop");
		try (Socket s = Essai.connecter(19410))
		{
			// Six commands give four replies, because AUTO:START and AUTO:STOP answer nothing;
			// automatic mode reads stop, then start, then stop again.
			assertEquals(Arrays.asList("start", "stop", "start", "stop"),
					Essai.envoyer(s, 4, "Status", "STATUS_AUTO", "AUTO:START", "STATUS_AUTO", "AUTO:STOP", "STATUS_AUTO"));
			assertTrue(reste.waitFor(30, TimeUnit.SECONDS));
			// No chain port answering confirms that stop mode launches none.
			for (int port = 19411; port <= 19416; port++)
			{
				assertNull(Essai.statut(port));
			}
		}
	}

	@Test
	public void unSecondManagerSurLeMemePortSArrete() throws Exception
	{
		File rep = Essai.dossier(19420);
		Essai.lancer(rep, rep.getPath(), "", "pg", "stop");
		try (Socket s = Essai.connecter(19420))
		{
			// The second manager cannot take port 19420 and must exit, while the first still
			// answers on the socket already open.
			Process second = Essai.lancer(rep, rep.getPath(), "", "pg", "stop");
			assertTrue(second.waitFor(30, TimeUnit.SECONDS));
			assertEquals("start", Essai.envoyer(s, 1, "Status").get(0));
		}
	}

	@Test
	public void auDemarrageLeManagerTueLesRestesEtLanceLesChaines() throws Exception
	{
		for (int base : new int[] { 19440, 19450 })
		{
			// Only the second pass, base 19450, sets a hotel name and so turns on the room option.
			boolean chambre = base == 19450;
			Essai.ecrire("hotel", chambre ? "Hotel du Lac" : "");
			File rep = Essai.dossierAvecChaines(base);
			Process reste = Essai.chaine(rep, "collecteur", base + 1);
			// Without the "stop" argument the manager kills the collecteur left on base + 1 and
			// then launches the chains.
			Process manager = Essai.lancer(rep, rep.getPath(), "", "pg");
			assertTrue(reste.waitFor(30, TimeUnit.SECONDS));
			// collecteur, planificateur, telecollecteur, sipservice
			Essai.demarrees(base + 1, base + 2, base + 3, base + 6);
			// roomservice et comengine, lances avant sipservice : seulement avec l'option chambre
			if (chambre)
			{
				Essai.demarrees(base + 4, base + 5);
			}
			else
			{
				assertNull(Essai.statut(base + 4));
				assertNull(Essai.statut(base + 5));
			}
			// Only the manager is destroyed here; its chains live on, on their own ports, until
			// Essai.nettoyer runs.
			manager.destroyForcibly();
		}
	}

	@Test
	public void lesCommandesDesClientsLancentLesChaines() throws Exception
	{
		Essai.ecrire("hotel", "Hotel du Lac");
		File rep = Essai.dossierAvecChaines(19460);
		Essai.lancer(rep, rep.getPath(), "", "pg");
		// All six ports are expected because the hotel name is set.
		int[] ports = { 19461, 19462, 19463, 19464, 19465, 19466 };
		// le manager a fini de demarrer quand ses six chaines repondent : on les arrete
		Essai.demarrees(ports);
		for (int port : ports)
		{
			try (Socket s = new Socket("127.0.0.1", port))
			{
				// No reply is read, since kill makes the chain exit without answering.
				Essai.envoyer(s, 0, "kill");
			}
		}
		Essai.arretees(ports);
		try (Socket s = Essai.connecter(19460))
		{
			// No reply is read; success shows only as each chain port answering start.
			Essai.envoyer(s, 0, "startCollecteur", "startTeleCollecteur", "startPlanificateur", "startRoomService", "startComEngine", "startSipService");
			Essai.demarrees(ports);
		}
	}

	@Test
	public void lArretDuServiceTueLesChainesPuisSort() throws Exception
	{
		File rep = Essai.dossierAvecChaines(19500);
		// comme le README lance l'exemple du service : fichier source, une ligne sur l'entree standard l'arrete
		Process service = Essai.lancerProgramme(rep, "examples/Service.java", rep.getPath(), "", "pg");
		Essai.demarrees(19501, 19502, 19503, 19506);
		// The newline ends Service's read, so it calls App.stop, which must kill the chains and
		// let the process exit.
		service.getOutputStream().write('\n');
		service.getOutputStream().flush();
		assertTrue(service.waitFor(30, TimeUnit.SECONDS));
		Essai.arretees(19501, 19502, 19503, 19506);
	}

	@Test
	public void laCommandeKillArreteLeManagerEtSesChaines() throws Exception
	{
		File rep = Essai.dossierAvecChaines(19490);
		Process manager = Essai.lancer(rep, rep.getPath(), "", "pg");
		Essai.demarrees(19491, 19492, 19493, 19496);
		try (Socket s = Essai.connecter(19490))
		{
			// One kill on the manager port must end the manager process and its four running
			// chains.
			Essai.envoyer(s, 0, "kill");
		}
		assertTrue(manager.waitFor(30, TimeUnit.SECONDS));
		Essai.arretees(19491, 19492, 19493, 19496);
	}
}
