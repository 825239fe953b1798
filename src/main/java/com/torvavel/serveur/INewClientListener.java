package com.torvavel.serveur;

/**
 * Ecouteur des connexions et deconnexions des clients du serveur
 */
public interface INewClientListener
{
	void newClientConnection(Client c);

	void delClientConnection(Client c);
}
