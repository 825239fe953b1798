/*
 * Remote control for the tele-collector service over TCP. Each of start, stop and kill opens a
 * fresh Socket to the stored address and port, writes one word ending in "\r", flushes and closes
 * without reading a reply. getStatus instead uses the socketStatus inherited from ProxySocket,
 * sends "Status\r", reads one line and maps it onto the ETAT_ codes. A failed start asks App to
 * launch the tele-collector, and kill also closes the three inherited sockets.
 */
package com.torvavel.manager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

public class TeleCollecteurProxy extends ProxySocket{

	/**
	 * Values returned by getStatus; any unrecognized reply or failure maps to ETAT_ARRETE (0).
	 */
	public static int ETAT_ARRETE = 0;
	public static int ETAT_STOP = 1;
	public static int ETAT_START = 2;
	public static int ETAT_STOP_EN_COURS = 3;
	public static int ETAT_ERREUR = 4;

	private InetAddress adresse;
	private int port;
	private String nom = "ID_LAB_TELECOLLECTEUR";

	public TeleCollecteurProxy(InetAddress adr, int port){
		this.adresse = adr;
		this.port = port;
	}

	/**
	 * True only means the connection and write succeeded, since no answer is read.
	 */
	public boolean start(){
		try {
			LogDebugTorvavel.printlnOut(TeleCollecteurProxy.class," start()");
			Socket s = new Socket(adresse, port);
			PrintWriter p = new PrintWriter(s.getOutputStream());
			p.write("start\r");
			p.flush();

			s.close();
			return true;
		} catch (IOException e) {
			LogDebugTorvavel.printlnOutErr(TeleCollecteurProxy.class," e START au t\ufffdl\ufffd-collecteur a echou\ufffd envoie d'un start au manager",e);
			// On failure the manager is asked to start the process itself, yet false is still
			// returned.
			App.startTeleCollecteur();
			return false;
		}
	}

	public boolean stop(){
		try {
			LogDebugTorvavel.printlnOut(TeleCollecteurProxy.class," stop()");
			Socket s = new Socket(adresse, port);
			PrintWriter p = new PrintWriter(s.getOutputStream());
			p.write("stop\r");
			p.flush();

			s.close();
			return true;
		} catch (IOException e) {
			LogDebugTorvavel.printlnOutErr(TeleCollecteurProxy.class," echec stop()",e);
			return false;
		}    
	}

	public boolean kill(){
		try {
			LogDebugTorvavel.printlnOut(TeleCollecteurProxy.class," kill()");
			Socket s = new Socket(adresse, port);
			PrintWriter p = new PrintWriter(s.getOutputStream());
			p.write("kill\r");
			p.flush();

			s.close();
			// The inherited sockets are closed only when the kill command was sent without an
			// IOException.
			closeSocket(socketStatus);
			closeSocket(socketInfo1);
			closeSocket(socketInfo2);

			return true;
		} catch (IOException e) {
			LogDebugTorvavel.printlnOutErr(TeleCollecteurProxy.class," Probleme lors de l'envoie de la requete kill()",e);
			return false;
		}
	}

	public int getStatus() {
		try {
			
			LogDebugTorvavel.printlnOut(TeleCollecteurProxy.class," getStatus()");

			openSocketStatus(adresse, port, 5000);

			PrintWriter p = new PrintWriter(socketStatus.getOutputStream());
			p.write("Status\r");
			p.flush();

			BufferedReader reader = new BufferedReader(new InputStreamReader(socketStatus.getInputStream()));
			String reponse = reader.readLine();
			LogDebugTorvavel.printlnOut("[REPONSE TELE COLLECTEUR] getStatus()="+reponse);

			// Comparison ignores case, so a reply of "STOPENCOURS" gives ETAT_STOP_EN_COURS (3).
			if ("start".equalsIgnoreCase(reponse)) {
				return ETAT_START;
			} else if ("stopEnCours".equalsIgnoreCase(reponse)) {
				return ETAT_STOP_EN_COURS;
			} else if ("stop".equalsIgnoreCase(reponse)) {
				return ETAT_STOP;
			} else {
				// socketStatus stays open only after a recognized reply; a null line at end of
				// stream also lands here.
				closeSocket(socketStatus);
				return ETAT_ARRETE;
			}
		} catch (IOException e) {
			closeSocket(socketStatus);
			LogDebugTorvavel.printlnOutErr(TeleCollecteurProxy.class," La communication avec le serveur t\ufffdl\ufffd-collecteur a echou\ufffd getStatus()",e);
			return ETAT_ARRETE;
		} catch (Throwable t) {
			closeSocket(socketStatus);
			LogDebugTorvavel.printlnOutErr(TeleCollecteurProxy.class," Probleme lors de l'envoie de la requete getStatus()",t);
			return ETAT_ARRETE;
		}
	}
}
