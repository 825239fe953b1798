/*
 * Periodic watchdog that keeps the collecteur, planificateur and telecollecteur running and, when
 * the room option is on, also the room service, com engine and sip service. Each run takes one
 * snapshot of the local Java virtual machines. For each service it then checks by jar name that
 * the process exists and asks its proxy for a status. Depending on the answer it starts the
 * service, kills and restarts it, or sends it a start command. A counter per service records these
 * attempts, is reset when the status is healthy, and blocks further action once it passes
 * NBRE_TENTATIVE_MAX.
 */
package com.torvavel.manager;

import java.util.Collection;
import java.util.TimerTask;

import sun.tools.jconsole.LocalVirtualMachine;

/**
 * Cette classe gere le timer pour verifier que l'ensemble des processus est bien démarré
 * Cette classe a pour role de redemarrer les processus
 *
 */
public class ProcessusRestarter extends TimerTask{

	/**
	 * With a limit of 3 and the test "counter > limit", a service gets four attempts: the counter
	 * goes 1, 2, 3, 4, and from the run where it reads 4 only the limit message is logged.
	 */
	private static int NBRE_TENTATIVE_MAX = 3;//nombre max de redemarages si le processus ne demarre pas
	
	/**
	 * One attempt counter per service, kept across runs of this task. Once a counter exceeds the
	 * limit it is never reset here, because the reset sits in the branch that is then skipped.
	 */
	private int collecteurTentatives = 0;
	private int planificateurTentatives = 0;
	private int telecollecteurTentatives = 0 ;
	private int roomServiceTentatives= 0 ;
	private int comEngineTentatives = 0;
	private int sipServiceTentatives = 0;
	
	
	/**
	 * The process snapshot is taken once at the start of run, so a process started by one branch
	 * is not seen until the next run.
	 */
	@Override
	public void run() {
		// grab all the java processes
		Collection<LocalVirtualMachine> lvms = LocalVirtualMachine.getAllVirtualMachines().values();
		
		
		//SUPERVISION
		if(collecteurTentatives>NBRE_TENTATIVE_MAX){
			LogDebugTorvavel.log.info("Le nombre max de tentative pour le collecteur a ete atteint");
		}else{
			// Only the collecteur is first checked for several running copies; if there are
			// several, they go to killMultiProcessCollecteur before one fresh start.
			if(App.isMultiProcess("collecteur.jar",lvms)){//plusieurs processus trouver pour un seul serveurs
				LogDebugTorvavel.log.info("Plusieurs processus trouv\ufffds, le manager va tenter de tuer les processus puis de redemarrer le collecteur");
				
				collecteurTentatives++;
				App.killMultiProcessCollecteur(1000);//on le delai 1 sec
				App.startCollecteur();
				
			}else{
				// No process matches the jar name, so one is started.
				if(!App.isPresent("collecteur.jar",lvms)){//verification en fonction du nom du processus
					LogDebugTorvavel.log.info("Le processus Collecteur n'a pas \ufffdt\ufffd trouv\ufffd, le manager tente de le redemarrer");
					
					collecteurTentatives++;
					
					App.startCollecteur();
					
				}else{//verifier en fonction du port
					// The process exists, so the server itself is asked; ETAT_ARRETE means no
					// answer or an unrecognised one, and the process is then killed and
					// relaunched.
					int status = App.collecteurProxy.getStatus();
					if( status == CollecteurProxy.ETAT_ARRETE){
						LogDebugTorvavel.log.info("Le processus collecteur a ete trouver mais le serveur n'est pas actif (etat incoherent) le systeme va tenter de tuer le processus puis de le redemarrer");
						
						collecteurTentatives++;
						App.killMultiProcessCollecteur(1000);//on le delai 1 sec
						App.startCollecteur();
					}else if(status ==CollecteurProxy.ETAT_STOP){
						// A paused server is only sent a start command, but this still counts as
						// an attempt: a server that stays paused stops being handled from the
						// fifth run on.
						LogDebugTorvavel.log.info("Le collecreur est en pause, le systeme va activer le collecteur!");
						collecteurTentatives++;
						App.collecteurProxy.start();
					}else
						collecteurTentatives = 0;
					//si tout c'est bien passé on remet a zero le nombre de tentative de redémarage de processus
				}
			}
		}	
		
		// The planificateur follows the same steps without the several-copies check; a status of
		// ETAT_ERREUR, like ETAT_START, reaches the final else and resets its counter.
		if(planificateurTentatives>NBRE_TENTATIVE_MAX){
			LogDebugTorvavel.log.info("Le nombre max de tentative pour le planificateur a ete atteint");
		}else{
			if(!App.isPresent("planificateur.jar",lvms)){//verification en fonction du nom du processus
				LogDebugTorvavel.log.info("Le processus planificateur n'a pas \ufffdt\ufffd trouv\ufffd, le manager tente de le redemarrer");
				planificateurTentatives++;
				App.startPlanificateur();
			}else{//verifier en fonction du port
				int status = App.planificateurProxy.getStatus();
				if(status == PlanificateurProxy.ETAT_ARRETE){
					LogDebugTorvavel.log.info("Le processus planificateur a ete trouver mais le serveur n'est pas actif (etat incoherent) le systeme va tenter de tuer le processus puis de le redemarrer");
					planificateurTentatives++;
					App.killAllProcessByName(1000,"planificateur.jar");
					App.startPlanificateur();
				}else if(status ==PlanificateurProxy.ETAT_STOP){
					LogDebugTorvavel.log.info("Le planificateur est en pause, le systeme va activer le planificateur!");
					planificateurTentatives++;
					App.planificateurProxy.start();
				}else
					planificateurTentatives = 0;
			}
		}
		
		//LIVE
		if(telecollecteurTentatives>NBRE_TENTATIVE_MAX){
			LogDebugTorvavel.log.info("Le nombre max de tentatives pour le telecollecteur a ete atteint");
		}else{
			if(!App.isPresent("telecollecteur.jar",lvms)){ // verification en fonction du nom du processus
				LogDebugTorvavel.log.info("Le processus telecollecteur n'a pas \ufffdt\ufffd trouv\ufffd, le manager tente de le redemarrer");
				telecollecteurTentatives++;
				App.startTeleCollecteur();
			}else{
				// verifier en fonction du port
				int status = App.teleCollecteurProxy.getStatus();
				// Any status other than ETAT_ARRETE or ETAT_STOP resets the telecollecteur
				// counter.
				if(status == TeleCollecteurProxy.ETAT_ARRETE){
					LogDebugTorvavel.log.info("Le processus telecollecteur a ete trouver mais le serveur n'est pas actif (etat incoherent) le systeme va tenter de tuer le processus puis de le redemarrer");
					telecollecteurTentatives++;
					App.killAllProcessByName(1000,"telecollecteur.jar");
					App.startTeleCollecteur();
				}else if(status ==TeleCollecteurProxy.ETAT_STOP){
					LogDebugTorvavel.log.info("Le telecollecteur est en pause, le systeme va activer le telecollecteur!");
					telecollecteurTentatives++;
					App.teleCollecteurProxy.start();
				}else
					telecollecteurTentatives = 0;
			}
		}
		//CHAMBRE
		if(App.isChambreOptionActivee()){
			
			// These three services are checked only while the room option is on; while it is off
			// their counters keep the value they had.
			if(roomServiceTentatives>NBRE_TENTATIVE_MAX){
				LogDebugTorvavel.log.info("Le nombre max de tentatives pour le room service a ete atteint");
			}else{
				if(!App.isPresent("roomservice.jar",lvms)){ // verification en fonction du nom du processus
					LogDebugTorvavel.log.info("Le processus room service n'a pas \ufffdt\ufffd trouv\ufffd, le manager tente de le redemarrer");
					roomServiceTentatives++;
					App.startRoomService();
				}else{
					// verifier en fonction du port
					int status = App.roomServiceProxy.getStatus();
					if(status == RoomServiceProxy.ETAT_ARRETE){
						LogDebugTorvavel.log.info("Le processus roomService a ete trouver mais le serveur n'est pas actif (etat incoherent) le systeme va tenter de tuer le processus puis de le redemarrer");
						roomServiceTentatives++;
						App.killAllProcessByName(1000,"roomservice.jar");
						App.startRoomService();
					}else if(status ==RoomServiceProxy.ETAT_STOP){
						LogDebugTorvavel.log.info("Le roomService est en pause, le systeme va activer le roomService!");
						roomServiceTentatives++;
						App.roomServiceProxy.start();
					}else
						roomServiceTentatives = 0;
				}
			}
			// For the com engine, ETAT_STOP_EN_COURS is not treated as paused: like ETAT_START it
			// resets the counter, so a server that is stopping is left alone.
			if(comEngineTentatives>NBRE_TENTATIVE_MAX){
				LogDebugTorvavel.log.info("Le nombre max de tentatives pour le com engine a ete atteint");
			}else{
				if(!App.isPresent("comengine.jar",lvms)){ // verification en fonction du nom du processus
					LogDebugTorvavel.log.info("Le processus com engine n'a pas \ufffdt\ufffd trouv\ufffd, le manager tente de le redemarrer");
					comEngineTentatives++;
					App.startComEngine();
				}else{
					// verifier en fonction du port
					int status = App.comEngineProxy.getStatus();
					if(status == ComEngineProxy.ETAT_ARRETE){
						LogDebugTorvavel.log.info("Le processus comEngine a ete trouver mais le serveur n'est pas actif (etat incoherent) le systeme va tenter de tuer le processus puis de le redemarrer");
						comEngineTentatives++;
						App.killAllProcessByName(1000,"comengine.jar");
						App.startComEngine();
					}else if(status ==ComEngineProxy.ETAT_STOP){
						LogDebugTorvavel.log.info("Le comEngine est en pause, le systeme va activer le comEngine!");
						comEngineTentatives++;
						App.comEngineProxy.start();
					}else
						comEngineTentatives = 0;
				}
			}
			// Last check of the run; the sip service goes through the same presence, status and
			// restart steps as the others.
			if(sipServiceTentatives>NBRE_TENTATIVE_MAX){
				LogDebugTorvavel.log.info("Le nombre max de tentative pour le sipservice a ete atteint");
			}else{
				if(!App.isPresent("sipservice.jar",lvms)){
					LogDebugTorvavel.log.info("Le processus Sipservice n'a pas \ufffdt\ufffd trouv\ufffd, le manager tente de le redemarrer");
					sipServiceTentatives++;
					App.startSipService();
				}else{
					int status = App.sipServiceProxy.getStatus();
					if( status == SipServiceProxy.ETAT_ARRETE){
						LogDebugTorvavel.log.info("Le processus sipservice a ete trouver mais le serveur n'est pas actif (etat incoherent) le systeme va tenter de tuer le processus puis de le redemarrer");
						sipServiceTentatives++;
						App.killAllProcessByName(1000,"sipservice.jar");
						App.startSipService();
					}else if(status ==SipServiceProxy.ETAT_STOP){
						LogDebugTorvavel.log.info("Le sip service est en pause, le systeme va activer le sipservice!");
						sipServiceTentatives++;
						App.sipServiceProxy.start();
					}else
						sipServiceTentatives = 0;
				}
			}
		}
	}
}
