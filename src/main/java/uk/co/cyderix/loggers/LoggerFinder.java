/*
 * Locates a connected logger by asking LoggerIdentifier to probe serial ports. The single-result
 * variants then open the first identifier found. Every variant throws LoggerNotFoundException when
 * a probe finds nothing, while an empty port list is only reported on the console. The
 * list-returning variant first sets LoggerIdentifier's static command flags, which stay set for
 * later probes.
 */
package uk.co.cyderix.loggers;

import java.util.Vector;

import uk.co.cyderix.loggers.exceptions.LoggerNotFoundException;
import uk.co.cyderix.loggers.exceptions.LoggerUnavailableException;

public class LoggerFinder {

		
	/**
	 * Probes every listed port and opens the first logger identified, so with several loggers
	 * attached the choice follows the identifier list order.
	 */
	public static Logger find ()
	throws LoggerUnavailableException, LoggerNotFoundException {

		Vector ports = LoggerIdentifier.getPortList ();

		if (ports.size () == 0) {
			System.out.println ("There were no ports");
		}

		Vector lis = LoggerIdentifier.getLoggerIdentifiers (ports);

		if (lis.size () == 0) { // i.e. no logger was found
			throw new LoggerNotFoundException ("Identifier found no Loggers");
		}

		return ((LoggerIdentifier)lis.elementAt (0)).open ();

	}
	
	
	/**
	 * Probes only the given port name with the identifier's default settings.
	 */
	public static Logger find (String port)
	throws LoggerUnavailableException, LoggerNotFoundException {
		
		Vector ports = new Vector ();
		ports.addElement (port);
			
		Vector lis = LoggerIdentifier.getLoggerIdentifiers (ports);
	
		if (lis.size () == 0) { // i.e. no logger was found
			throw new LoggerNotFoundException ("Identifier found no Loggers");
		}

		return ((LoggerIdentifier)lis.elementAt (0)).open ();

	}



	
	/**
	 * Works like the single-port variant but passes the high-speed flag to the probe.
	 */
	public static Logger find (String port, boolean isHighSpeed)
	throws LoggerUnavailableException, LoggerNotFoundException {
		
		System.out.println ("LoggerFinder  ...port = "+port+
				" and isHighSpeed = "+isHighSpeed);
		LoggerIdentifier.getPortList ();
		Vector ports = new Vector ();
		ports.addElement (port);
		Vector lis = LoggerIdentifier.getLoggerIdentifiers (ports, isHighSpeed);

		if (lis.size () == 0) { // i.e. no logger was found
			throw new LoggerNotFoundException ("Identifier found no Loggers");
		}

		return ((LoggerIdentifier)lis.elementAt (0)).open ();
	}
	
	/**
	 * Scans all ports with the given command settings. If nothing is found
	 * and no Garmin is wanted, scans again using all app commands.
	 */
	public static Vector<LoggerIdentifier> find (boolean lookForGarmin, 
			boolean avoidAllCommands, boolean useAllCommands)
	throws LoggerNotFoundException, LoggerUnavailableException {

		LoggerIdentifier.setgarminCommandsOnly(lookForGarmin);
		LoggerIdentifier.setnoAppCommandsAtAll(avoidAllCommands);
		LoggerIdentifier.setuseAllAppCommands(useAllCommands);

		Vector ports = LoggerIdentifier.getPortList ();
		if (ports.size () == 0) {
			System.out.println ("There were no ports");
		}

		Vector<LoggerIdentifier> lis = LoggerIdentifier.getLoggerIdentifiers (ports);

		if (lis.size () == 0) { // i.e. no loggers found
			if (lookForGarmin) {	
				throw new LoggerNotFoundException ("Identifier found no Garmins");			
			} else {
				// The fallback re-probes with all app commands enabled; these flags stay in force
				// after the method returns, whatever the caller passed.
				LoggerIdentifier.setnoAppCommandsAtAll(false);
				LoggerIdentifier.setuseAllAppCommands(true);
				lis = LoggerIdentifier.getLoggerIdentifiers (ports);					
				if (lis.size () == 0) {
					System.out.println ("final find() size is 0");
					throw new LoggerNotFoundException ("Identifier found no Loggers");				
				} else {
					return lis;
				}
			}
		} else {
			return lis;			
		}
	}
}
