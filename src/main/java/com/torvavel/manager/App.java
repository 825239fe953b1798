package com.torvavel.manager;

import com.torvavel.manager.serveur.ManagerNewClientListener;
import com.torvavel.serveur.Serveur;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.logging.Level;

import sun.tools.jconsole.LocalVirtualMachine;

/**
 * Le programme manager gere le lancement et la surveillance des chaines torvavel
 * 
 */
public class App
{
	/**
	 * Frequence de scrutation du lancement des chaines 5 minutes
	 */
	public static final int FREQUENCE_VERIF_PROCESS = 300000;

	/**
	 * delai avant lancement
	 */
	private static final int DELAI_AVANT_LANCEMENT = 300000;

	/**
	 * Serveur qui ecoute les connexions entrantes des applis clientes GUI
	 */
	public static Serveur serveur;

	/**
	 * Permet d'obtenir le pid du processus issu du nom du processus par son nom jar
	 */
	public static Map<String, Integer> processPID = new HashMap<String, Integer>();

	/**
	 * repertoire des fichiers executables
	 */
	public static String repertoire;

	/**
	 * chemin du jvm
	 */
	public static String JAVA_HOME;

	/**
	 * la propriete vtp_pg_home
	 */
	public static String VTP_PG_HOME;

	/**
	 * Timer du mode autonome qui relance regulierement la verification des processus.
	 */
	private static Timer autonome = new Timer();

	/**
	 * Nom de l'OS, important pour tuer les processus
	 */
	private static String OS_NAME;

	/**
	 * Indique si le mode autonome est activé
	 */
	private static boolean isAutonome = false;

	/**
	 * Gestion des ports dynamiques
	 */
	public static Conf conf;

	/**
	 * Proxy vers collecteur
	 */
	public static CollecteurProxy collecteurProxy;

	/**
	 * Proxy vers le planificateur
	 */
	public static PlanificateurProxy planificateurProxy;

	/**
	 *  Proxy vers le telecollecteur
	 */
	public static TeleCollecteurProxy teleCollecteurProxy;

	/**
	 * proxy vers le roomservice
	 */
	public static RoomServiceProxy roomServiceProxy;

	/**
	 * proxy vers le comengine
	 */
	public static ComEngineProxy comEngineProxy;
	
	/**
	 * proxy vers le sipservice
	 */
	public static SipServiceProxy sipServiceProxy;
	
	/**
	 * indique si l'option chambre est activée (null tant que la verification n'a pas eu lieu)
	 */
	public static Boolean chambreOptionActivee=null;
	
	/**
	 * Launches roomservice.jar with the application directory as its argument. Only when the
	 * chambre option is active, which is checked in the database on each call.
	 */
	public static void startRoomService()
	{
		// Si l'option n'est pas activee, on ne lance pas le processus
		if(!isChambreOptionActivee()){return;}
		
		try
		{
			// JAVA_HOME is concatenated directly, so args[1] must end with a separator, or be
			// empty to use the PATH. For example "C:\jdk\bin\" + "java -jar ..." gives
			// "C:\jdk\bin\java -jar ...".
			String exec = JAVA_HOME + "java -jar " + repertoire + File.separator + "roomservice.jar " + repertoire;

			LogDebugTorvavel.log.info(exec);
			final Process roomServiceProcess = Runtime.getRuntime().exec(exec);

			// sortie des messages du roomService
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						BufferedReader reader = new BufferedReader(new InputStreamReader(roomServiceProcess.getInputStream()));
						String line = "";
						try
						{
							while ((line = reader.readLine()) != null)
							{
								LogDebugTorvavel.logAllProcess.info("[ROOMSERVICE] " + line);
							}
						}
						finally
						{
							reader.close();
							LogDebugTorvavel.log.info("FIN LECTURE FLUX DU PROCESSUS ROOMSERVICE");
							LogDebugTorvavel.logAllProcess.info("FIN LECTURE FLUX DU PROCESSUS ROOMSERVICE");
						}
						
					}
					catch (IOException ioe)
					{
						ioe.printStackTrace();
					}
				}

			}.start();

			// sortie des erreurs du roomService
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						BufferedReader reader = new BufferedReader(new InputStreamReader(roomServiceProcess.getErrorStream()));
						String line = "";
						try
						{
							while ((line = reader.readLine()) != null)
							{
								LogDebugTorvavel.logAllProcess.info("[ROOMSERVICE ERREUR] " + line);
							}
						}
						finally
						{
							reader.close();
						}
					}
					catch (IOException ioe)
					{
						ioe.printStackTrace();
					}
				}
			}.start();

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as startRoomService for comengine.jar, with the same condition on the chambre
	 * option.
	 */
	public static void startComEngine()
	{
		// Si l'option n'est pas activee, on ne lance pas le processus
		if(!isChambreOptionActivee()){return;}
		
		try
		{
			String exec = JAVA_HOME + "java -jar " + repertoire + File.separator + "comengine.jar " + repertoire;

			LogDebugTorvavel.log.info(exec);
			final Process comEngineProcess = Runtime.getRuntime().exec(exec);

			// sortie des messages du comEngine
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						BufferedReader reader = new BufferedReader(new InputStreamReader(comEngineProcess.getInputStream()));
						String line = "";
						try
						{
							while ((line = reader.readLine()) != null)
							{
								LogDebugTorvavel.logAllProcess.info("[COMENGINE] " + line);
							}
						}
						finally
						{
							reader.close();
							LogDebugTorvavel.log.info("FIN LECTURE FLUX DU PROCESSUS COMENGINE");
							LogDebugTorvavel.logAllProcess.info("FIN LECTURE FLUX DU PROCESSUS COMENGINE");
						}
					}
					catch (IOException ioe)
					{
						ioe.printStackTrace();
					}
				}

			}.start();

			// sortie des erreurs du comEngine
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						BufferedReader reader = new BufferedReader(new InputStreamReader(comEngineProcess.getErrorStream()));
						String line = "";
						try
						{
							while ((line = reader.readLine()) != null)
							{
								LogDebugTorvavel.logAllProcess.info("[COMENGINE ERREUR] " + line);
							}
						}
						finally
						{
							reader.close();
						}
					}
					catch (IOException ioe)
					{
						ioe.printStackTrace();
					}
				}
			}.start();

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Lance le programme telecollecteur
	 */
	public static void startTeleCollecteur()
	{
		try
		{
			String execTeleCollecteur = JAVA_HOME + "java -jar " + repertoire + File.separator + "telecollecteur.jar " + repertoire;

			LogDebugTorvavel.log.info(execTeleCollecteur);
			final Process teleCollecteurProcess = Runtime.getRuntime().exec(execTeleCollecteur);

			// Lecture du flux des messages du teleCollecteur
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						BufferedReader reader = new BufferedReader(new InputStreamReader(teleCollecteurProcess.getInputStream()));
						String line = "";
						try
						{
							while ((line = reader.readLine()) != null)
							{
								LogDebugTorvavel.logAllProcess.info("[TELECOLLECTEUR] " + line);
							}
						}
						finally
						{
							reader.close();
							LogDebugTorvavel.log.info("FIN LECTURE FLUX DU PROCESSUS TELECOLLECTEUR");
							LogDebugTorvavel.logAllProcess.info("FIN LECTURE FLUX DU PROCESSUS TELECOLLECTEUR");
						}
					}
					catch (IOException ioe)
					{
						ioe.printStackTrace();
					}
				}
			}.start();

			// Lecture du flux des erreurs du telecollecteur
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						BufferedReader reader = new BufferedReader(new InputStreamReader(teleCollecteurProcess.getErrorStream()));
						String line = "";
						try
						{
							while ((line = reader.readLine()) != null)
							{
								LogDebugTorvavel.logAllProcess.info("[TELECOLLECTEUR ERREUR] " + line);
							}
						}
						finally
						{
							reader.close();
						}
					}
					catch (IOException ioe)
					{
						ioe.printStackTrace();
					}
				}
			}.start();

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Lance le programme collecteur et lis le flux du processus collecteur
	 */
	public static synchronized void startCollecteur()
	{
		try
		{
			System.out.println("Debut lancement collecteur...");
			String exec = JAVA_HOME + "java -jar " + repertoire + File.separator + "collecteur.jar " + repertoire;

			LogDebugTorvavel.log.info(exec);
			final Process collecteurProcess = Runtime.getRuntime().exec(exec);

			// Lecture du flux des messages de collecteur
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						BufferedReader reader = new BufferedReader(new InputStreamReader(collecteurProcess.getInputStream()));
						String line = "";
						try
						{
							while ((line = reader.readLine()) != null)
							{
								LogDebugTorvavel.logAllProcess.info("[COLLECTEUR] " + line);
							}
						}
						finally
						{
							reader.close();
							LogDebugTorvavel.log.info("FIN LECTURE FLUX DU PROCESSUS COLLECTEUR");
							LogDebugTorvavel.logAllProcess.info("FIN LECTURE FLUX DU PROCESSUS COLLECTEUR");
						}
					}
					catch (IOException ioe)
					{
						ioe.printStackTrace();
					}
				}
			}.start();

			// Lecture du flux des erreurs de collecteur
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						BufferedReader reader = new BufferedReader(new InputStreamReader(collecteurProcess.getErrorStream()));
						String line = "";
						try
						{
							while ((line = reader.readLine()) != null)
							{
								LogDebugTorvavel.logAllProcess.info("[COLLECTEUR ERREUR] " + line);
							}
						}

						finally
						{
							reader.close();
						}
					}
					catch (IOException ioe)
					{
						ioe.printStackTrace();
					}
				}
			}.start();

			// The collecteur gets 1.5 s before main moves on to the other chains. Because the
			// method is synchronized, concurrent callers wait through each other's pause.
			System.out.println("Pause 1,5s ...");
			Thread.sleep(1500);
			System.out.println("Fin lancement collecteur !");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (InterruptedException ie)
		{
			ie.printStackTrace();
		}
	}

	/**
	 * Lance le programme sipservice
	 */
	public static void startSipService()
	{
		try
		{
			String execSipService = JAVA_HOME + "java -jar " + repertoire + File.separator + "sipservice.jar " + repertoire;

			LogDebugTorvavel.log.info(execSipService);
			final Process sipServiceProcess = Runtime.getRuntime().exec(execSipService);

			// Lecture du flux des messages du sipService
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						BufferedReader reader = new BufferedReader(new InputStreamReader(sipServiceProcess.getInputStream()));
						String line = "";
						try
						{
							while ((line = reader.readLine()) != null)
							{
								LogDebugTorvavel.logAllProcess.info("[SIP SERVICE] " + line);
							}
						}
						finally
						{
							reader.close();
							LogDebugTorvavel.log.info("FIN LECTURE FLUX DU PROCESSUS  SIP SERVICE");
							LogDebugTorvavel.logAllProcess.info("FIN LECTURE FLUX DU PROCESSUS SIP SERVICE");							
						}
					}
					catch (IOException ioe)
					{
						ioe.printStackTrace();
					}
				}
			}.start();

			// Lecture du flux des erreurs du sipService
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						BufferedReader reader = new BufferedReader(new InputStreamReader(sipServiceProcess.getErrorStream()));
						String line = "";
						try
						{
							while ((line = reader.readLine()) != null)
							{
								LogDebugTorvavel.logAllProcess.info("[SIP SERVICE] " + line);
							}
						}
						finally
						{
							reader.close();
						}
					}
					catch (IOException ioe)
					{
						ioe.printStackTrace();
					}
				}
			}.start();

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * Lance le programme planificateur
	 */
	public static void startPlanificateur()
	{
		try
		{
			// The planificateur is the only chain that also receives VTP_PG_HOME, as its second
			// argument.
			String execPlanificateur = JAVA_HOME + "java -jar " + repertoire + File.separator + "planificateur.jar " + repertoire + " " + VTP_PG_HOME;

			LogDebugTorvavel.log.info(execPlanificateur);
			final Process planificateurProcess = Runtime.getRuntime().exec(execPlanificateur);

			// Lecture du flux des messages du planificateure
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						BufferedReader reader = new BufferedReader(new InputStreamReader(planificateurProcess.getInputStream()));
						String line = "";
						try
						{
							while ((line = reader.readLine()) != null)
							{
								LogDebugTorvavel.logAllProcess.info("[PLANIFICATEUR] " + line);
							}
						}
						finally
						{
							reader.close();
							LogDebugTorvavel.log.info("FIN LECTURE FLUX DU PROCESSUS PLANIFICATEUR");
							LogDebugTorvavel.logAllProcess.info("FIN LECTURE FLUX DU PROCESSUS PLANIFICATEUR");
						}
					}
					catch (IOException ioe)
					{
						ioe.printStackTrace();
					}
				}
			}.start();

			// Lecture du flux des erreurs du planificateur
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						BufferedReader reader = new BufferedReader(new InputStreamReader(planificateurProcess.getErrorStream()));
						String line = "";
						try
						{
							while ((line = reader.readLine()) != null)
							{
								LogDebugTorvavel.logAllProcess.info("[PLANIFICATEUR ERREUR] " + line);
							}
						}
						finally
						{
							reader.close();
						}
					}
					catch (IOException ioe)
					{
						ioe.printStackTrace();
					}
				}
			}.start();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * copier chemin application
	 */
	private static void copierCheminAppliDansBase(String cheminapplication)
	{
		try
		{
			// Writes the unquoted application directory into row compteur=1. A failure is only
			// printed, and startup continues.
			String database = "//127.0.0.1:5499/visual_taxe_pro";

			String username = "sa1";
			String password = "<DB_PASSWORD>";

			Class.forName("org.postgresql.Driver");
			try (Connection db = DriverManager.getConnection("jdbc:postgresql:" + database, username, password);
				PreparedStatement ps = db.prepareStatement("update vtp_stats.general set cheminapplication=? where compteur=1"))
			{
				ps.setString(1, cheminapplication);
				ps.executeUpdate();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Point d'entree du manager
	 * 
	 * @param args
	 *            : repertoire, java_home, vtp_pg_home et optionnellement "stop"
	 */
	public static void main(String[] args)
	{
		// With fewer than three arguments, the received arguments are printed and the manager
		// exits with status 0.
		if (args == null || args.length < 3)
		{
			System.out.println("Il manque des param\ufffdtres");
			for (int i = 0; i < args.length; i++)
			{
				System.out.println(args[i]);
			}
			System.exit(0);
		}
		else
		{
			final String repertoire = args[0];

			// Permet d'obtenir la liste de tous les ports definis avec la liste des IDs
			conf = new Conf(repertoire+File.separator+"conf"+File.separator+"conf.properties");			

			// Lancement du log de processus
			LogDebugTorvavel.initLogProcessus(repertoire, App.class, "manager");

			// on obtient le port Manager
			String portStr = conf.getProperty("port.manager");

			if (portStr != null)
			{
				// Integer.valueOf throws NumberFormatException on a non-numeric value. The
				// single-instance probe has to run before lancerServeur, which binds this port
				// itself.
				final int port = Integer.valueOf(portStr);

				testExistanceProcessManager(port);

				// lancement serveur
				lancerServeur(port, repertoire);
			}
			else
			{
				// Without port.manager there is no single-instance check, and lancerServeur falls
				// back to 18400.
				lancerServeur(0, repertoire);
			}

			// -----------------------copier chemin application dans base--------------------
			copierCheminAppliDansBase(repertoire);

			String stopProcessus = "start";

			// Only a fourth argument equal to "stop" changes the mode. In stop mode, running
			// chains are still killed, but nothing is started and the timer is not scheduled.
			if (args.length > 3)
			{
				if (args[3].equals("stop"))
				{
					stopProcessus = args[3];
				}
			}

			VTP_PG_HOME = args[2];
			if (VTP_PG_HOME.contains(" "))
			{
				// The start commands are single strings given to Runtime.exec, which splits on
				// whitespace. A path containing a space is therefore wrapped in quotes.
				VTP_PG_HOME = "\"" + VTP_PG_HOME + "\"";
			}

			JAVA_HOME = args[1];
			// The start methods read JAVA_HOME, repertoire and VTP_PG_HOME. All three are set
			// here, before any start call.
			App.repertoire = repertoire;

			if (App.repertoire.contains(" "))
			{
				// Only the static copy is quoted. The conf path, the log, the server and the
				// database write above use the unquoted local value.
				App.repertoire = "\"" + App.repertoire + "\"";
			}

			// Creation du Proxy pour le collecteur
			String portCollecteurStr = conf.getProperty("port.collecteur");
			// A missing key falls back to a fixed port: 18100 collecteur, 18200 planificateur,
			// 18300 telecollecteur, 18500 roomservice, 18600 comengine, 18301 sipservice. Every
			// proxy targets the loopback address.
			if (portCollecteurStr == null)
			{
				portCollecteurStr = "18100";
			}

			try
			{
				collecteurProxy = new CollecteurProxy(InetAddress.getByName("127.0.0.1"), Integer.valueOf(portCollecteurStr));
			}
			catch (UnknownHostException e)
			{
				e.printStackTrace();
			}

			// Creation du Proxy pour le planificateur
			String portPlanStr = conf.getProperty("port.planificateur");
			if (portPlanStr == null)
			{
				portPlanStr = "18200";
			}
			try
			{
				planificateurProxy = new PlanificateurProxy(InetAddress.getByName("127.0.0.1"), Integer.valueOf(portPlanStr));
			}
			catch (UnknownHostException e)
			{
				e.printStackTrace();
			}
			
			// Creation du Proxy pour le telecollecteur
			String portTeleCollecteur = conf.getProperty("port.teleCollecteur");
			if (portTeleCollecteur == null)
			{
				portTeleCollecteur = "18300";
			}
			try
			{
				teleCollecteurProxy = new TeleCollecteurProxy(InetAddress.getByName("127.0.0.1"), Integer.valueOf(portTeleCollecteur));
			}
			catch (UnknownHostException e)
			{
				e.printStackTrace();
			}


			// Creation du Proxy pour le roomService
			String portRoom = conf.getProperty("port.roomservice");
			if (portRoom == null)
			{
				portRoom = "18500";
			}
			try
			{
				roomServiceProxy = new RoomServiceProxy(InetAddress.getByName("127.0.0.1"), Integer.valueOf(portRoom));
			}
			catch (UnknownHostException e)
			{
				e.printStackTrace();
			}

			// Creation du Proxy pour le comEngine
			String portComEngine = conf.getProperty("port.comengine");
			if (portComEngine == null)
			{
				portComEngine = "18600";
			}
			try
			{
				comEngineProxy = new ComEngineProxy(InetAddress.getByName("127.0.0.1"), Integer.valueOf(portComEngine));
			}
			catch (UnknownHostException e)
			{
				e.printStackTrace();
			}

			// Creation du Proxy pour le sipService
			String portSipService = conf.getProperty("port.sipservice");
			if (portSipService == null)
			{
				portSipService = "18301";
			}
			try
			{
				sipServiceProxy = new SipServiceProxy(InetAddress.getByName("127.0.0.1"), Integer.valueOf(portSipService));
			}
			catch (UnknownHostException e)
			{
				e.printStackTrace();
			}

			// A l'arret du manager (commande kill, arret du service), on arrete les chaines par leurs proxies
			Runtime.getRuntime().addShutdownHook(new StopAll());
			
			
			// This must be assigned before verifierProcessusEnRoute runs, because killProcess
			// reads OS_NAME and would fail on null.
			OS_NAME = System.getProperty("os.name");

			// On tue les processus des chaines deja en route, avec une pause de 1s apres chaque arret
			verifierProcessusEnRoute(1000);

			// Second passage, avec une pause de 2s apres chaque arret
			verifierProcessusEnRoute(2000);

			if (stopProcessus.equals("start"))
			{

				startCollecteur();

				startTeleCollecteur();

				startPlanificateur();
				
				// Lancement du service téléchambre
				startRoomService();
				
				// Lancement du comengine
				startComEngine();
				
				// Lancement du service sip
				startSipService();

				startAutonome();
			}
		}
	}

	/**
	 * On stoppe les processus
	 * 
	 * @param args
	 */
	public static void stop(String[] args)
	{
		// Arret des processus
		try
		{
			// The chains are stopped in this order. A throwable from any proxy skips the remaining
			// ones, and the manager still exits with status 0.
			collecteurProxy.kill();

			planificateurProxy.kill();

			teleCollecteurProxy.kill();

			roomServiceProxy.kill();

			comEngineProxy.kill();
			
			sipServiceProxy.kill();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}

		// Sortie de vtp_processus_manager
		System.exit(0);
	}

	/**
	 * Tue les processus des chaines (collecteur, telecollecteur, planificateur, roomservice, comengine, sipservice)
	 * deja en route.
	 * @param pause en ms entre 2 processus à tuer
	 */
	private static void verifierProcessusEnRoute(int pause)
	{
		Collection<LocalVirtualMachine> lvms = LocalVirtualMachine.getAllVirtualMachines().values();

		Iterator<LocalVirtualMachine> lvm = lvms.iterator();
		while (lvm.hasNext())
		{
			LocalVirtualMachine l = lvm.next();
			final String procName = l.displayName();

			if (procName != null)
			{
				// The prefix test is done on the lowercased display name. Because it is
				// startsWith, "collecteur.jar" does not catch "telecollecteur.jar", and the six
				// jars never overlap.
				if (procName.toLowerCase().startsWith("collecteur.jar") || procName.toLowerCase().startsWith("telecollecteur.jar")
						|| procName.toLowerCase().startsWith("planificateur.jar") || procName.toLowerCase().startsWith("roomservice.jar") || procName.toLowerCase().startsWith("comengine.jar")
						|| procName.toLowerCase().startsWith("sipservice.jar"))
				{
					// For a local JVM the vmid is its OS process id, which killProcess passes to
					// taskkill or kill. OS_NAME must already be set at this point.
					killProcess(String.valueOf(l.vmid()));
					// attente pour liberer des ressources qui vont pouvoir fermer leurs thread
					try
					{
						Thread.sleep(pause);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}

			}
		}
	}

	
	public static boolean isChambreOptionActivee()
	{
		// The field is reset to false on every call, and a database error leaves it false. In that
		// case roomservice and comengine are not launched. Each call opens a new connection.
		chambreOptionActivee = false;
		
		ResultSet rs = null;
		PreparedStatement ps = null;

		try
		{
			String database = "jdbc:postgresql://127.0.0.1:5499/visual_taxe_pro";

			String username = "sa1";
			String password = "<DB_PASSWORD>";

			Class.forName("org.postgresql.Driver");
			Connection db = DriverManager.getConnection(database, username, password);

			DatabaseMetaData dbmd = db.getMetaData();

			System.out.println("Connection to " + dbmd.getDatabaseProductName() + " " + dbmd.getDatabaseProductVersion() + " successful.\n");

			try
			{
				ps = db.prepareStatement("select hotel from vtp_stats.general where compteur=1");
				try
				{
					rs = ps.executeQuery();
					if (rs.next())
					{
						String hotel = rs.getString("hotel");
						// The option is on only when row compteur=1 exists and its hotel column is
						// non-null and non-empty.
						if(hotel!=null&&!hotel.isEmpty())
						{
							chambreOptionActivee = true;
						}
					}

				}
				finally
				{
					if (rs != null)
						rs.close();
				}
			}
			finally
			{
				if (ps != null)
				{
					ps.close();
				}
				db.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		
		return chambreOptionActivee;
	}

	/**
	 * On demarre le timer de verification si les processus sont en marche toutes les 5 minutes.
	 */
	public static void startAutonome()
	{
		// The first check runs after 300000 ms (5 min), then every 300000 ms. Calling this twice
		// without stopAutonome schedules two tasks on the same timer.
		autonome.schedule(new ProcessusRestarter(), DELAI_AVANT_LANCEMENT, FREQUENCE_VERIF_PROCESS);
		isAutonome = true;
	}

	/**
	 * On arrete le timer servant à inspecter l'existence des processus planificateur et collecteur
	 */
	public static void stopAutonome()
	{
		// A cancelled Timer cannot be scheduled again. A fresh one is created so that a later
		// startAutonome still works.
		autonome.cancel();
		autonome.purge();
		autonome = new Timer();
		isAutonome = false;
		
		// on verifie les socket
		collecteurProxy.fermerSocket(collecteurProxy.getSocketStatus());
		planificateurProxy.closeSocket(planificateurProxy.getSocketStatus());
		teleCollecteurProxy.closeSocket(teleCollecteurProxy.getSocketStatus());
		roomServiceProxy.closeSocket(roomServiceProxy.getSocketStatus());		
		comEngineProxy.closeSocket(comEngineProxy.getSocketStatus());
		sipServiceProxy.closeSocket(sipServiceProxy.getSocketStatus());
	}

	/**
	 * Permet d'indiquer si l'autonomie est effectivement en route
	 * @return
	 */
	public static boolean isAutonome()
	{
		return isAutonome;
	}

	/**
	 * Pour verifier que l'on a qu'une instance du manager à la fois
	 * On utilise une simple socket TCP et on verifie qu'il y a pas une socket qui a deja un port. 
	 * @param port
	 */
	public static void testExistanceProcessManager(int port)
	{
		ServerSocket s = null;
		try
		{
			// Binding succeeds only if no other process holds the port. The socket is closed
			// immediately so that lancerServeur can bind the same port. Any failure, including a
			// port that is busy or refused, ends the manager with exit status 0.
			s = new ServerSocket(port);
			LogDebugTorvavel.log.info("Instance du programme unique");
			s.close();
		}
		catch (Exception e)
		{
			LogDebugTorvavel.log.info("Il y a deja une instance du manager active");
			System.exit(0);
		}
	}

	/**
	 * Lancer le serveur qui écoute les appels des clients du manager.
	 * 
	 * @param port
	 *            : port ecoute
	 * @param repApp
	 *            : repertoire de l'application
	 */
	public static void lancerServeur(int port, String repApp)
	{
		if (port != 0)
		{
			serveur = new Serveur(port);
		}
		else
		{
			// 0 means port.manager was missing, and 18400 is then the listening port.
			serveur = new Serveur(18400);
		}

		serveur.addListener(new ManagerNewClientListener());
		serveur.lancerServeur("manager", repApp);

	}

	/**
	 * 
	 * @param jarName
	 *            : le nom de jar à rechercher
	 * @return Boolean , true si le processus est present, false sinon
	 */
	public static Boolean isPresent(String jarName, Collection<LocalVirtualMachine> lvms)
	{
		Integer count = 0;

		// Debut
		LogDebugTorvavel.log.info("-----On cherche :" + jarName + " parmi les processus");

		try
		{
			Iterator<LocalVirtualMachine> lvm = lvms.iterator();
			while (lvm.hasNext())
			{
				LocalVirtualMachine l = lvm.next();

				String procName = l.displayName();

				StringBuilder sbInfo = new StringBuilder();
				sbInfo.append("------------DEBUT INFO SUR PROCESSUS------------ :").append("\r\n").append("DiplayName:").append(procName).append("\r\n").append("VMID:").append(l.vmid()).append("\r\n")
						.append("------------FIN INFO SUR PROCESSUS------------ :");
				LogDebugTorvavel.log.info(sbInfo.toString());

				// processPID keys are lowercased jar names, so lookups are case-insensitive.
				Integer pidJarname = processPID.get(jarName.toLowerCase());

				String pidTest = "----";

				if (pidJarname != null)
				{
					pidTest = String.valueOf(pidJarname);
				}

				// A process counts as a match either by display-name prefix or when its display
				// name equals the pid last recorded for this jar. With no recorded pid, "----"
				// stands in, so only the prefix test applies. Each match overwrites processPID, so
				// it ends up holding the vmid of the last match seen.
				if (procName.toLowerCase().startsWith(jarName.toLowerCase()) || procName.equals(pidTest))
				{
					count++;
					processPID.put(jarName.toLowerCase(), l.vmid());
				}
			}

			LogDebugTorvavel.log.info("Fin de la recherche de " + jarName + ", resultat :" + (count >= 1));

		}
		catch (Exception e)
		{
			LogDebugTorvavel.log.info("-----Echec de la recherche de :" + jarName);
			LogDebugTorvavel.log.log(Level.SEVERE, e.getMessage(), e);
			count = 0;
		}

		// Any exception in the loop resets count to 0, so this reports false. That includes a null
		// display name, which makes startsWith throw.
		if (count >= 1)
			return true;
		else
			return false;
	}

	/**
	 * 
	 * @param jarName
	 *            : le nom de jar à rechercher
	 * @return Boolean , true si le processus est present plusieurs fois, false sinon
	 */
	public static Boolean isMultiProcess(String jarName, Collection<LocalVirtualMachine> lvms)
	{
		Integer count = 0;

		// Debut
		LogDebugTorvavel.log.info("-----On cherche si plusieurs fois :" + jarName + " parmi les processus");

		try
		{
			Iterator<LocalVirtualMachine> lvm = lvms.iterator();
			while (lvm.hasNext())
			{
				LocalVirtualMachine l = lvm.next();

				String procName = l.displayName();

				StringBuilder sbInfo = new StringBuilder();
				sbInfo.append("------------DEBUT INFO SUR PROCESSUS------------ :").append("\r\n").append("DiplayName:").append(procName).append("\r\n").append("VMID:").append(l.vmid()).append("\r\n")
						.append("------------FIN INFO SUR PROCESSUS------------ :");
				LogDebugTorvavel.log.info(sbInfo.toString());

				Integer pidJarname = processPID.get(jarName.toLowerCase());

				String pidTest = "----";

				if (pidJarname != null)
				{
					pidTest = String.valueOf(pidJarname);
				}

				if (procName.toLowerCase().startsWith(jarName.toLowerCase()) || procName.equals(pidTest))
				{
					count++;
					processPID.put(jarName.toLowerCase(), l.vmid());
				}
			}

			LogDebugTorvavel.log.info("Fin de la recherche de " + jarName + ", resultat :" + (count >= 1));

		}
		catch (Exception e)
		{
			LogDebugTorvavel.log.info("-----Echec de la recherche de :" + jarName);
			LogDebugTorvavel.log.log(Level.SEVERE, e.getMessage(), e);
			count = 0;
		}

		// Same scan as isPresent, updating processPID the same way, but true only for two or more
		// matches.
		if (count > 1)
			return true;
		else
			return false;
	}
	
	/**
	 * Tue tous les processus collecteur
	 * @param pause en ms apres chaque processus tue
	 */
	public static void killMultiProcessCollecteur(int pause)
	{
		Collection<LocalVirtualMachine> lvms = LocalVirtualMachine.getAllVirtualMachines().values();

		Iterator<LocalVirtualMachine> lvm = lvms.iterator();
		while (lvm.hasNext())
		{
			LocalVirtualMachine l = lvm.next();
			final String procName = l.displayName();

			if (procName != null)
			{
				if (procName.toLowerCase().startsWith("collecteur.jar"))
				{
					killProcess(String.valueOf(l.vmid()));
					// attente pour liberer des ressources qui vont pouvoir fermer leurs thread
					try
					{
						Thread.sleep(pause);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Meme principe que pour {@link #killMultiProcessCollecteur(int)}
	 * @param pause
	 * @param name Nom partiel du processus (equivalent de startsWith)
	 */
	public static void killAllProcessByName(int pause, String name)
	{
		Collection<LocalVirtualMachine> lvms = LocalVirtualMachine.getAllVirtualMachines().values();

		Iterator<LocalVirtualMachine> lvm = lvms.iterator();
		while (lvm.hasNext())
		{
			LocalVirtualMachine l = lvm.next();
			final String procName = l.displayName();

			if (procName != null)
			{
				// The display name is lowercased before the comparison, so name must be given in
				// lowercase to match.
				if (procName.toLowerCase().startsWith(name))
				{
					killProcess(String.valueOf(l.vmid()));
					// attente pour liberer des ressources qui vont pouvoir fermer leurs thread
					try
					{
						Thread.sleep(pause);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Permet de tuer un processus directement par son PID
	 * 
	 * @param pid
	 *            : le PID à passer en exec
	 */
	public static void killProcess(String pid)
	{
		String exec = "";
		if (OS_NAME.toLowerCase().contains("windows"))
		{
			// Both branches force the kill, so the target gets no chance to run its own shutdown
			// hooks. The command is not waited on, which is why callers sleep after each kill.
			exec = "taskkill /PID " + pid + " /F";
		}
		else
		{
			exec = "kill -9 " + pid;
		}

		try
		{
			LogDebugTorvavel.log.log(Level.INFO, "KILL D'UN PROCESSUS :" + exec);
			System.out.println(exec);
			Process kill = Runtime.getRuntime().exec(exec);
			// Nothing reads the kill command's streams, so they are closed at once to release the
			// pipes.
			kill.getOutputStream().close();
			kill.getInputStream().close();
			kill.getErrorStream().close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			LogDebugTorvavel.log.log(Level.SEVERE, e.getMessage(), e);
		}
	}

}
