package com.torvavel.manager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Lecture du fichier de configuration de l'application (ports dynamiques, niveau de log)
 */
public class Conf
{
	/**
	 * Proprietes lues dans le fichier, vides si le fichier est absent
	 */
	private Properties proprietes = new Properties();

	/**
	 * @param chemin
	 *            : chemin du fichier conf.properties
	 */
	public Conf(String chemin)
	{
		try (InputStream in = new FileInputStream(chemin))
		{
			proprietes.load(in);
		}
		catch (IOException e)
		{
			System.out.println("Lecture impossible du fichier de configuration " + chemin + " : " + e.getMessage());
		}
	}

	/**
	 * @return la valeur de la cle, null si elle est absente
	 */
	public String getProperty(String cle)
	{
		return proprietes.getProperty(cle);
	}
}
