/*
 * Controls a SIP service with the same carriage-return-terminated text commands as the room
 * service proxy. Start, stop and kill use a one-shot connection each. getStatus and getInfoService
 * keep the inherited status and first info connections open between calls. Status replies map to
 * the ETAT_ codes, and info replies are returned as the raw line. Failures are logged or printed
 * and become a false, ETAT_ARRETE or null result, and the connection involved is closed so the
 * next call reconnects.
 */
package com.torvavel.manager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

public class SipServiceProxy extends ProxySocket{

	private Integer delaisKill = 30;

	public static int ETAT_ARRETE = 0;
	public static int ETAT_STOP = 1;
	public static int ETAT_START = 2;
	public static int ETAT_STOP_EN_COURS = 3;
	public static int ETAT_ERREUR = 4;


	private InetAddress adresse;
	private int port;
	private String nom = "ID_LAB_SIPSERVICE";
	/**
	 * Stays 0 when the two-argument constructor is used.
	 */
	private int portManager;


	public SipServiceProxy(InetAddress adr, int port, int portManager){
		this.adresse = adr;
		this.port = port;
		this.portManager =portManager;
	}
	
	public SipServiceProxy(InetAddress adr, int port){
		this.adresse = adr;
		this.port = port;
	}

	public boolean start(){
		try {
			Socket s = new Socket(adresse, port);
			PrintWriter p = new PrintWriter(s.getOutputStream());
			p.write("start\r");
			p.flush();

			s.close();

			return true;
		} catch (IOException e) {
			LogDebugTorvavel.printlnOutErr(SipServiceProxy.class," Le START au sip service a echou\ufffd envoie d'un start au manager",e);
			// If the service cannot be reached, App.startSipService is asked to start it, while
			// this call still reports false.
			App.startSipService();
			return false;
		}
	}

	public boolean stop(){
		try {
			Socket s = new Socket(adresse, port);
			PrintWriter p = new PrintWriter(s.getOutputStream());
			p.write("stop\r");
			p.flush();

			s.close();
			return true;
		} catch (IOException e) {
			LogDebugTorvavel.printlnOutErr(SipServiceProxy.class," echec stop()",e);
			return false;
		}    
	}

	public boolean kill(){
		try {
			Socket s = new Socket(adresse, port);
			PrintWriter p = new PrintWriter(s.getOutputStream());
			p.write("kill\r");
			p.flush();

			s.close();
			// Closing the kept status and info connections makes the next getStatus or
			// getInfoService open new ones.
			closeSocket(socketStatus);
			closeSocket(socketInfo1);
			closeSocket(socketInfo2);

			return true;
		} catch (IOException e) {
			LogDebugTorvavel.printlnOutErr(SipServiceProxy.class," Probleme lors de l'envoie de la requete kill()",e);
			return false;
		}
	}

	public int getStatus() {
		try {
			// Opens the status socket only if it is null or closed, with a 5000 ms read timeout.
			openSocketStatus(adresse, port, 5000);

			PrintWriter p = new PrintWriter(socketStatus.getOutputStream());
			p.write("status\r");
			p.flush();

			BufferedReader reader = new BufferedReader(new InputStreamReader(socketStatus.getInputStream()));
			String reponse = reader.readLine();

			// Matching ignores case, and the checks run in this order; a null or unrecognised
			// reply closes the status socket so the next call reconnects.
			if ("start".equalsIgnoreCase(reponse)) {
				return ETAT_START;
			} else if ("stopEnCours".equalsIgnoreCase(reponse)) {
				return ETAT_STOP_EN_COURS;
			} else if ("stop".equalsIgnoreCase(reponse)) {
				return ETAT_STOP;
			} else {
				closeSocket(socketStatus);
				return ETAT_ARRETE;
			}
		} catch (IOException e) {
			closeSocket(socketStatus);
			LogDebugTorvavel.printlnOutErr(SipServiceProxy.class," La communication avec le serveur sip service a echou\ufffd getStatus()",e);
			return ETAT_ARRETE;
		} catch (Throwable t) {
			closeSocket(socketStatus);
			LogDebugTorvavel.printlnOutErr(SipServiceProxy.class," Probleme lors de l'envoie de la requete getStatus()",t);
			return ETAT_ARRETE;
		}
	}

	
	public String getInfoService(){
			try {
				// Uses its own connection, separate from the status one, so status and info
				// requests do not share a socket.
				openSocketInfo1(adresse, port, 5000);
				
				PrintWriter p = new PrintWriter(socketInfo1.getOutputStream());
				p.write("infoservice\r");
				p.flush();
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(socketInfo1.getInputStream()));
				String reponse = reader.readLine();
				// A null line means the service closed the stream, so the socket is closed to
				// force a reconnect; null is still returned.
				if(reponse==null)
					closeSocket(socketInfo1);
				return reponse;
			} catch (IOException e) {
				closeSocket(socketInfo1);
				e.printStackTrace();
			}catch (Throwable t) {
				closeSocket(socketInfo1);
				t.printStackTrace();
			}
			
			// Reached only after an exception, so a caller sees null both for a failure and for a
			// closed stream.
			return null;
	}
	
	
	
	
	
	public void setDelaisKill(Integer delaisKill) {
		this.delaisKill = delaisKill;
	}

	public Integer getDelaisKill() {
		return delaisKill;
	}

}
