package com.torvavel.serveur;

/**
 * Ecouteur des messages recus d'un client
 */
public interface IMessageListener
{
	void receivingMessage(MessageEvent m);
}
