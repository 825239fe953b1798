/*
 * Thread body that asks six proxies held in App's static fields to kill their processes, in a
 * fixed order, printing any Throwable.
 */
package com.torvavel.manager;

public class StopAll extends Thread{

	@Override
	public void run(){

		System.out.println("***************************************");
		System.out.println("ICI ON DEVRA ARRETER TOUS LES PROCESSUS");
		System.out.println("***************************************");
		
		try {
			// The calls share one try, so a throw from any of them skips every later kill.
			App.collecteurProxy.kill();
			App.planificateurProxy.kill();
			App.teleCollecteurProxy.kill();
			App.roomServiceProxy.kill();
			App.comEngineProxy.kill();
			App.sipServiceProxy.kill();
			
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
