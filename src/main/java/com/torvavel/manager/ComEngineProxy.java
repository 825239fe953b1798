/*
 * Controls the com engine server over TCP, using the status socket, info sockets and close helper
 * inherited from ProxySocket. start, stop and kill each open a fresh connection, write one command
 * ending in a carriage return and close it without waiting for an answer. getStatus sends "status"
 * on the inherited status socket and maps the reply line to a state code. A failed start makes App
 * launch the com engine.
 */
package com.torvavel.manager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Cette classe permet de controlé le comengine par socket
 */
public class ComEngineProxy extends ProxySocket {
	
	/**
	 * Codes: 0 for no answer or an unrecognised reply, 1 for "stop", 2 for "start", 3 for
	 * "stopEnCours".
	 */
	public static int ETAT_ARRETE = 0;
	public static int ETAT_STOP = 1;
	public static int ETAT_START = 2;
	public static int ETAT_STOP_EN_COURS = 3;
	public static int ETAT_ERREUR = 4;
	
	private InetAddress adresse;
	private int port;
	private String nom = "ID_LAB_COMENGINE";

	public ComEngineProxy(InetAddress adr, int port)
	{
		this.adresse = adr;
		this.port = port;
	}
	
	
	
	/**
	 * Permet de demarer le comengine
	 * retour false en cas d'erreur
	 */
	public boolean start()
	{
		PrintWriter p;
		Socket s;
		
		try{
			LogDebugTorvavel.printlnOut(ComEngineProxy.class," start()");
			// A refused connection lands in the catch, which hands the launch to App and returns
			// false.
			s = new Socket(adresse,port);
			p = new PrintWriter(s.getOutputStream());
			p.write("start\r");
			p.flush();
			s.close();
		}
		catch(IOException e)
		{
			LogDebugTorvavel.printlnOutErr(ComEngineProxy.class," Le START au com engine a echou\ufffd envoie d'un start au manager",e);
			App.startComEngine();
			return false;
		}
		return true;
	}
	
	/**
	 * Permet de stopper le comengine
	 * @return false en cas d'erreur
	 */
	public boolean stop()
	{
		PrintWriter p;
		Socket s;
		
		try{
			LogDebugTorvavel.printlnOut(ComEngineProxy.class," stop()");
			s = new Socket(adresse,port);
			p = new PrintWriter(s.getOutputStream());
			p.write("stop\r");
			p.flush();
			s.close();
		}
		catch(IOException e)
		{
			LogDebugTorvavel.printlnOutErr(ComEngineProxy.class, " echec stop()", e);
			
			return false;
		}
		return true;
	}

	/**
	 * Permet de tuer le comengine
	 * @return false en cas d'erreur
	 */
	public boolean kill()
	{
		PrintWriter p;
		Socket s;
		
		try{
			LogDebugTorvavel.printlnOut(ComEngineProxy.class," kill()");
			s = new Socket(adresse,port);
			p = new PrintWriter(s.getOutputStream());
			p.write("kill\r");
			p.flush();
			// Once the kill is sent, the inherited sockets are closed so none stays open to the
			// killed process.
			s.close();
			this.closeSocket(socketStatus);
			this.closeSocket(socketInfo1);
			this.closeSocket(socketInfo2);
				
		}		   
		catch(IOException e)
		{
			LogDebugTorvavel.printlnOutErr(ComEngineProxy.class, " Probleme lors de l'envoie de la requete kill()", e);
			
			return false;
		}
		return true;
	}

	/**
	 * Interroge le serveur pour connaitre l'état du comengine (arreté,start,stopEnCours,stop)
	 * @return status
	 */
	public int getStatus()
	{
		String reponse;
		BufferedReader br;
		PrintWriter p;
		
		try {
			LogDebugTorvavel.printlnOut(ComEngineProxy.class," getStatus()");
			// Prepares the inherited socketStatus for this address and port, passing 5000 as the
			// timeout value; a failure here is caught below.
			this.openSocketStatus(adresse,port,5000);
			p = new PrintWriter(socketStatus.getOutputStream());
			p.write("status\r");
			p.flush();
			br= new BufferedReader(new InputStreamReader(socketStatus.getInputStream()));
			// Each comparison is case-insensitive and matches the whole string, so "STOP" gives
			// ETAT_STOP, while "stop " with a trailing space, or null at end of stream, gives
			// ETAT_ARRETE.
			reponse = br.readLine();
			LogDebugTorvavel.printlnOut("[COM ENGINE STATUS] getStatus()="+reponse);
			if("start".equalsIgnoreCase(reponse)){
				return ETAT_START;
			}
			else if("stopEnCours".equalsIgnoreCase(reponse))
				return ETAT_STOP_EN_COURS;
			else if("stop".equalsIgnoreCase(reponse))
				return ETAT_STOP;
			
			// An unrecognised reply drops the status connection before ETAT_ARRETE is returned.
			closeSocket(socketStatus);
			return ETAT_ARRETE;
		} catch (IOException e) {
			// Both catch blocks fall through to the final return, so every caught failure also
			// yields ETAT_ARRETE.
			closeSocket(socketStatus);
			LogDebugTorvavel.printlnOutErr(ComEngineProxy.class," La communication avec le serveur com engine a echou\ufffd getStatus()",e);
			
		}
		catch (Throwable t) {
			closeSocket(socketStatus);
			LogDebugTorvavel.printlnOutErr(ComEngineProxy.class, " Probleme lors de l'envoie de la requete getStatus()", t);
		}
		return ETAT_ARRETE;
	}
}
