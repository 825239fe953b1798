/*
 * Console helpers stamp each message with the current date and optionally the source class, and
 * the error variants add the throwable's stack trace. initLogProcessus fills the two shared static
 * loggers from the log.level property, so it must run before log or logAllProcess are used, as
 * both stay null until then.
 */
package com.torvavel.manager;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class LogDebugTorvavel
{
	
	public static Logger log;
	public static Logger logAllProcess;
	
	public static void printlnOut(String msg)
	{
		Date date = new Date();
		System.out.println(date.toString()+" : "+msg);
	}
	
	public static void printlnErr(String msg, Throwable e)
	{
		Date date = new Date();
		System.err.println(date.toString()+" : "+msg);
		e.printStackTrace();
	}
	
	public static void printlnOut(Class provenance, String msg)
	{
		Date date = new Date();
		System.out.println(date.toString()+" ["+provenance.toString()+"]"+" : "+msg);
	}
	
	public static void printlnErr(Class provenance, String msg, Throwable e)
	{
		Date date = new Date();
		System.err.println(date.toString()+" ["+provenance.toString()+"]"+" : "+msg);
		e.printStackTrace();
	}

	/**
	 * Writes the message to standard output, then again to standard error followed by the stack
	 * trace.
	 */
	public static void printlnOutErr(String msg, Throwable e)
	{
		printlnOut(msg);
		printlnErr(msg, e);
	}
	
	public static void printlnOutErr(Class provenance, String msg, Throwable e)
	{
		printlnOut(provenance, msg);
		printlnErr(provenance, msg, e);
	}
	
	/**
	 * init de la system du fichier log pour la sortie erreur,out, console pour l'application manager
	 */
	public static void initLogProcessus(String repApp,Class app, String processusName){

		log = Logger.getLogger(app.getName());
		logAllProcess = Logger.getLogger("logAllProcess");// tout les processus
		// Reads repApp/conf/conf.properties, and a failed read leaves the level at off.
		Conf conf = new Conf(repApp+File.separator+"conf"+File.separator+"conf.properties");
		String logLevel = "off";
		try{
			logLevel = conf.getProperty("log.level");
		}catch(Exception e){
			
		}
		if(logLevel==null) logLevel ="off";//mode desactivé par default
		
		try {
			// FileHandler replaces %g with the rotation generation, so processusName "x" gives
			// proc_x0.txt, then proc_x1.txt.
			String nomFichier = repApp+File.separator+"logs"+File.separator+"proc_"+processusName+"%g.txt";
			String nomFichierlogAll = repApp+File.separator+"logs"+File.separator+"proc_manager_all_process"+processusName+"%g.txt";
			
			// Only "off", in any case, disables logging, and any other value attaches the file
			// handlers without changing the loggers' level.
			if(logLevel.equalsIgnoreCase("off")){
				System.out.println("OFF----------------------------------");
				//serveur sans log
				log.setLevel(Level.OFF);
				logAllProcess.setLevel(Level.OFF);
				
			}else{
				// Each file holds up to 10000000 bytes across 10 generations and is appended to
				// rather than truncated.
				FileHandler fhManager = new FileHandler(nomFichier, 10000000,10,true);
				FileHandler fhManagerLogAll = new FileHandler(nomFichierlogAll, 10000000,10,true);
				
				fhManager.setFormatter(new SimpleFormatter());
				fhManagerLogAll.setFormatter(new SimpleFormatter());
				
				log.addHandler(fhManager);
				logAllProcess.addHandler(fhManagerLogAll);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
	    } catch (IOException e) {
	    	e.printStackTrace();
	    }
	}
	
	private void formater(){
		
	}
}
