package com.torvavel.manager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Aide des tests : dossier d'application temporaire, manager lance dans son propre processus, commandes TCP
 */
class Essai
{
	static final String JAVA = System.getProperty("java.home") + "/bin/java";

	/**
	 * Every folder made here is kept so nettoyer can kill processes whose command line contains it
	 * and then delete it.
	 */
	static final List<String> dossiers = new ArrayList<String>();

	/**
	 * The order sets the ports: index i gets base + i, so manager is base and sipservice is base +
	 * 6.
	 */
	static final String[] CHAINES = { "manager", "collecteur", "planificateur", "teleCollecteur", "roomservice", "comengine", "sipservice" };

	/**
	 * Dossier d'application (conf, logs) dont le port de CHAINES[i] vaut base + i
	 */
	static File dossier(int base) throws IOException
	{
		File rep = Files.createTempDirectory("manager").toFile();
		dossiers.add(rep.getPath());
		new File(rep, "conf").mkdir();
		new File(rep, "logs").mkdir();
		StringBuilder sb = new StringBuilder("log.level=info\n");
		for (int i = 0; i < CHAINES.length; i++)
		{
			// For example, base 19470 gives port.manager=19470 up to port.sipservice=19476.
			sb.append("port.").append(CHAINES[i]).append('=').append(base + i).append('\n');
		}
		Files.writeString(new File(rep, "conf/conf.properties").toPath(), sb);
		return rep;
	}

	/**
	 * Dossier d'application avec les six jars des chaines, faits par stubs/chaines.sh
	 */
	static File dossierAvecChaines(int base) throws Exception
	{
		File rep = dossier(base);
		if (new ProcessBuilder("bash", "stubs/chaines.sh", rep.getPath()).inheritIO().start().waitFor() != 0)
			throw new IOException("echec de stubs/chaines.sh");
		return rep;
	}

	/**
	 * Lance une chaine comme le manager la lance ; elle repond des que status repond
	 */
	static Process chaine(File rep, String nom, int port) throws Exception
	{
		// The folder argument puts a space after the jar name, which processus needs in order to
		// count this process.
		Process p = new ProcessBuilder(JAVA, "-jar", rep + File.separator + nom + ".jar", rep.getPath())
				.redirectErrorStream(true).redirectOutput(new File(rep, "logs/" + nom + ".txt")).start();
		demarrees(port);
		return p;
	}

	/**
	 * Reponse de la chaine a status, null si son port ne repond pas
	 */
	static String statut(int port)
	{
		try (Socket s = new Socket("127.0.0.1", port))
		{
			// Without a timeout, a port that accepts but never answers would block forever. The
			// timeout ends as an IOException, which is reported as null.
			s.setSoTimeout(5000);
			return envoyer(s, 1, "status").get(0);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * Attend jusqu'a 30 s que la condition soit vraie
	 */
	static void attendre(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; !condition.call(); i++)
		{
			// 300 polls at 100 ms give the 30 s limit.
			if (i == 300)
				throw new AssertionError("condition jamais remplie");
			Thread.sleep(100);
		}
	}

	/**
	 * Attend que chacune des chaines reponde start a status
	 */
	static void demarrees(int... ports) throws Exception
	{
		for (int port : ports)
		{
			attendre(() -> "start".equals(statut(port)));
		}
	}

	/**
	 * Attend que le port de chacune des chaines ne reponde plus
	 */
	static void arretees(int... ports) throws Exception
	{
		for (int port : ports)
		{
			attendre(() -> statut(port) == null);
		}
	}

	/**
	 * Nombre de processus lances depuis le jar
	 */
	static long processus(String jar)
	{
		// The separator before the name keeps collecteur.jar from matching telecollecteur.jar. The
		// trailing space means only jars followed by an argument are counted.
		return ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").contains(File.separator + jar + " ")).count();
	}

	/**
	 * Tue les managers et les chaines des dossiers des tests, efface ces dossiers, desactive l'option chambre
	 */
	static void nettoyer() throws Exception
	{
		ProcessHandle.allProcesses().filter(p -> dossiers.stream().anyMatch(d -> p.info().commandLine().orElse("").contains(d)))
				.forEach(ProcessHandle::destroyForcibly);
		for (String d : dossiers)
		{
			// Reverse order deletes files before the folders that hold them.
			Files.walk(Path.of(d)).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
		dossiers.clear();
		// An empty hotel name turns the room option off for the next test.
		ecrire("hotel", "");
	}

	/**
	 * Lance le manager comme java le lance, sa sortie dans logs/sortie.txt
	 */
	static Process lancer(File rep, String... args) throws IOException
	{
		return lancerProgramme(rep, App.class.getName(), args);
	}

	/**
	 * Lance la classe, ou le fichier source, principal avec le chemin de classes des tests
	 */
	static Process lancerProgramme(File rep, String principal, String... args) throws IOException
	{
		List<String> cmd = new ArrayList<String>(Arrays.asList(JAVA, "--add-exports",
				"jdk.jconsole/sun.tools.jconsole=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"), principal));
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(rep, "logs/sortie.txt")).start();
	}

	static String sortie(File rep) throws IOException
	{
		return Files.readString(new File(rep, "logs/sortie.txt").toPath());
	}

	/**
	 * Connexion au manager, en attendant jusqu'a 30 s qu'il reponde a Status
	 */
	static Socket connecter(int port) throws Exception
	{
		for (int i = 0;; i++)
		{
			try
			{
				Socket s = new Socket("127.0.0.1", port);
				s.setSoTimeout(10000);
				// Any reply other than start, and any refused connection, is retried. Refusals
				// give up after 300 tries of 100 ms.
				if ("start".equals(envoyer(s, 1, "Status").get(0)))
					return s;
			}
			catch (IOException e)
			{
				if (i == 300)
					throw e;
			}
			Thread.sleep(100);
		}
	}

	/**
	 * Envoie chaque commande terminee par \r et rend les lignes de reponse lues
	 */
	static List<String> envoyer(Socket s, int reponses, String... commandes) throws IOException
	{
		PrintWriter p = new PrintWriter(s.getOutputStream());
		for (String c : commandes)
		{
			// Commands end with \r alone. readLine also accepts \r as a line end, so replies
			// ending in \r are read back.
			p.write(c + "\r");
		}
		p.flush();
		BufferedReader br = new BufferedReader(new InputStreamReader(s.getInputStream()));
		List<String> lignes = new ArrayList<String>();
		// With reponses at 0 nothing is read, for commands such as kill that get no reply.
		for (int i = 0; i < reponses; i++)
		{
			lignes.add(br.readLine());
		}
		return lignes;
	}

	static Connection base() throws SQLException
	{
		return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5499/visual_taxe_pro", "sa1", "<DB_PASSWORD>");
	}

	/**
	 * Ecrit une colonne de la ligne compteur = 1 de vtp_stats.general
	 */
	static void ecrire(String colonne, String valeur) throws SQLException
	{
		try (Connection db = base())
		{
			PreparedStatement ps = db.prepareStatement("update vtp_stats.general set " + colonne + "=? where compteur=1");
			ps.setString(1, valeur);
			ps.executeUpdate();
		}
	}

	/**
	 * Lit une colonne de la ligne compteur = 1 de vtp_stats.general
	 */
	static String lire(String colonne) throws SQLException
	{
		try (Connection db = base())
		{
			ResultSet rs = db.createStatement().executeQuery("select " + colonne + " from vtp_stats.general where compteur=1");
			// The row compteur = 1 must exist, otherwise getString fails on an empty result.
			rs.next();
			return rs.getString(1);
		}
	}
}
