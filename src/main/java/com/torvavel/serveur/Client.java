package com.torvavel.serveur;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Une connexion cliente : chaque ligne recue (terminee par \r, \n ou \r\n) est un message
 * transmis a tous les ecouteurs.
 */
public class Client
{
	private Socket socket;

	private OutputStream out;

	private List<IMessageListener> listeners = new CopyOnWriteArrayList<IMessageListener>();

	public Client(Socket socket) throws IOException
	{
		this.socket = socket;
		this.out = socket.getOutputStream();
	}

	public void addListener(IMessageListener l)
	{
		listeners.add(l);
	}

	/**
	 * @return le flux de sortie de la connexion, sur lequel les ecouteurs repondent
	 */
	public OutputStream getOut()
	{
		return out;
	}

	/**
	 * Lit les messages jusqu'a la fermeture de la connexion
	 */
	void lireMessages()
	{
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			String ligne;
			while ((ligne = reader.readLine()) != null)
			{
				MessageEvent m = new MessageEvent(this, ligne);
				for (IMessageListener l : listeners)
				{
					// l'erreur d'un ecouteur ne coupe pas la connexion
					try
					{
						l.receivingMessage(m);
					}
					catch (RuntimeException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		catch (IOException e)
		{
			System.out.println("Connexion cliente interrompue : " + e.getMessage());
		}
		finally
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
