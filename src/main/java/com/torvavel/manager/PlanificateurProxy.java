package com.torvavel.manager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Cette classe permet de controller le superviseur par socket
 * Ce serveur a une particularité , il revoie sont status si ce dernier n'est pas rapide vous obtiendrez ETAT_ARRETE pour indiquant une erreur
 */
public class PlanificateurProxy extends ProxySocket {
	
	/**
	 * Value 3 is not used, so the shared codes keep the same numbers as in ComEngineProxy. There
	 * is no "stop in progress" state for this server.
	 */
	public static int ETAT_ARRETE = 0;
	public static int ETAT_STOP = 1;
	public static int ETAT_START = 2;
	public static int ETAT_ERREUR = 4;

	private InetAddress adresse;
	private int port;
	private String nom = "ID_LAB_SUPERVISEUR";

	public PlanificateurProxy(InetAddress adr, int port){
		this.adresse = adr;
		this.port = port;
	}
	
	
	
	/**
	 * Interroge le serveur pour connaitre l'état du planificateur (arreté,start,stop,erreur)
	 * @return status
	 */
	public int getStatus(){
		String reponse;
		BufferedReader br;
		PrintWriter p;
		
		try {
			LogDebugTorvavel.printlnOut(PlanificateurProxy.class," getStatus()");
			this.openSocketStatus(this.adresse, this.port,5000);
			p = new PrintWriter(socketStatus.getOutputStream());
			// The command here is "Status" with a capital S. Replies are matched ignoring case,
			// and a null or unknown reply gives ETAT_ARRETE.
			p.write("Status\r");
			p.flush();
			br= new BufferedReader(new InputStreamReader(socketStatus.getInputStream()));
			reponse = br.readLine();
			LogDebugTorvavel.printlnOut("[PLANIFICATEUR] getStatus()="+reponse);
			if("start".equalsIgnoreCase(reponse))
				return PlanificateurProxy.ETAT_START;
			else if("stop".equalsIgnoreCase(reponse))
				return PlanificateurProxy.ETAT_STOP;
			else if("erreur".equalsIgnoreCase(reponse))
				return PlanificateurProxy.ETAT_ERREUR;
			
			this.closeSocket(socketStatus);
			return PlanificateurProxy.ETAT_ARRETE;
		} catch (IOException e) {
			this.closeSocket(socketStatus);
			LogDebugTorvavel.printlnOutErr(PlanificateurProxy.class," La communication avec le serveur planificateur a echou\ufffd",e);
			
		}
		catch (Throwable t) {
			this.closeSocket(socketStatus);
			LogDebugTorvavel.printlnOutErr(PlanificateurProxy.class," echec getStatus()",t);
		}
		return PlanificateurProxy.ETAT_ARRETE;
	}
	
	/**
	 * Permet de demarer le superviseur
	 * retour false en cas d'erreur
	 */
	public boolean start()
	{
		PrintWriter p;
		Socket s;
		
		try{
			LogDebugTorvavel.printlnOut(PlanificateurProxy.class," start()");
			s = new Socket(adresse,port);
			p = new PrintWriter(s.getOutputStream());
			p.write("start\r");
			System.out.println("Envoie d'un START au planificateur");
			p.flush();
			s.close();
		}
		catch(IOException e)
		{
			LogDebugTorvavel.printlnOutErr(PlanificateurProxy.class," Le START au planificateurr a echou\ufffd envoie d'un start a partir du manager",e);
			App.startPlanificateur();
			return false;
		}
		return true;
	}

	/**
	 * Permet de tuer le planificateur
	 * @return false en cas d'erreur
	 */
	public boolean kill()
	{
		PrintWriter p;
		Socket s;
		
		try{
			LogDebugTorvavel.printlnOut(PlanificateurProxy.class," kill()");
			s = new Socket(adresse,port);
			p = new PrintWriter(s.getOutputStream());
			p.write("kill\r");
			p.flush();
			s.close();
			// The inherited status and info sockets are closed after the kill command has been
			// sent.
			this.closeSocket(socketStatus);
			this.closeSocket(socketInfo1);
			this.closeSocket(socketInfo2);
		}		   
		catch(IOException e)
		{
			LogDebugTorvavel.printlnOutErr(PlanificateurProxy.class," echec kill()",e);
			return false;
		}
		
		return true;
	}
	
	

}
