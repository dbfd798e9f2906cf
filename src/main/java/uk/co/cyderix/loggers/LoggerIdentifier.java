/*
 * Probes serial ports and wireless stream connections for attached loggers and other devices,
 * identifies each by a type byte taken from its reply, and wraps the result in a LoggerIdentifier
 * whose open method builds the matching Logger. A serial probe opens a port and sends a firmware
 * request at 9600 or 460800 baud. If that gets no answer, it sends zero-byte resets and repeated
 * baud-set requests to wake the device; the balance probe instead sends a text version request at
 * 2400 baud. Probes return the type byte and leave the device's LFN in the static LFN_HOLDER and
 * its version in loggerVersion, which the factory methods then pass to the constructor, so
 * construction must follow the probe that set them. Wireless discovery fills the static
 * RFAddresses and RFLFNArray arrays, indexed like the type array it returns.
 */
package uk.co.cyderix.loggers;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Vector;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import uk.co.cyderix.garmin.GarminPIDTypeConstants;
import uk.co.cyderix.loggers.exceptions.LoggerUnavailableException;

/**
 * Each instance describes one detected device: its type byte, either a serial port identifier or a
 * wireless connection URL, and two display strings built once in the constructor. Instances are
 * normally created by the static probe and factory methods, right after a probe has set LFN_HOLDER
 * and loggerVersion.
 */
public class LoggerIdentifier extends Component implements LoggerTypeConstants, GarminPIDTypeConstants{

	private static final long serialVersionUID = 6806064606982766231L;
	/**
	 * Request bytes written to the device and the confirmation byte the probes expect as the first
	 * byte of each reply; READ_LFN and CONFIRM_READ_LFN carry the same values as
	 * READ_STRING_STORAGE and CONFIRM_READ_STRING_STORAGE.
	 */
	private static final byte SET_BAUD_9600 = (byte) 0x3C;
	private static final byte CONFIRM_BAUD_9600 = (byte) 0x3B;
	/**
	 * SHORT_RESET is two zero bytes and RESET is 400 zero bytes; the probes write them in that
	 * order, 5 ms apart, before the baud-set retries.
	 */
	private static final byte[] SHORT_RESET = {0x00, 0x00};
	private static final byte[] RESET = new byte[400];
	private static final byte READ_FIRMWARE = (byte) 0x30;
	private static final byte READ_STRING_STORAGE = (byte) 0x32;
	private static final byte CONFIRM_READ_STRING_STORAGE = (byte) 0x31;
	private static final byte CONFIRM_FIRMWARE = (byte) 0x2F;
	/**
	 * Three-byte LFN pointer commands: getLFN sends the first for firmware 87 and the second for
	 * every other firmware value.
	 */
	private static final byte[] SETLFNPOINTER_WL= { (byte) 0xEE, (byte) 0x1D, (byte) 0x50};
	private static final byte[] SETLFNPOINTER_GL= { (byte) 0xEE, (byte) 0x25, (byte) 0x50};
	private static final byte CONFIRM_SETLFNPOINTER = (byte) 0xED;
	private static final byte READ_LFN = (byte) 0x32;
	private static final byte CONFIRM_READ_LFN = (byte) 0x31;
	private static final byte POWER_DOWN = (byte) 0x74;
	/**
	 * Text version request ending in CR LF for the balance probe; TERM_STRING is the CR LF pair
	 * that sendMessage waits for at the end of a reply, and SCOUT_SIGNATURE is one of the two ways
	 * a reply is accepted.
	 */
	private static final byte[] OHAUS_VERSION_REQUEST = {(byte) 0x56, (byte) 0x0D, (byte) 0x0A};
	private static final byte[] TERM_STRING = {(byte) 0x0D, (byte) 0x0A};
	private static final String SCOUT_SIGNATURE = "Sr: ";


	/**
	 * Delays in milliseconds, used both as Thread.sleep arguments and as limits compared with
	 * differences of System.currentTimeMillis.
	 */
	private static final long SYNC_WAIT_TIME = 5;
	private static final long STND_WAIT_TIME = 100;
	private static final long LONG_WAIT_TIME = 90;
	private static final long VERY_LONG_WAIT_TIME = 400;
	private static final int NUMBER_READS_NEEDED_TO_GET_ALL_ML_SPLASH = 8;

	/**
	 * Static, so getPortList overwrites it with each identifier it enumerates.
	 */
	private static CommPortIdentifier portId;
	/**
	 * Serial port for a wired device; null for a wireless one, which uses thisRFAddress instead.
	 */
	private CommPortIdentifier thisLoggerPortId;
	/**
	 * Type byte from the probe; the serial constructor may turn 56 into 57, and open() switches on
	 * the stored value.
	 */
	private byte loggerType;
	private String loggerDescription;
	private String shortLoggerDescription;
	/**
	 * Static and shared by all instances; getLoggerIdentifier(String, boolean) declares a local of
	 * the same name that hides it.
	 */
	protected static String portName;
	protected static boolean noAppCommandsAtAll;
	protected static boolean useAllAppCommands; 
	/**
	 * When true, both interrogatePort variants send only the wake-up bytes from the constants
	 * interface and return 2 or 0, skipping the firmware request and reset sequence.
	 */
	protected static boolean garminCommandsOnly;
	/**
	 * Static byte that follows the type byte in a firmware reply; written by the 9600 and fallback
	 * probes and read by the serial constructor for type 56. The 460800-only branch of
	 * interrogatePort(id, true) leaves it unchanged.
	 */
	protected static byte loggerVersion;
	private String thisRFAddress;
	/**
	 * Filled by interrogateWirelessForLoggers with one entry per discovered device in discovery
	 * order, parallel to RFAddresses; entries for skipped devices stay null.
	 */
	protected static  String[] RFLFNArray;
	protected static boolean trywireless;

	/**
	 * Connection URLs in the same index order; getBluetoothLoggerIdentifiers reads both arrays at
	 * the index of each non-zero type.
	 */
	protected static String[] RFAddresses;
	protected static RemoteDeviceDiscovery rdc;

	protected static boolean debug = false;

	/**
	 * LFN left by the last serial probe that wrote it; the factory methods pass it straight to the
	 * constructor. interrogatePort(CommPortIdentifier) does not write it.
	 */
	protected static String LFN_HOLDER = "";

	

	static{
		// RESET is sent as 400 zero bytes.
		for (int i = 0; i < RESET.length; i++){
			RESET[i] = (byte) 0x00;
		}
	}

	public  static void setnoAppCommandsAtAll (boolean c){
		noAppCommandsAtAll = c;
	}
	public  static void setuseAllAppCommands(boolean d){
		useAllAppCommands = d;
	}
	
	public static void setPortName(String x){
		
	portName = x;
	if (debug) System.out.println("x is called " + portName);
	
	}
	
	public static void setgarminCommandsOnly(boolean e){
		garminCommandsOnly = e;
	}

	/**
	 * Forces javax.comm to rebuild its port list by clearing the private static masterIdList field
	 * of CommPortIdentifier through reflection, then calling its private loadDriver with the
	 * properties file under java.home/lib. Any failure is printed and swallowed, so callers go on
	 * with whatever state the list was left in.
	 */
	public static void refreshPortList() {

		try	{
			// use reflection to clear the cached port list of CommPortIdentifier
			Field masterIdList_Field = CommPortIdentifier.class.getDeclaredField("masterIdList");
			masterIdList_Field.setAccessible(true);
			// Setting a static field through reflection takes null as the instance.
			masterIdList_Field.set(null, null);

			// now load the driver again from javax.comm.properties
			String temp_string = System.getProperty("java.home") + File.separator
			+"lib" + File.separator + "javax.comm.properties";
			Method loadDriver_Method = CommPortIdentifier.class.getDeclaredMethod("loadDriver", new Class[]{String.class});
			loadDriver_Method.setAccessible(true);
			loadDriver_Method.invoke(null, new Object[]{temp_string});
		}
		catch (Exception e) {
			if (debug) System.out.println("From here " + e.getMessage() + " trace ");
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the names of serial ports only, after a refresh; other port types are skipped. If
	 * enumeration throws, the names gathered so far are returned.
	 */
	public static Vector<String> getPortList(){
		Vector<String> portNamesVector = new Vector<String>();
		
		refreshPortList();
		
		try{
			Enumeration<?> portList = CommPortIdentifier.getPortIdentifiers();
			if (debug) System.out.println("Port list includes:");
			while (portList.hasMoreElements()){
				portId = (CommPortIdentifier) portList.nextElement();
				if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL){

					portNamesVector.add(portId.getName());
				}
			}
		}
		catch (Exception e) {
			if (debug) System.out.println("From here " + e.getMessage() + " trace");
			e.printStackTrace();
		}

		return portNamesVector;
	}

	/**
	 * Wireless factory: no probe runs here, so the type byte, address and LFN are taken as given.
	 */
	public static LoggerIdentifier getLoggerIdentifier(byte tempLoggerType, String RFAddress, String RFLFNArray){
		return new LoggerIdentifier(tempLoggerType, RFAddress, RFLFNArray);
	}

	/**
	 * Probes one named port for the balance. Returns null when the port is busy, the reply does
	 * not match, or the balance times out (that LoggerUnavailableException is caught here); only
	 * an unknown port name is rethrown as LoggerUnavailableException. The initial value 3 is
	 * overwritten by the probe before use.
	 */
	public static LoggerIdentifier getLoggerIdentifierForBalance(String portName) throws LoggerUnavailableException{

		byte tempLoggerType = 3;
		LoggerIdentifier li = null;
		try{
			if (debug) System.out.println("LI getLoggerIdentifierForBalance portName = " + portName);
			CommPortIdentifier tempCommId = CommPortIdentifier.getPortIdentifier(portName);
			// On a match the probe also sets LFN_HOLDER, which the constructor below reads.
			tempLoggerType = interrogatePortForBalance(tempCommId);
			if (tempLoggerType != 0){
				li = new LoggerIdentifier(tempLoggerType, tempCommId, LFN_HOLDER);
				if (debug) System.out.println("adding logger of type " + tempLoggerType);
			}
		}
		catch (LoggerUnavailableException y){
			if (debug) System.out.println("No Logger " + portName + " " + y.getMessage());
		}
			catch (NoSuchPortException e){
			if (debug) System.out.println("No Such Port " + portName);
			throw new LoggerUnavailableException("Port Does not exist");
		}
		if (debug) System.out.println("\nIn getLoggerIdentifierForBalance");
		return li ;
	}

	/**
	 * Probes each named port with the 9600-then-460800 interrogatePort and collects one identifier
	 * for each port that answers with a non-zero type. Unlike the isHighSpeed variant, it does not
	 * refresh the port list first. An unknown name aborts the loop and throws, so devices found on
	 * earlier names are not returned.
	 */
	public static Vector<LoggerIdentifier> getLoggerIdentifiers(Vector<?> portNamesList) throws LoggerUnavailableException{

		byte tempLoggerType;
		Vector<LoggerIdentifier> logVect = new Vector<LoggerIdentifier>(10);
		String tempName;
		Enumeration<?> portNames = portNamesList.elements();
		while (portNames.hasMoreElements()){
			tempName = (String) portNames.nextElement();
			if (debug) System.out.println("LI tempName = " + tempName);
			try {
				CommPortIdentifier tempCommId = CommPortIdentifier.getPortIdentifier(tempName);
				tempLoggerType = interrogatePort(tempCommId);
				if (debug) System.out.println("In GARMIN_WAKEUP getLoggerIdentifiers(Vector portNamesList) tempLoggerType " + tempLoggerType);
				if (tempLoggerType != 0){
					if (debug) System.out.println("adding logger of type " + tempLoggerType);
					// The single-argument probe does not write LFN_HOLDER, so the value passed
					// here is whatever an earlier probe left in it.
					logVect.addElement(new LoggerIdentifier(tempLoggerType, tempCommId, LFN_HOLDER));
				}
			}
			catch (NoSuchPortException e){
				if (debug) System.out.println("No Such Port " + tempName);
				throw new LoggerUnavailableException("Port Does not exist");
			}
		}
		return logVect;
	}

	/**
	 * Same scan but with the single-speed probe: true tries only 460800 baud, false tries 9600
	 * with wake-up retries. The port list is refreshed first so that ports added since the last
	 * enumeration can be resolved.
	 */
	public static Vector<LoggerIdentifier> getLoggerIdentifiers(Vector<?> portNamesList, boolean isHighSpeed) throws LoggerUnavailableException{
		
		refreshPortList();
		byte tempLoggerType;
		Vector<LoggerIdentifier> logVect = new Vector<LoggerIdentifier>(10);
		String tempName;
		Enumeration<?> portNames = portNamesList.elements();
		while (portNames.hasMoreElements()){
			tempName = (String) portNames.nextElement();
			try {
				if (debug) System.out.println("LI getLoggerIdentifiers(Vector portNamesList, boolean isHighSpeed) tempName = " + tempName);
				CommPortIdentifier tempCommId = CommPortIdentifier.getPortIdentifier(tempName);
				tempLoggerType = interrogatePort(tempCommId, isHighSpeed);
				if (tempLoggerType != 0){
					logVect.addElement(new LoggerIdentifier(tempLoggerType, tempCommId, LFN_HOLDER));
					if (debug) System.out.println("adding logger of type " + tempLoggerType);
				}
			}
			catch (NoSuchPortException e){
				if (debug) System.out.println("No Such Port " + tempName);
				throw new LoggerUnavailableException("Port Does not exist");
			}
		}
		return logVect;
	}


	/**
	 * Single-port form of the isHighSpeed scan; returns null when nothing answers and throws
	 * LoggerUnavailableException only for an unknown port name. The local portName hides the
	 * static field, which is left unchanged.
	 */
	public static LoggerIdentifier getLoggerIdentifier(String portNameX, boolean isHighSpeed) throws LoggerUnavailableException {
		refreshPortList();
		byte tempLoggerType;
		LoggerIdentifier li = null;
		String portName = portNameX;
		try {
			CommPortIdentifier tempCommId = CommPortIdentifier.getPortIdentifier(portName);
			tempLoggerType = interrogatePort(tempCommId, isHighSpeed);
			if (tempLoggerType != 0){
				li = new LoggerIdentifier(tempLoggerType, tempCommId, LFN_HOLDER);
				if (debug) System.out.println("adding logger of type " + tempLoggerType);
			}
			return li;

		}
		catch (NoSuchPortException e){
			if (debug) System.out.println("No Such Port " + portName + " " + e.getMessage());
			throw new LoggerUnavailableException("Port Does not exist");
		}
	}


	/**
	 * Opens the port with a 2000 ms open timeout at 2400 baud, 7 data bits, 1 stop bit and no
	 * parity, then sends the text version request up to three times. On the first accepted reply
	 * it returns 3 and sets LFN_HOLDER. Returns 0 when the port is busy, the streams can't be
	 * fetched, no attempt matches, or an IOException occurs; a reply timeout closes everything and
	 * throws.
	 */
	private static byte interrogatePortForBalance(CommPortIdentifier tempId) throws  LoggerUnavailableException  {

		
		byte firmwareIssue = 0;
		SerialPort serialPort;
		try{
			serialPort = (SerialPort) tempId.open("LoggerIdentifier", 2000);
		}
		catch (PortInUseException e){
			if (debug) System.out.println("interrogatePortForBalance PortInUseException 1 " + tempId.getName());
			return 0;
		}

		try {
			// If these settings are refused, the probe still runs with the port's current
			// settings.
			serialPort.setSerialPortParams(2400,SerialPort.DATABITS_7,SerialPort.STOPBITS_1,SerialPort.PARITY_NONE);
          
		} 
		catch (UnsupportedCommOperationException f) {
			if (debug) System.out.println("interrogatePortForBalance: UnsupportedCommOperationException");
		}

		BufferedInputStream ins;
		OutputStream os;
				
		try{
			// sendMessage relies on mark and reset of this buffered stream to read each reply a
			// second time.
			ins = new BufferedInputStream(serialPort.getInputStream(), 700000);
			os = serialPort.getOutputStream();
		}
		catch(IOException e){
			if (debug) System.out.println("interrogatePortForBalance (IO_INIT_FAIL)");
			return 0;
		}
		try {
			int counter = 0;
			while(counter < 3 ){
				// Example: a reply of "Sr: 12" plus CR LF comes back as "Sr: 12", which contains
				// the signature; any other reply of exactly 8 characters is also accepted.
				String resultOfPortSearch = new String(sendMessage(OHAUS_VERSION_REQUEST, true, TERM_STRING, ins, os ));
				if (debug) System.out.println("interrogatePortForBalance resultOfPortSearch = " + resultOfPortSearch);
				if (resultOfPortSearch.contains(SCOUT_SIGNATURE) || resultOfPortSearch.length() == 8){
					if (debug) System.out.println("interrogatePortForBalanc resultOfPortSearch did contain Sr:  or has 8 bytes");
					firmwareIssue = 3;
					LFN_HOLDER = "Ohaus SP 402";
					break;
				}
				if (debug) System.out.println("interrogatePortForBalanc resultOfPortSearch did NOT contain Sr:  and does not have 8 bytes");
				counter++;
			}
			// Reached after a match or after three non-matching replies; closes the streams and
			// port before returning 3 or 0.
			ins.close();
			os.close();
			serialPort.close();
			return firmwareIssue;
		}
		catch(LoggerUnavailableException r){
			if (debug) System.out.println("interrogatePortForBalance 1a  LoggerUnavailableException " + r.getMessage());
			try{
				ins.close();
				os.close();
			} catch (IOException x){}
			serialPort.close();
			throw new LoggerUnavailableException("Balance has timed out");
		}
		catch(IOException e){
			if (debug) System.out.println("interrogatePortForBalance 1a  IOException " + e.getMessage());
			serialPort.close();
			return 0;
		}
	

	}
	
	/**
	 * Discards pending input, marks the stream and writes message. If a response is expected, it
	 * waits up to 2000 ms, polling every 50 ms, for the first byte and throws
	 * LoggerUnavailableException otherwise. It then reads byte by byte, counting until the whole
	 * terminates sequence has been seen, resets to the mark and reads the reply again without the
	 * terminator. Returns null when no response is expected.
	 */
	private static byte[] sendMessage(final  byte[] message, boolean responseExpected, byte[] terminates, BufferedInputStream ins, OutputStream os) throws LoggerUnavailableException, IOException{
		

			if (debug) System.out.println("interrogatePortForBalance sendMessage() " + new String(message) +   " responseExpected " + responseExpected + " terminates " +  new String(terminates));
			// Clearing old bytes before mark puts the mark at the start of this reply.
			ins.skip(ins.available());
			ins.mark(1000);
			os.write(message);
			if (responseExpected){
				
				int count  = 0;
				int termCount = 0;
				boolean term = false;
				long startTime = System.currentTimeMillis();
				while(ins.available() == 0) {
					if (debug) System.out.println("interrogatePortForBalance sendMessage() awaiting incoming data");
					// The 2000 ms limit covers only the wait for the first byte; once data
					// arrives, the terminator loop below has no time limit.
					if(System.currentTimeMillis() - startTime > 2000){ 
						throw new LoggerUnavailableException("interrogatePortForBalance has timed out");
						
					}
					try{
						if (debug) System.out.println("interrogatePortForBalance: waitin  " + 50 + " ms");
						Thread.sleep(50);
					}
					catch(InterruptedException e){
					}
				}
				if (debug) System.out.println("interrogatePortForBalance: output received");
				// count bytes up to and including the terminator sequence
				while(!term){
					try{
						int temp = ins.read();
						if (debug) System.out.println("interrogatePortForBalance: looping and looking read " + temp);
						count++;
						// termCount counts terminator bytes matched in a row, and a mismatch sets
						// it back to 0; with CR LF, reading 'A', CR, LF leaves termCount at 0,
						// then 1, then sets term with count 3.
						if (temp == terminates[termCount]){
							if (termCount == terminates.length - 1){
								term = true;
							}
							else{
								termCount++;
							}
						}
						 else {
							 termCount = 0;
						 }
					}
					catch(IOException f){
						if (debug) System.out.println("interrogatePortForBalance: IOException");
					}
				}
				// go back to the marked start and read the reply without the terminator
				ins.reset();
				// With count 3 and a two-byte terminator, holder receives the single byte 'A'; the
				// trailing CR LF is then skipped along with any other pending input.
				byte[] holder = new byte[count - terminates.length];
				ins.read(holder);
				ins.skip(ins.available());
				
				
				if (debug) System.out.println("interrogatePortForBalance: output received was " + new String(holder) + " holder.length " + holder.length);
				
				return holder;
			}
			
			return null;
		
	}


	/**
	 * Single-speed probe returning the device type byte, or 0. When isHighSpeed is true it tries
	 * 460800 baud once: READ_FIRMWARE, a 90 ms wait and, on CONFIRM_FIRMWARE, the next byte as the
	 * type, with the LFN fetched through getLFN. Otherwise it uses 9600 baud, where
	 * garminCommandsOnly limits it to the wake-up check; if not, it sends the plain firmware
	 * request, then the resets and up to ten baud-set retries.
	 */
	private static byte interrogatePort(CommPortIdentifier tempId, boolean isHighSpeed){
		if (debug) System.out.println("tempId = " + tempId + " isHighSpeed " + isHighSpeed);
		
		byte firmwareIssue = 0;
		SerialPort serialPort;
		try{
			serialPort = (SerialPort) tempId.open("LoggerIdentifier", 2000);
		}
		catch (PortInUseException e){
			if (debug) System.out.println("PortInUseException 1 " + tempId.getName());
			return 0;
		}

		InputStream inputStream;
		OutputStream outputStream;
		try{
			inputStream = serialPort.getInputStream();
			outputStream = serialPort.getOutputStream();
		}
		catch(IOException e){
			serialPort.close();
			return 0;
		}
		if (isHighSpeed){
			if (debug) System.out.println("trying at 460800 isHighSpeed " + isHighSpeed);
			try {
				serialPort.setSerialPortParams(460800,SerialPort.DATABITS_8,SerialPort.STOPBITS_1,SerialPort.PARITY_NONE);
			}
			catch (UnsupportedCommOperationException e) {
				if (debug) System.out.println("Port IOException 3 " + tempId.getName());
				serialPort.close();
				return 0;
			}
			try{
				// A write failure is ignored here; the read below then simply finds nothing
				// waiting.
				outputStream.write(READ_FIRMWARE);
			}
			catch(IOException e){
			}
			try {Thread.sleep(LONG_WAIT_TIME);} catch (InterruptedException e) {}
			try{
				if(inputStream.available() > 0 ) {
					//if yes to the above, check to see if it is a logger.
					if (inputStream.read() == CONFIRM_FIRMWARE){
						// loggerVersion is not read on this branch; getLFN discards any pending
						// bytes before sending its own request.
						firmwareIssue = (byte) inputStream.read();
						LFN_HOLDER = getLFN(inputStream, outputStream, firmwareIssue);
						inputStream.close();
						outputStream.close();
						serialPort.close();
						return firmwareIssue;
					}
				} 

			}
			catch (IOException e){
				if (debug) System.out.println("interrogatePort 1 exception " + e.getMessage());
			}
			try{
				inputStream.close();
				outputStream.close();
			} catch (IOException e){}
			serialPort.close();

			return 0;
		}
		else{
			if (debug) System.out.println("trying at 9600 isHighSpeed " + isHighSpeed);

			try {
				serialPort.setSerialPortParams(9600,SerialPort.DATABITS_8,SerialPort.STOPBITS_1,SerialPort.PARITY_NONE);
			} 
			catch (UnsupportedCommOperationException f) {
				serialPort.close();
				return 0;
			}			
		}

		try {
			// Discarding stale bytes makes the first byte read after each request belong to its
			// reply.
			inputStream.skip(inputStream.available());
		}
		catch (IOException e ){
			if (debug) System.out.println("interrogatePort 2 exception " + e.getMessage());
		}
		if (garminCommandsOnly){
			if (debug) System.out.println("LoggerIdentifier garminCommandsOnly");
			try{ 
				outputStream.write(GARMIN_WAKEUP);
				if (debug) System.out.println("In logger indentifier, first sending outputStream.write(GARMIN_WAKEUP)");
			}
			catch(IOException e){}
			//need to wait for a sync.
			try { 
				Thread.sleep(LONG_WAIT_TIME);
				if (debug) System.out.println("In logger indentifier, sync waiting  in outputStream.write(GARMIN_WAKEUP)");
			} catch (InterruptedException e) {}
			// Waited  for long enough for it all to come in.  But is it a reply?
			try{
				// Needs more than eight bytes waiting after the 90 ms sleep; only the first eight
				// are compared with the expected reply bytes from the constants interface.
				if(inputStream.available() > 8){
					if (debug) System.out.println("In GARMIN_WAKEUP was > 8");
					byte[] ba = new byte[8];
					for (int i = 0; i < 8; i++){
						ba[i] =   (byte) inputStream.read(); 
						if (debug) System.out.println("In GARMIN_WAKEUP " + i + "was " + ba[i]);
					}
					// firmwareIssue is set to 2 after each matching byte and reset to 0 with a
					// break on the first mismatch, so it ends as 2 only when all eight bytes
					// match.
					for (int i = 0; i < 8; i++){
						if (GARMIN_REPLY[i] !=ba[i]){
							 firmwareIssue = 0;
							break;
						}
						
						firmwareIssue = 2;
						
					}
					//clean up 
					inputStream.skip(inputStream.available());
					if (debug) System.out.println("In GARMIN_WAKEUP was Garmin firmwareIssue = " + firmwareIssue);
				}
				// If too few bytes arrived, the result stays 0 and the port is still closed here.
				inputStream.close();
				outputStream.close();
				serialPort.close();
			}
			catch (IOException e){}

			return firmwareIssue;
		}//end of Garmin code
		if (debug) System.out.println("LoggerIdentifier NOT garminCommandsOnly");
		try{ 
			outputStream.write(READ_FIRMWARE);
		}
		catch(IOException e){
		if (debug) System.out.println("interrogatePort 3  exception " + e.getMessage());}
		try { Thread.sleep(LONG_WAIT_TIME);
		}
		catch (InterruptedException e) {
			if (debug) System.out.println("InterruptedException exception " + e.getMessage());
			}
		try{
			// Reply layout: CONFIRM_FIRMWARE, type byte, version byte; anything after these is
			// discarded.
			if(inputStream.available() > 0 ) {
				if (inputStream.read() == CONFIRM_FIRMWARE){
					firmwareIssue = (byte) inputStream.read();
					loggerVersion =  (byte) inputStream.read();
					inputStream.skip(inputStream.available());
					// UL, WL, GL and GL Wireless report their LFN through getLFN
					if(firmwareIssue == 85 || firmwareIssue == 87 || firmwareIssue == 82 || firmwareIssue == 83){
						LFN_HOLDER = getLFN(inputStream, outputStream, firmwareIssue);
					}
					 else {
					byte[] ba = new byte[0];

					for (int i = 0; i < 8; i++){
						outputStream.write(READ_STRING_STORAGE);
						if (inputStream.read() == CONFIRM_READ_STRING_STORAGE){
							while (inputStream.available() > 0){//pick up the lfn
								byte[] holder = new byte[ba.length + 1];
								System.arraycopy(ba, 0, holder, 0, ba.length);
								holder[holder.length - 1] =  (byte) inputStream.read();
								ba = holder;
							}
						}
					}
					String holder = new String(ba);
					if (debug) System.out.println(" holder = " + holder);
					LFN_HOLDER = ""; /* the default is NO LFN */
					}
					inputStream.close();
					outputStream.close();
					serialPort.close();
					return firmwareIssue;
				}
			}
		}
		catch(IOException e){
			if (debug) System.out.println("interrogatePort 4  exception " + e.getMessage());
		}

		// No answer at 9600: send the short and long zero resets, then retry the baud-set request
		// up to ten times, 90 ms apart.
		try{
			outputStream.write(SHORT_RESET);
		}
		catch(IOException e){
			if (debug) System.out.println("interrogatePort 5  exception " + e.getMessage());
		}
		try { Thread.sleep(SYNC_WAIT_TIME); } catch (InterruptedException e) {}
		try{
			outputStream.write(RESET);
		}
		catch(IOException e){
			if (debug) System.out.println("interrogatePort 6  exception " + e.getMessage());}
		try { Thread.sleep(STND_WAIT_TIME); } catch (InterruptedException e) {}
		for (int i = 0; i < 10; i++){
			if (debug) System.out.println("in Loggeridentifier,  loop = " + i);
			try { 
				outputStream.write(SET_BAUD_9600);
			}
			catch(IOException e){ if (debug) System.out.println("interrogatePort 7  exception " + e.getMessage());continue;}
			try { Thread.sleep(LONG_WAIT_TIME);
			} catch (InterruptedException e) {}
			try{
				if(inputStream.available() > 0 ) {
					if (inputStream.read() == CONFIRM_BAUD_9600){	
						if (debug) System.out.println("in Loggeridentifier, inputStream.read() == CONFIRM_BAUD_9600, loop = " + i);
						// The two bytes that follow CONFIRM_BAUD_9600 are skipped unread before
						// the firmware request.
						inputStream.skip(2);
						outputStream.write(READ_FIRMWARE);
						try { Thread.sleep(SYNC_WAIT_TIME); } catch (InterruptedException e) {}
						long waitStart = System.currentTimeMillis();
						// Polls every 5 ms for roughly 400 ms; if the firmware reply still hasn't
						// started, the next baud-set attempt begins.
						while(inputStream.available() == 0) {//wait
							if (System.currentTimeMillis() - waitStart > VERY_LONG_WAIT_TIME) break;
							try { Thread.sleep(SYNC_WAIT_TIME); } catch (InterruptedException e) {}
						}
						if (inputStream.available() == 0) continue;
						if (inputStream.read() == CONFIRM_FIRMWARE){
							//BAUD RATE IS SET.  Logger IS WAKING.
							firmwareIssue = (byte) inputStream.read();
							loggerVersion =  (byte) inputStream.read();
							inputStream.skip(inputStream.available());
							// Same split as the first attempt: these four types report their LFN
							// through getLFN, and any other type through eight string-storage
							// reads whose first run of digits becomes the LFN.
							if(firmwareIssue == 85 || firmwareIssue == 87 || firmwareIssue == 82 || firmwareIssue == 83){
								LFN_HOLDER = getLFN(inputStream, outputStream, firmwareIssue);
								}
									
									
							 else {
							byte[] ba = new byte[0];

							for (int i2 = 0; i2 < 8; i2++){
								outputStream.write(READ_STRING_STORAGE);
								// Each of the eight string-storage requests waits 100 ms, then
								// appends every waiting byte after the confirmation byte to ba.
								try { Thread.sleep(STND_WAIT_TIME); } catch (InterruptedException e) {}
								if (inputStream.read() == CONFIRM_READ_STRING_STORAGE){
									while (inputStream.available() > 0){//pick up the lfn
										byte[] holder = new byte[ba.length + 1];
										System.arraycopy(ba, 0, holder, 0, ba.length);
										holder[holder.length - 1] =  (byte) inputStream.read();
										ba = holder;
									}
								}
							}
							String holder = new String(ba);
							holder = holder.trim();
							char[] ca = holder.toCharArray();
							int startCounter = 0;
							int endCounter =0;

							// the LFN is the first run of digits in the stored string
							for (int q = 0; q < ca.length; q++){
								if (Character.isDigit(ca[q])){
									startCounter =q;
									break;
								}
							}
							// Example: trimmed text "ABC123 X" gives startCounter 3 and endCounter
							// 6, so LFN_HOLDER is "123". Text with no digits leaves startCounter 0
							// and endCounter at the first character, giving an empty LFN; empty
							// text also gives "".
							endCounter = ca.length;
							for (int t = startCounter; t < ca.length; t++){
								if (!Character.isDigit(ca[t])){
									endCounter = t;
									break;
								}
							}
							if (debug) System.out.println("LoggerIdentifier LFN holder = " + holder + " ca.length = " + ca.length + " endCounter = " + endCounter + " startCounter = " + startCounter);
							LFN_HOLDER = holder.substring(startCounter, endCounter);
							 }
							inputStream.close();
							outputStream.close();
							serialPort.close();
							return firmwareIssue;
						}
					}
				}
			}
			catch(IOException e){
				if (debug) System.out.println("interrogatePort 8  exception " + e.getMessage());}

		}

		// All ten attempts failed: close everything and report no device.
		try{
			inputStream.close();
			outputStream.close();
			serialPort.close();
		} catch (Exception e){
			if (debug) System.out.println("interrogatePort 9  exception " + e.getMessage());
		}

		return 0;	
	}


	// Method to see if a port has a logger attached to it.
	private static byte interrogatePort(CommPortIdentifier tempId){


		// Combined probe used by getLoggerIdentifiers(Vector): it tries 9600 baud first (plain
		// request, then the resets and five baud-set retries), then one READ_FIRMWARE at 460800.
		// It returns the type byte and sets loggerVersion but never asks for an LFN, so LFN_HOLDER
		// keeps its previous value.
		SerialPort serialPort;
		try{
			serialPort = (SerialPort) tempId.open("LoggerIdentifier", 2000);
			try {
				// The port is set to 9600 before the streams are fetched; if the setting is
				// refused, the port is closed and 0 returned.
				serialPort.setSerialPortParams(9600,SerialPort.DATABITS_8,SerialPort.STOPBITS_1,SerialPort.PARITY_NONE);
			} 
			catch (UnsupportedCommOperationException f) {
				serialPort.close();
				return 0;
			}
		}
		catch (PortInUseException f){
			return 0;
		}
		InputStream inputStream;
		OutputStream outputStream;

		try{
			inputStream = serialPort.getInputStream();
			outputStream = serialPort.getOutputStream();
		}
		catch(IOException e){
			if (debug) System.out.println("interrogatePort 1a  exception " + e.getMessage());
			serialPort.close();
			return 0;
		}

		try {
			inputStream.skip(inputStream.available());
		}
		catch (IOException e ){
			if (debug) System.out.println("interrogatePort 4a  exception " + e.getMessage());
		}
		if (garminCommandsOnly){
			if (debug) System.out.println("LoggerIdentifier garminCommandsOnly");
			try{ 
				outputStream.write(GARMIN_WAKEUP);
				if (debug) System.out.println("In logger indentifier, first sending outputStream.write(GARMIN_WAKEUP)");
			}
			catch(IOException e){}
			//need to wait for a sync.
			try { 
				Thread.sleep(LONG_WAIT_TIME);
				if (debug) System.out.println("In logger indentifier, sync waiting  in outputStream.write(GARMIN_WAKEUP)");
			} catch (InterruptedException e) {}
			// Waited  for long enough for it all to come in.  But is it a reply?
			byte firmwareIssue = 0;
			try{
				if(inputStream.available() > 8){
					if (debug) System.out.println("In GARMIN_WAKEUP was > 8");
					byte[] ba = new byte[8];
					for (int i = 0; i < 8; i++){
						ba[i] =   (byte) inputStream.read(); 
						if (debug) System.out.println("In GARMIN_WAKEUP " + i + "was " + ba[i]);
					}
					for (int i = 0; i < 8; i++){
						if (GARMIN_REPLY[i] !=ba[i]){
							 firmwareIssue = 0;
							break;
						}
						
						firmwareIssue = 2;
						
					}
					//clean up 
					inputStream.skip(inputStream.available());
					if (debug) System.out.println("In GARMIN_WAKEUP was Garmin firmwareIssue = " + firmwareIssue);
				}
				inputStream.close();
				outputStream.close();
				serialPort.close();
			}
			catch (IOException e){}

			return firmwareIssue;
		}//end of Garmin code
		try{
			outputStream.write(READ_FIRMWARE);
		}
		catch(IOException e){
			if (debug) System.out.println("interrogatePort 5a  exception " + e.getMessage());
		}
		try { Thread.sleep(LONG_WAIT_TIME);
		}
		catch (InterruptedException e) {
			if (debug) System.out.println("interrogatePort 6a  exception " + e.getMessage());
			}
		try{
			if(inputStream.available() > 0 ) {
				// On success the version byte is read, the rest of the reply is left unread, and
				// the streams are closed at once.
				if (inputStream.read() == CONFIRM_FIRMWARE){
					byte firmwareIssue = (byte) inputStream.read();
					loggerVersion = (byte) inputStream.read();
					inputStream.close();
					outputStream.close();
					serialPort.close();
					return firmwareIssue;
				}
			}
		}
		catch(IOException e){
			if (debug) System.out.println("interrogatePort 7a  exception " + e.getMessage());}

		try{
			outputStream.write(SHORT_RESET);
		}
		catch(IOException e){
			if (debug) System.out.println("interrogatePort 8a  exception " + e.getMessage());
		}
		try { Thread.sleep(SYNC_WAIT_TIME); } catch (InterruptedException e) {}
		try{
			outputStream.write(RESET);
		}
		catch(IOException e){
			if (debug) System.out.println("interrogatePort 9a  exception " + e.getMessage());}
		try { Thread.sleep(STND_WAIT_TIME); } catch (InterruptedException e) {}
		// Five baud-set attempts here, against ten in the isHighSpeed variant; each confirmation
		// is followed by the same 5 ms polling for roughly 400 ms.
		for (int i = 0; i < 5; i++){
			try { 
				outputStream.write(SET_BAUD_9600);
			}
			catch(IOException e){if (debug) System.out.println("interrogatePort 10a  exception " + e.getMessage()); continue;}
			try { Thread.sleep(LONG_WAIT_TIME);
			} 
			catch (InterruptedException e) {}
			try{
				if(inputStream.available() > 0 ) {
					if (inputStream.read() == CONFIRM_BAUD_9600){	
						if (debug) System.out.println("in Loggeridentifier loop = " + i);
						inputStream.skip(2);
						//BAUD RATE IS SET.  Logger IS WAKING.
						outputStream.write(READ_FIRMWARE);
						try { Thread.sleep(SYNC_WAIT_TIME); } catch (InterruptedException e) {}
						long waitStart = System.currentTimeMillis();
						while(inputStream.available() == 0) {//wait
							if (System.currentTimeMillis() - waitStart > VERY_LONG_WAIT_TIME) break;
							try { Thread.sleep(SYNC_WAIT_TIME); } catch (InterruptedException e) {}
						}
						if (inputStream.available() == 0) continue;
						if (inputStream.read() == CONFIRM_FIRMWARE){

							byte firmwareIssue = (byte) inputStream.read();
							loggerVersion = (byte) inputStream.read();
							inputStream.close();
							outputStream.close();
							serialPort.close();
							if (debug) System.out.println("in Loggeridentifier firmwareIssue = " + firmwareIssue);
							return firmwareIssue;
						}
					}
				}
			}
			catch(IOException e){if (debug) System.out.println("interrogatePort 11a  exception " + e.getMessage());}
		}
		/* now try with high speed */
		try {
			// Last resort: switch the same open port to 460800 baud and send one firmware request.
			serialPort.setSerialPortParams(460800,SerialPort.DATABITS_8,SerialPort.STOPBITS_1,SerialPort.PARITY_NONE);
		} 
		catch (UnsupportedCommOperationException f) {
			serialPort.close();
			return 0;
		}
		try{
			// The streams are fetched again after the speed change, before the request is written.
			inputStream = serialPort.getInputStream();
			outputStream = serialPort.getOutputStream();
		}
		catch(IOException e){
			if (debug) System.out.println("interrogatePort 1a  exception " + e.getMessage());
			serialPort.close();
			return 0;
		}
		if (debug) System.out.println("writing READ_FIRMWARE at " + serialPort.getBaudRate() + " on port " + tempId.getName());
		try{
			outputStream.write(READ_FIRMWARE);
		}
		catch(IOException e){
			if (debug) System.out.println("interrogatePort 2a  exception " + e.getMessage());
		}
		try { Thread.sleep(LONG_WAIT_TIME);} catch (InterruptedException e) {}
		try{
			if(inputStream.available() > 0 ) {
				if (inputStream.read() == CONFIRM_FIRMWARE){

					byte firmwareIssue = (byte) inputStream.read();
					loggerVersion = (byte) inputStream.read();

					inputStream.close();
					outputStream.close();
					serialPort.close();
					return firmwareIssue;
				}
			}
		}
		catch(IOException e){
			if (debug) System.out.println("interrogatePort 3a  exception " + e.getMessage());}

		try{
			inputStream.close();
			outputStream.close();
			serialPort.close();
		} catch (Exception e){
			if (debug) System.out.println("interrogatePort 12a  exception " + e.getMessage());
		}


		return 0;
	}

	/**
	 * Runs a wireless discovery and builds one identifier for each device whose type byte is
	 * non-zero, using RFAddresses and RFLFNArray at the same index. When discovery fails or finds
	 * nothing, the single-zero array yields an empty vector and the static arrays are not read.
	 */
	public static Vector<LoggerIdentifier> getBluetoothLoggerIdentifiers(){
		byte tempLoggerType;
		Vector<LoggerIdentifier> logVect = new Vector<LoggerIdentifier>();
		
		byte[] tempLoggerTypeArray = interrogateWirelessForLoggers();
		
		for (int j = 0; j < tempLoggerTypeArray.length; j++){
			tempLoggerType = tempLoggerTypeArray[j];

			if (tempLoggerType != 0){
				logVect.addElement(new LoggerIdentifier(tempLoggerType, RFAddresses[j], RFLFNArray[j] ));
			}
		}
		if (debug){			
						
			for (int i = 0; i < logVect.size(); i++){
				if (debug) System.out.println("NonSS-WirelesslogVect element[" + i +"] = " + logVect.elementAt(i).loggerDescription);
			}
		}
		return logVect;
	}
	

	/**
	 * Asks the device for its LFN in two steps: send the pointer command (WL form for 87, GL form
	 * otherwise) and wait for CONFIRM_SETLFNPOINTER, then send READ_STRING_STORAGE and wait for
	 * CONFIRM_READ_LFN. After a 400 ms pause it reads every waiting byte and returns at most the
	 * first three characters. Any stage that passes the 5000 ms deadline returns "", and an
	 * IOException returns what was collected so far.
	 */
	public static String getLFN(InputStream inputStream, OutputStream outputStream, byte FirmwareVersion){

		String RFLFN2 = "";
		String box = "";
		byte[] ba  = new byte[1];

		try{
			if (debug) System.out.println("in getLFN u = " + FirmwareVersion);
			inputStream.skip(inputStream.available());
			if (FirmwareVersion == 87)
				outputStream.write(SETLFNPOINTER_WL);
			else
				outputStream.write(SETLFNPOINTER_GL);
			long RFstartTime = System.currentTimeMillis();
			long RFendTime = RFstartTime + 5000;
			// This first read waits for a byte; later reads in the loops run only when available()
			// is positive, so the loops keep polling until a match or the deadline.
			ba[0] = (byte) inputStream.read();
			while(true) {	
				// ba[0] holds the last byte read; bytes before the confirmation are gathered into
				// box, which is only printed.
				if (ba[0] != CONFIRM_SETLFNPOINTER){
					if (inputStream.available() > 0) {
						ba[0] = (byte) inputStream.read();
						box = box.concat(new String(ba));
					}
				}	
				else {		
					if(debug)  if (debug) System.out.println("String box X = :" + box);	
					if (debug)  if (debug) System.out.println("in getLFN CONFIRM_SETLFNPOINTER (byte)inputStream.read() = " + ba[0]);
					box = "";
					inputStream.skip(inputStream.available());
					outputStream.write(READ_STRING_STORAGE);	
					while(true) {		
						// ba[0] still holds CONFIRM_SETLFNPOINTER on entry, so at least one new
						// byte must arrive before this stage can match.
						if (ba[0] != CONFIRM_READ_LFN){
							if (inputStream.available() > 0) {
								ba[0] = (byte) inputStream.read();
								box = box.concat(new String(ba));
							}
						}
						else {
							if(debug)  if (debug) System.out.println("String box Y = :" + box);
							if (debug)  if (debug) System.out.println("in getLFN CONFIRM_READ_LFN (byte)inputStream.read() = " + ba[0]);
							try { Thread.sleep(VERY_LONG_WAIT_TIME);
							} catch (InterruptedException e) {}

							while(true) {				
								// Returns once the input is empty; for example, waiting bytes
								// "123\r" become "123" after the three-character cut, while "12"
								// is kept whole.
								if(inputStream.available() == 0){
									//keep only the first three characters of the LFN
									if (RFLFN2.length() > 2){
										RFLFN2 = RFLFN2.substring(0, 3);
									}
									if (debug) System.out.println("in getLFN RFLFN2 = " + RFLFN2);
									inputStream.skip(inputStream.available());
									return RFLFN2;
								}
								ba[0] = (byte) inputStream.read();
								RFLFN2 = RFLFN2.concat(new String(ba));
								if (debug)  if (debug) System.out.println("in getLFN RFLFN2 while loop = " + RFLFN2);
								// The deadline is checked after each byte, so a reply still
								// arriving after 5000 ms is dropped and "" returned.
								if ( RFendTime < System.currentTimeMillis()){
									if(debug)  if (debug) System.out.println("breaking at time  :" + System.currentTimeMillis());
									return "";
								}
							}
						}
						if ( RFendTime < System.currentTimeMillis()){
							if(debug)  if (debug) System.out.println("breaking at time  :" + System.currentTimeMillis());
							return "";
						}
					}
				}
				if ( RFendTime  < System.currentTimeMillis()){
					if(debug)  if (debug) System.out.println("breaking at time  :" + System.currentTimeMillis());
					return "";
				}
			}
		}
		catch(IOException e){}	
		return RFLFN2;
	}

	/**
	 * Runs a device inquiry through RemoteDeviceDiscovery, then, for each discovered device, opens
	 * its connection URL and sends READ_FIRMWARE up to ten times, 90 ms apart. A confirmed reply
	 * stores the type byte in firmwareIssueArray and the LFN in RFLFNArray, and is followed by
	 * POWER_DOWN. The result has one entry per discovered device, 0 where the device was skipped
	 * or did not answer; {0} is returned when discovery can't start or finds nothing.
	 */
	private static byte[] interrogateWirelessForLoggers(){
		
		try {
			rdc = new RemoteDeviceDiscovery();
		} catch (IOException io) {
			if (debug) System.out.println("interrogateWirelessForLoggers IOException " + io.getMessage());
			return new byte[]{0};
		} catch (InterruptedException ioo) {
			return new byte[]{0};
		}
        InputStream ips = null;
		OutputStream ops = null;
		
		// Results of earlier inquiries are cleared first; the device count below is read right
		// after startInquiry returns.
		rdc.clearDetectedDevices();
		rdc.startInquiry();
	
		int arraySize = RemoteDeviceDiscovery.devicesDiscovered.size();
		if (debug) if (debug) System.out.println("after inquiryCompletedEvent devicesDiscovered.size() = " + arraySize);
		
			if (arraySize	== 0){
				return new byte[]{0};
			}
		

		
			byte[] firmwareIssueArray = new byte[arraySize];
			String holderOfLoggers = "Logger"; /*default*/
			if (RemoteDeviceDiscovery.devicesDiscovered.size()  > 1){
				holderOfLoggers = "Loggers";
			}
			if (debug) if (debug) System.out.println("jTimingSplashFrameMessage is >   Found " + arraySize + " " + holderOfLoggers + ". Now processing details." );	
			// Both static arrays are replaced on every scan and sized to the discovery count.
			RFAddresses = new String[arraySize];
			RFLFNArray = new String[arraySize];

			
			for (int i = 0; i < arraySize; i++ ){
				firmwareIssueArray[i] = 0; /* default */
				if (debug) if (debug) System.out.println("Service search started i = " +  i );
			
				String connectionURL = rdc.geConnectionURL(RemoteDeviceDiscovery.devicesDiscovered.elementAt(i));
				if (debug) System.out.println("Service search Completed in LoggerIdentifier interrogation()");
				if (debug) System.out.println("connectionURL = " + connectionURL );
				if (debug) System.out.println("bluetoothaddress = " + RemoteDeviceDiscovery.devicesDiscovered.elementAt(i).getBluetoothAddress() );
				
				// Skipped devices keep type 0 and null array entries;
				// getBluetoothLoggerIdentifiers ignores type 0, so it never reads those nulls.
				if (connectionURL == null) continue;		//skip devices without a connection URL
				StreamConnection c = null;
				ips = null;
				ops = null;
				try {
					String lfn  = RemoteDeviceDiscovery.devicesDiscovered.elementAt(i).getFriendlyName	(true);
					if (debug ) if (debug) System.out.println("lfn " + lfn);
					if (lfn == null || lfn.indexOf("SPP") == -1) continue;   //only devices offering SPP are checked
					// The URL is recorded before the connection attempt, so a device that fails
					// later still has its address stored but keeps type 0.
					RFAddresses[i] = connectionURL;
					if(debug) if (debug) System.out.println("RFAddresses[" + i +"] = " + RFAddresses[i]);
					c = (StreamConnection)Connector.open(connectionURL);
					ips = c.openInputStream();
					ops = c.openOutputStream();
					int j = 0;
					byte u;
					while (j < 10){	
						if (debug) System.out.print(" " + j + "LI ," );
						ips.skip(ips.available());
						ops.write(READ_FIRMWARE);
						try { Thread.sleep(LONG_WAIT_TIME);
						} catch (InterruptedException e) {}
						if(ips.available() > 0 ) {
							//if yes to the above, check to see if it is a logger.
							if (ips.read() == CONFIRM_FIRMWARE){
								u = (byte) ips.read();
								if (debug ) if (debug) System.out.println("In logger connectToRFDevice, first reply to'read firmware' is confirmed u = " + u);
								ips.skip(ips.available());
								// u selects which pointer command getLFN sends.
								RFLFNArray[i] = getLFN(ips, ops, u);
								firmwareIssueArray[i] = u;
								ops.write(POWER_DOWN);
								break;
							}
						}
						j++;
					}
					try {
						ips.close();
						ops.close();
						c.close();
						
					} catch (IOException e)	{}
					if (firmwareIssueArray[0] !=0){
					}
				} catch (IOException e) {
					// A failure on one device closes whatever was opened, and the loop continues
					// with the next index.
					if (debug) System.out.println("interrogateWirelessForLoggers IOException " + e.getMessage());
					try { if (ips != null) ips.close(); } catch (IOException x) {}
					try { if (ops != null) ops.close(); } catch (IOException x) {}
					try { if (c != null) c.close(); } catch (IOException x) {}
				}
			}
			
		return	firmwareIssueArray;
	}



	/**
	 * Connects to one wireless URL and sends READ_FIRMWARE up to ten times, 90 ms apart. The first
	 * CONFIRM_FIRMWARE reply gives the type byte, its LFN is fetched with getLFN and a wireless
	 * LoggerIdentifier is returned. Returns null if every attempt goes unanswered or the
	 * connection can't be opened; unlike the discovery scan, no POWER_DOWN is sent.
	 */
	public static LoggerIdentifier connectToRFDevice(String address){
		if (debug) System.out.println("connectToRFDevice: address = " + address);
		StreamConnection c;
		InputStream is = null;
		OutputStream os = null;
		
		String connectionURL = address;
		String localLFN = "";
		if(debug)  if (debug) System.out.println("In loggerIdentifier for WL or GL_BT,  connectToRFDevice().");
		try {
			c = (StreamConnection)Connector.open(connectionURL);
			is = c.openInputStream();
			os = c.openOutputStream();
			byte u;
			for (int j = 0; j < 10; j++){	
				if (debug) System.out.print(" "+j+"LI ," );
				is.skip(is.available());
			    // An IOException during one attempt ends only that attempt, and the loop moves on
			    // to the next.
			    try{
					os.write(READ_FIRMWARE);		
					if (debug) System.out.println("CTRFD  In logger indentifier, first sending read firmware");
					//need to wait for a sync.
					try { 
						Thread.sleep(LONG_WAIT_TIME);
						if (debug) System.out.println("CTRFD  In logger indentifier, sync waiting");
					} catch (InterruptedException e) {}
					if(is.available() > 0 ) {
						//if yes to the above, check to see if it is a logger.
						if (is.read() == CONFIRM_FIRMWARE){
							u = (byte) is.read();
							if (debug ) if (debug) System.out.println("CTRFD In logger connectToRFDevice, first reply to'read firmware' is confirmed u = " + u);
							is.skip(is.available());
							localLFN = getLFN(is, os, u);
							is.close();
							os.close();
							c.close();
							return new LoggerIdentifier(u, address, localLFN );
							
						}
					}
			    }
			    catch (IOException e2){}
		    }
			try {
				is.close();
				os.close();
				c.close();
			} catch (IOException e3) {}
			return null;
		} catch (IOException e) {
			if (debug) System.out.println("Some IOException in connectToRFDevice " + e.getMessage());	
			
			return null;
		}
}

	/**
	 * Keeps only the characters for which Character.isLetterOrDigit is true, in their original
	 * order: the first pass marks and counts them to size the result, and the second copies them.
	 * Example: "1 2-3a" gives "123a"; an empty string gives an empty string.
	 */
	private String removeNonChars(String input){
		char[] ca = input.toCharArray();
		int[] answer = new int[ca.length];
		int total = 0;
		for (int i =0; i < input.length(); i++){

			if(!Character.isLetterOrDigit(ca[i])){
				answer[i] = 0;}

			else {
				answer[i] = 1;
				total++;
			}
		}
		char[] reply = new char[total];
		int counter =0;
		for(int j = 0; j < ca.length; j++ ){
			if(answer[j] == 1){
				reply[counter] = ca[j];
				counter++;}
		}

		return new String(reply);
	}

	/**
	 * Serial-port constructor: reduces the LFN to letters and digits, names the type byte, and
	 * builds both descriptions. It reads the static loggerVersion, so it must follow the probe
	 * that set it, and portId must be non-null because getName is called on it.
	 */
	public LoggerIdentifier(byte typeByte, CommPortIdentifier portId, String RFLFN3){
		if (debug) System.out.println("constructing logger of type " + typeByte + " RFLFN3 = " +  RFLFN3 + " loggerVersion " + loggerVersion);
		RFLFN3 = removeNonChars(RFLFN3);
		if (debug) System.out.println(" RFLFN3 again = " + RFLFN3);
		String logName;
		switch (typeByte){
		case 85: 
			logName = "UL";
			break;
		case 87: 
			logName = "WL";
			break;
		case 83: 
			logName = "GL Wireless";
			break;
		case 74: 
			logName = "GLE Wireless";
			break;
		case 75: 
			logName = "GLE";
			break;
		case 82: 
			logName = "GL";
			break;
		case 65: 
			logName = "Philip Harris CL50";
			break;
		case 66: 
			logName = "Universal Interface";
			break;
		case 67: 
			logName = "Philip Harris CL200";
			break;
		case 68: 
			logName = "UniLab Control Cube";
			break;
		case 69: 
			logName = "Dl Plus";
			break;
		case 70: 
			logName = "Philip Harris CL400";
			break;
		case 71: 
			logName = "XD";
			break;
		case 72: 
			logName = "HandySense";
			break;
		case 51: 
			logName = "Logbook with remote capability";
			break;
		case 53: 
			logName = "Logbook with control capability";
			break;
		case 55: 
			logName = "Logbook with remote & control capability";
			break;
		case 49: 
			logName = "Logbook Basic Configuration";
			break;
		case 54: 
			logName = "Logbook with timing, remote & control capability";
			break;
		case 2: 
			logName = "Garmin etrex";
			break;
		case 3: 
			logName = "Ohaus SP 402";
			break;
		case 56:
			// an ML reporting logger version 50 is a Log-Box
			if (loggerVersion == 50){
				// Rewriting typeByte here makes loggerType 57, which open() maps to LogBox.
				typeByte = 57;
				logName = "Log-Box";
				break;
			}
			
			
				logName = "ML";
				break;
				
		// Types without a name still get an identifier; open() returns null for any type it has no
		// case for, and that includes several of the named types above.
		default:
			logName = "Unknown device";				
		}					
		loggerType = typeByte;
		thisLoggerPortId = portId;
		// Types 2 and 3 get a description with no Logbook prefix and no LFN. For example, type 82
		// with LFN "123" on port COM3 gives "Logbook GL 123 on USB COM3" and the short form "GL
		// 123".
		if (logName.equals("Ohaus SP 402")){
			loggerDescription = logName + " on USB " + portId.getName();
		}
		else if (logName.equals("Garmin etrex")){
			loggerDescription = logName + " on USB " + portId.getName();
		}
		else{
		loggerDescription = "Logbook " + logName + " " + RFLFN3 + " on USB " + portId.getName();
		}
		shortLoggerDescription = logName + " " + RFLFN3;
	}

	/**
	 * Wireless constructor: no port, the connection URL kept in thisRFAddress, and only types 87,
	 * 83 and 74 named. The LFN is used as given, without removeNonChars, and the short description
	 * ends in " on Bluetooth".
	 */
	private LoggerIdentifier(byte typeByte, String RFAddress, String RFLFN3){
		if (debug) System.out.println("constructing logger of type " + typeByte);
		String logName;
		switch (typeByte){
		case 87: 
			logName = "WL";
			break;
		case 83: 
			logName = "GL Wireless";
			break;
		case 74: 
			logName = "GLE Wireless";
			break;
			
		default:
			logName = "Unknown device";				
		}					
		loggerType = typeByte;
		thisLoggerPortId = null;
		loggerDescription = "Logbook " + logName + " "+ RFLFN3;
		shortLoggerDescription = logName+ " " + RFLFN3 + " on Bluetooth";
		thisRFAddress = RFAddress;
	}



	public byte getLoggerType(){
		return loggerType;
	}

	/**
	 * Connection URL for wireless identifiers; null for serial ones.
	 */
	public String getPortAddress(){
		return thisRFAddress;
	}

	/**
	 * Only for serial identifiers: wireless ones have a null port id, so this call throws
	 * NullPointerException for them.
	 */
	public String getPortName(){
		return thisLoggerPortId.getName();

	}

	public CommPortIdentifier getPortId(){
		return thisLoggerPortId;	 
	}

	public String getLoggerDescription(){
		return loggerDescription;
	}

	/**
	 * Builds the Logger for this identifier. For a serial device it opens the port under owner
	 * name "jDisc" with a 2000 ms timeout and sets 9600 baud, 8 data bits, 1 stop bit, no parity;
	 * the opened port goes to the Logger constructor and is not closed here. Wireless types get a
	 * null port plus the connection URL. Returns null for types without a case or when anything
	 * throws.
	 */
	public Logger open(){
		SerialPort tempSP = null;
		InputStream tempIS = null;
		OutputStream tempOS = null;
		try{
			if (thisLoggerPortId != null){
				if (debug) System.out.println("open() constructing logger of type " + loggerType);
				tempSP = (SerialPort) thisLoggerPortId.open("jDisc", 2000);
				tempIS = tempSP.getInputStream();
				tempOS = tempSP.getOutputStream();
				try {
					tempSP.setSerialPortParams(9600,SerialPort.DATABITS_8,SerialPort.STOPBITS_1,SerialPort.PARITY_NONE);
				} 
				catch (UnsupportedCommOperationException e) {
					tempSP.close();
					if (debug) System.out.println("open() constructing nothing");
				}
			}
			
			
			// Types 87, 83 and 74 also receive thisRFAddress; the other cases get only the port
			// and the two descriptions.
			switch (loggerType){
			case 85: 
				return new LogbookUL(tempSP, loggerDescription, shortLoggerDescription);
			case 87: 
				return new LogbookWL(tempSP, loggerDescription, shortLoggerDescription, thisRFAddress);
			case 83: 
				return new LogbookGL_Wireless(tempSP, loggerDescription, shortLoggerDescription, thisRFAddress);
			case 74: 
				return new LogbookGL_Phase2_Wireless(tempSP, loggerDescription, shortLoggerDescription, thisRFAddress);
			case 75: 
				return new LogbookGL_Phase2(tempSP, loggerDescription, shortLoggerDescription);
			case 82: 
				return new LogbookGL_USBOnly(tempSP, loggerDescription, shortLoggerDescription);
			case 71: 
				return new LogbookXD(tempSP, loggerDescription, shortLoggerDescription);
			case 56: 
				return new LogbookML(tempSP, loggerDescription, shortLoggerDescription);
			case 72: 
				return new HandySense(tempSP, loggerDescription, shortLoggerDescription);
			case 57: 
				return new LogBox(tempSP, loggerDescription, shortLoggerDescription);
			case 2: 
				return new Garmin_etrex(tempSP, loggerDescription, shortLoggerDescription);
			case 3: 
				if (debug) System.out.println("open() 2 constructing logger of type " + loggerType);
				return new OhausScoutProFourZeroTwo(tempSP, loggerDescription, shortLoggerDescription);
			default:
				break;
			}
		}catch (Exception e){}
		// Reached when opening or construction threw, or the type has no case. The streams and
		// port are closed here when they were opened.
		try 
		{
			if (thisLoggerPortId != null){
				tempOS.close();
				tempIS.close();
				tempSP.close();
			}
		}catch (Exception e){}

		return null;
	}

}
