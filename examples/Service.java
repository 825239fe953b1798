/*
 * Exemple : fait la part du service Windows (procrun, StartMode et StopMode jvm, StartMethod main,
 * StopMethod stop) sur une machine qui ne l'a pas. Demarre le manager par App.main, attend une ligne
 * sur l'entree standard, puis l'arrete par App.stop, qui tue les chaines.
 */

import java.io.BufferedReader;
import java.io.InputStreamReader;

import com.torvavel.manager.App;

public class Service
{
	public static void main(String[] args) throws Exception
	{
		App.main(args);
		System.out.println("Service demarre, Entree pour l'arreter");
		new BufferedReader(new InputStreamReader(System.in)).readLine();
		App.stop(args);
	}
}
