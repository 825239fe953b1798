/*
 * Controls the collecteur server over TCP by writing one-word commands ending in a carriage
 * return. getStatus keeps one socket in socketStatus across calls, sends "Status" and maps the
 * reply line to an ETAT_ constant. start, stop and kill each open a fresh socket, write their
 * command and close it without reading a reply. A failed start also asks App to launch the
 * collecteur, and a successful kill also closes the kept sockets.
 */
package com.torvavel.manager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Cette classe permet de controlé le collecteur par socket
 */
public class CollecteurProxy 
{
	/**
	 * Codes returned by getStatus: 0 when the server is unreachable or its reply is not
	 * recognised, 1 for a "stop" reply, 2 for a "start" reply.
	 */
	public static int ETAT_ARRETE = 0;
	public static int ETAT_STOP = 1;
	public static int ETAT_START = 2;
	
	private InetAddress adresse;
	private int port;
	/**
	 * Shared by successive getStatus calls and replaced only when null or closed.
	 */
	private Socket socketStatus = null;
	
	/**
	 * @return the socketStatus
	 */
	public Socket getSocketStatus() {
		return socketStatus;
	}

	/**
	 * @param socketStatus the socketStatus to set
	 */
	public void setSocketStatus(Socket socketStatus) {
		this.socketStatus = socketStatus;
	}

	private Socket socketInfo1 = null;
	private Socket socketInfo2 = null;
	private String nom = "ID_LAB_COLLECTEUR";

	public CollecteurProxy(InetAddress adr, int port)
	{
		this.adresse = adr;
		this.port = port;
	}
	
	/**
	 * Interroge le serveur pour connaitre l'état du collecteur (arreté,start,stop)
	 *  1) si le serveur ne répond pas le status= etat_arreter 
	 *  2) si on obtient start le status= etat_start
	 *  3) si on obtient stop le status = etat_stop
	 * @return status
	 */
	public int getStatus()
	{
		BufferedReader br;
		PrintWriter p;
		
		try 
		{
			LogDebugTorvavel.printlnOut("[COLLECTEUR] getStatus()");
			// Reuse the previous connection while it is open; otherwise connect and set a 5000 ms
			// read timeout, so readLine throws an IOException instead of blocking when the server
			// stays silent.
			if(socketStatus==null || socketStatus.isClosed()){
				socketStatus = new Socket(adresse,port);
				socketStatus.setSoTimeout(5000);
				LogDebugTorvavel.printlnOut("Nouvelle socket status adresse="+
				adresse.getHostAddress()+" port serveur="+port);
			}
			p = new PrintWriter(socketStatus.getOutputStream());
			p.write("Status\r");
			p.flush();
			br= new BufferedReader(new InputStreamReader(socketStatus.getInputStream()));
			// readLine gives null at end of stream; null matches neither comparison, so a
			// connection closed by the server ends in ETAT_ARRETE.
			String reponse = br.readLine();
			LogDebugTorvavel.printlnOut("[COLLECTEUR] getStatus()="+reponse);
			if("start".equalsIgnoreCase(reponse))
				return CollecteurProxy.ETAT_START;
			else if("stop".equalsIgnoreCase(reponse))
				return CollecteurProxy.ETAT_STOP;
			// An unrecognised reply closes the kept socket, so the next call's isClosed check
			// makes it reconnect.
			fermerSocket(socketStatus);
			return CollecteurProxy.ETAT_ARRETE;
		}
		catch(IOException e)
		{
			fermerSocket(socketStatus);
			LogDebugTorvavel.printlnOutErr(CollecteurProxy.class, "La communication avec le serveur collecteur a echou\ufffd getStatus()", e);
			return CollecteurProxy.ETAT_ARRETE;
		} catch (Throwable t) {
			fermerSocket(socketStatus);
			LogDebugTorvavel.printlnOutErr(CollecteurProxy.class," echec getStatus()",t);
			return CollecteurProxy.ETAT_ARRETE;
		}
	}
	
	/**
	 * Closes the given socket when it is not null; an IOException from close is printed and
	 * swallowed.
	 */
	public void fermerSocket(Socket s){
		if(s!=null){
			try {
				s.close();
				s=null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Permet de demarer le collecteur
	 * retour false en cas d'erreur
	 */
	public boolean start()
	{
		PrintWriter p;
		Socket s;
		
		try{
			LogDebugTorvavel.printlnOut(CollecteurProxy.class, " start()");
			// No reply is read, so true only means the command was written and the socket closed
			// without an IOException.
			s = new Socket(adresse,port);
			p = new PrintWriter(s.getOutputStream());
			p.write("start\r");
			p.flush();
			s.close();
		}
		catch(IOException e)
		{
			LogDebugTorvavel.printlnOutErr(CollecteurProxy.class," Le start au collecteur a echou\ufffd envoie d'un start a partir du manager",e);
			// When the server cannot be reached, App is asked to launch the collecteur process,
			// and false is still returned.
			App.startCollecteur();
			return false;
		}
		return true;
	}
	
	/**
	 * Permet de stopper le collecteur
	 * @return false en cas d'erreur
	 */
	public boolean stop()
	{
		PrintWriter p;
		Socket s;
		
		try{
			LogDebugTorvavel.printlnOut(CollecteurProxy.class," stop()");
			s = new Socket(adresse,port);
			p = new PrintWriter(s.getOutputStream());
			p.write("stop\r");
			p.flush();
			s.close();
			
		}
		catch(IOException e)
		{
			LogDebugTorvavel.printlnOutErr(CollecteurProxy.class, " echec stop()", e);
			return false;
		}
		return true;
	}

	/**
	 * Permet de tuer le collecteur
	 * @return false en cas d'erreur
	 */
	public boolean kill()
	{
		PrintWriter p;
		Socket s;
		
		try{
			LogDebugTorvavel.printlnOut(CollecteurProxy.class," kill()");
			s = new Socket(adresse,port);
			p = new PrintWriter(s.getOutputStream());
			p.write("kill\r");
			p.flush();
			s.close();
			// The kept connections are closed after the kill is sent, so a later getStatus opens a
			// new one.
			fermerSocket(socketStatus);
			fermerSocket(socketInfo1);
			fermerSocket(socketInfo2);
		}		   
		catch(IOException e)
		{
			LogDebugTorvavel.printlnOutErr(CollecteurProxy.class, " echec kill()", e);
			return false;
		}
		return true;
	}
	
	
	public InetAddress getAdresse() {
		return adresse;
	}

	public void setAdresse(InetAddress adresse) {
		this.adresse = adresse;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
