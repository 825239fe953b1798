/*
 * Calls App.main once in the test JVM, in stop mode, on a folder holding the six chain jars, so
 * App's proxies exist before either test runs. The tests then call ProcessusRestarter.run and the
 * proxies directly. They check the chains only from outside, through their TCP ports and process
 * counts via Essai. Both tests share the same chain processes and ports, so the state one step
 * leaves is the state the next step starts from.
 */
package com.torvavel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Supervision et proxies dans la JVM du test, l'etat du manager pose par App.main en mode stop
 */
public class ChainesTest
{
	/**
	 * Ports follow Essai.dossier's rule, base plus the index in CHAINES: with base 19470,
	 * sipservice at index 6 gets 19476.
	 */
	static final int COLLECTEUR = 19471, PLANIFICATEUR = 19472, TELECOLLECTEUR = 19473, SIPSERVICE = 19476;

	static File rep;

	@BeforeClass
	public static void manager() throws Exception
	{
		rep = Essai.dossierAvecChaines(19470);
		// ManagerTest shows that stop mode launches no chain, so every chain here starts absent.
		App.main(new String[] { rep.getPath(), "", "pg", "stop" });
	}

	@AfterClass
	public static void nettoyer() throws Exception
	{
		Essai.nettoyer();
	}

	@Test
	public void laSupervisionRelanceLesChaines() throws Exception
	{
		ProcessusRestarter restarter = new ProcessusRestarter();
		// The second folder, base 19480, supplies chain processes from the same jar names that
		// listen on ports the manager does not use.
		File autre = Essai.dossierAvecChaines(19480);

		// chaines absentes : relancees, sauf roomservice, comengine et sipservice sans l'option chambre
		restarter.run();
		Essai.demarrees(COLLECTEUR, PLANIFICATEUR, TELECOLLECTEUR);
		// Ports 19474 to 19476 are roomservice, comengine and sipservice; a null status means no
		// connection or no reply within 5 s.
		for (int port = 19474; port <= 19476; port++)
		{
			assertNull(Essai.statut(port));
		}

		// chaine en pause : relancee par start
		try (Socket s = new Socket("127.0.0.1", TELECOLLECTEUR))
		{
			// Reading the reply to status, sent after stop on the same connection, ensures stop
			// was handled before the socket closes.
			Essai.envoyer(s, 1, "stop", "status");
		}
		restarter.run();
		Essai.demarrees(TELECOLLECTEUR);

		// planificateur present mais muet sur son port : tue et relance
		App.planificateurProxy.kill();
		// Waiting for zero planificateur.jar processes leaves the one started next as the only
		// planificateur the restarter finds.
		Essai.attendre(() -> Essai.processus("planificateur.jar") == 0);
		Process muet = Essai.chaine(autre, "planificateur", 19482);
		restarter.run();
		// The silent process ending shows the restarter killed it before relaunching on 19472.
		assertTrue(muet.waitFor(30, TimeUnit.SECONDS));
		Essai.demarrees(PLANIFICATEUR);

		// deux collecteurs : tous tues, un seul relance
		Process second = Essai.chaine(autre, "collecteur", 19481);
		restarter.run();
		assertTrue(second.waitFor(30, TimeUnit.SECONDS));
		// Exactly one collecteur.jar process proves that both were killed and only one was
		// relaunched.
		assertEquals(1, Essai.processus("collecteur.jar"));
		Essai.demarrees(COLLECTEUR);

		// telecollecteur qui ne demarre pas : abandonne apres NBRE_TENTATIVE_MAX tentatives
		File jar = new File(rep, "telecollecteur.jar"), cache = new File(rep, "telecollecteur.cache");
		assertTrue(jar.renameTo(cache));
		App.teleCollecteurProxy.kill();
		// With the jar renamed, every launch fails; four runs, i from 0 to 3, use up the attempts,
		// so the run after the jar is restored starts nothing.
		for (int i = 0; i <= 3; i++)
		{
			restarter.run();
		}
		assertTrue(cache.renameTo(jar));
		restarter.run();
		assertEquals(0, Essai.processus("telecollecteur.jar"));
	}

	@Test
	public void lesProxiesPilotentLesChaines() throws Exception
	{
		// chaine arretee : start la lance par App
		assertFalse(App.collecteurProxy.start());
		// start returns false while the chain is not running, yet it still launches the chain, as
		// the waits below show; once the chain runs, stop and start return true.
		assertFalse(App.sipServiceProxy.start());
		Essai.attendre(() -> App.collecteurProxy.getStatus() == CollecteurProxy.ETAT_START);
		Essai.attendre(() -> App.sipServiceProxy.getStatus() == SipServiceProxy.ETAT_START);
		// The proxy passes back the chain's infoservice reply: name, port and state.
		assertEquals("sipservice port " + SIPSERVICE + " etat start", App.sipServiceProxy.getInfoService());

		assertTrue(App.collecteurProxy.stop());
		assertTrue(App.sipServiceProxy.stop());
		Essai.attendre(() -> App.collecteurProxy.getStatus() == CollecteurProxy.ETAT_STOP);
		Essai.attendre(() -> App.sipServiceProxy.getStatus() == SipServiceProxy.ETAT_STOP);

		assertTrue(App.collecteurProxy.start());
		assertTrue(App.sipServiceProxy.start());
		Essai.attendre(() -> App.collecteurProxy.getStatus() == CollecteurProxy.ETAT_START);
		Essai.attendre(() -> App.sipServiceProxy.getStatus() == SipServiceProxy.ETAT_START);

		assertTrue(App.collecteurProxy.kill());
		assertTrue(App.sipServiceProxy.kill());
		Essai.attendre(() -> App.collecteurProxy.getStatus() == CollecteurProxy.ETAT_ARRETE);
		Essai.attendre(() -> App.sipServiceProxy.getStatus() == SipServiceProxy.ETAT_ARRETE);
		// The process count shows that kill ended the JVMs themselves, not just their answers.
		Essai.attendre(() -> Essai.processus("collecteur.jar") + Essai.processus("sipservice.jar") == 0);
	}
}
