package com.torvavel.serveur;

/**
 * Un message (une ligne) recu d'un client
 */
public class MessageEvent
{
	private Client source;

	private String message;

	public MessageEvent(Client source, String message)
	{
		this.source = source;
		this.message = message;
	}

	public String getMessage()
	{
		return message;
	}

	/**
	 * @return le client qui a envoye le message, pour lui repondre
	 */
	public Client getSource()
	{
		return source;
	}
}
