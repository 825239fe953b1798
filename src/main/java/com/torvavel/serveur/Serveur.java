package com.torvavel.serveur;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serveur TCP : chaque connexion acceptee devient un Client, annonce aux ecouteurs avant la
 * lecture de son premier message.
 */
public class Serveur
{
	private int port;

	private List<INewClientListener> listeners = new CopyOnWriteArrayList<INewClientListener>();

	public Serveur(int port)
	{
		this.port = port;
	}

	public void addListener(INewClientListener l)
	{
		listeners.add(l);
	}

	/**
	 * Ouvre le port puis accepte les connexions dans un thread (non daemon) et rend la main.
	 * 
	 * @param nom
	 *            : nom du programme servi
	 * @param repApp
	 *            : repertoire de l'application
	 */
	public void lancerServeur(final String nom, String repApp)
	{
		final ServerSocket serverSocket;
		try
		{
			serverSocket = new ServerSocket(port);
		}
		catch (IOException e)
		{
			System.err.println("Le serveur " + nom + " ne peut pas ecouter sur le port " + port + " : " + e.getMessage());
			return;
		}
		System.out.println("Serveur " + nom + " (" + repApp + ") en ecoute sur le port " + port);

		Thread accepteur = new Thread("serveur " + nom)
		{
			@Override
			public void run()
			{
				while (true)
				{
					try
					{
						final Client client = new Client(serverSocket.accept());
						for (INewClientListener l : listeners)
						{
							l.newClientConnection(client);
						}
						new Thread("client " + nom)
						{
							@Override
							public void run()
							{
								client.lireMessages();
								for (INewClientListener l : listeners)
								{
									l.delClientConnection(client);
								}
							}
						}.start();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		};
		accepteur.setDaemon(false);
		accepteur.start();
	}
}
