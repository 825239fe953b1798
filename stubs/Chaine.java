/*
 * Doublure (stand-in) des six programmes des chaines Torvavel, autres programmes du produit absents ici :
 * collecteur, telecollecteur, planificateur, roomservice, comengine, sipservice. Ecrite d'apres ce que
 * les proxies du manager envoient et lisent ; stubs/chaines.sh en fait les six jars.
 *
 * java -jar <nom>.jar <dossier application> : le nom vient du jar, le port de conf/conf.properties.
 * Commandes terminees par \r : status (toute casse) repond start ou stop, start et stop changent l'etat,
 * kill arrete le programme, infoservice repond une ligne (nom, port, etat).
 */

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

public class Chaine
{
	private static volatile String etat = "start";

	public static void main(String[] args) throws Exception
	{
		String nom = new File(Chaine.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getName().replace(".jar", "");
		String[][] ports = { { "collecteur", "port.collecteur", "18100" }, { "telecollecteur", "port.teleCollecteur", "18300" },
				{ "planificateur", "port.planificateur", "18200" }, { "roomservice", "port.roomservice", "18500" },
				{ "comengine", "port.comengine", "18600" }, { "sipservice", "port.sipservice", "18301" } };
		Properties conf = new Properties();
		try (InputStream in = new FileInputStream(args[0] + File.separator + "conf" + File.separator + "conf.properties"))
		{
			conf.load(in);
		}
		catch (IOException e)
		{
			System.out.println("Pas de configuration, ports par defaut : " + e.getMessage());
		}
		int port = 0;
		for (String[] p : ports)
		{
			if (p[0].equals(nom))
			{
				port = Integer.parseInt(conf.getProperty(p[1], p[2]).trim());
			}
		}

		ServerSocket serveur;
		try
		{
			serveur = new ServerSocket(port);
		}
		catch (IOException e)
		{
			System.out.println(nom + " : le port " + port + " est deja pris (" + e.getMessage() + ")");
			System.exit(1);
			return;
		}
		System.out.println(nom + " en ecoute sur le port " + port);
		while (true)
		{
			Socket s = serveur.accept();
			new Thread(() -> servir(s, nom + " port " + serveur.getLocalPort())).start();
		}
	}

	private static void servir(Socket s, String info)
	{
		try (s)
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			OutputStream out = s.getOutputStream();
			String commande;
			while ((commande = in.readLine()) != null)
			{
				System.out.println("commande recue : " + commande);
				if (commande.equalsIgnoreCase("status"))
				{
					out.write((etat + "\r").getBytes());
				}
				else if (commande.equals("start") || commande.equals("stop"))
				{
					etat = commande;
				}
				else if (commande.equals("kill"))
				{
					System.exit(0);
				}
				else if (commande.equals("infoservice"))
				{
					out.write((info + " etat " + etat + "\r").getBytes());
				}
				out.flush();
			}
		}
		catch (IOException e)
		{
			System.out.println("connexion interrompue : " + e.getMessage());
		}
	}
}
