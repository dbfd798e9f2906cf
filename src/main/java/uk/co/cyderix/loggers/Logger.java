package uk.co.cyderix.loggers;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.swing.SwingUtilities;

import uk.co.cyderix.absensors.DerivedSensor;
import uk.co.cyderix.absensors.FileSensorResourceAbsens;
import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.absensors.SensorResourceException;
import uk.co.cyderix.absensors.Unit;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.data_management.MeterPoint;
import uk.co.cyderix.data_management.SensorDatum;
import uk.co.cyderix.data_management.TimeDataType;
import uk.co.cyderix.garmin.GarminPIDCommandConstants;
import uk.co.cyderix.garmin.GarminPIDTypeConstants;
import uk.co.cyderix.io.AveragedDataStream;
import uk.co.cyderix.io.FinalizedException;
import uk.co.cyderix.io.LargeVectorLogStream;
import uk.co.cyderix.io.LogStream;
import uk.co.cyderix.io.MeterStream;
import uk.co.cyderix.io.NumTracksException;
import uk.co.cyderix.io.PreserveLiteralByteValueInputStream;
import uk.co.cyderix.io.VectorLogStream;
import uk.co.cyderix.loggers.exceptions.LoggerException;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.recording.InetLoggerUploader;
import uk.co.cyderix.recording.RecordMeterRun;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.RemoteLogTypes;
import uk.co.cyderix.recording.RemoteRecord;
import uk.co.cyderix.recording.SetupSensorSDALookupArrayRun;
import uk.co.cyderix.recording.TrackDescriptor;
import uk.co.cyderix.utils.CheckLoggerStatusFluffer;
import uk.co.cyderix.utils.TimeConstants;

/**
	 * The primary class responsible for hardware-level control of
	 * Logger objects. UI stuff is done elsewhere.
	 */

public abstract class Logger
		extends Component
		implements RemoteLogTypes, GarminPIDTypeConstants, GarminPIDCommandConstants, TimeConstants, LoggerTypeConstants {

	private static final long serialVersionUID = -6565525342521905096L;

	/**
	 * static fields for different states of battery charge
	 */
	public static final int BATT_CRITICAL = 0;
	public static final int BATT_EMPTY = 1;
	public static final int BATT_LESS_ONE_THIRD = 2;
	public static final int BATT_ONE_TO_TWO_THIRDS = 3;
	public static final int BATT_MORE_TWO_THIRDS = 4;
	public static final int BATT_HEALTHY = 5;
	public static final int BATT_MAINS = 6;

	/**
	 * fields for dealing with sensor ID and sensor range data
	 */
	public static final int ID = 0;
	public static final int RANGE = 1;

	/**
	 * 400 zero bytes written to wake up a logger that does not answer.
	 */
	private final static byte[] RESET;

	protected static byte[] RESET_COMMAND = new byte[200];

	/**
	 * two zero bytes sent to wake up the USB connection
	 */
	protected static byte[] USB_WAKEUP = new byte[] { 0, 0 };

	static {
		RESET = new byte[400];
		for (int i = 0; i < RESET.length; i++) {
			RESET[i] = 0;
		}
		for (int i = 0; i < RESET_COMMAND.length; i++) {
			RESET_COMMAND[i] = 0;
		}
	}
/**
 * FAST_MICRO_SECOND_TIMES holds values for the fast logging for 1 to 10 channels
 * answered in microseconds.
 */
	public static final int[] FAST_MICRO_SECOND_TIMES = { 61, 122, 244, 488, 976, 1950, 3900, 7800,
			15600, 31200 };

	protected final static int TIMEOUT_DELAY = 500;
	/**
	 * Each confirmation is the command byte minus one: READ_FIRMWARE 0x30 is confirmed by 0x2f and
	 * SET_BAUD_9600 0x3c by 0x3b.
	 */
	protected final static byte[] SET_BAUD_9600 = new byte[] { 0x3c };
	protected final static byte[] CONFIRM_BAUD_9600 = new byte[] { 0x3b };
	protected final static byte[] READ_FIRMWARE = new byte[] { 0x30 };
	protected final static byte[] CONFIRM_FIRMWARE = new byte[] { 0x2f };
	protected final static int CONFIRM_FIRMWARE_BYTE = 0x2f;
	protected final static byte[] READ_SENSORS = new byte[] { 0x54 };
	protected final static byte[] READ_RANGES = new byte[] { (byte) 0x8a };
	protected final static byte[] READ_DATE = new byte[] { (byte) 0x84 };
	protected final static byte SET_DATE = (byte) 0x82;
	protected final static byte[] CLEAR_ALL_FILES = new byte[] { (byte) 0xee, 0, (byte) 0xc0 };
	protected final static byte[] POWER_DOWN = new byte[] { (byte) 0x74 };
	protected final static byte[] STAY_AWAKE = new byte[] { (byte) 0x70 };
	protected final static byte[] READ_VALUES = new byte[] { 0x40 };
	protected final static byte[] READ_VALUES_PHASE2 = new byte[] { (byte) 0x41 };

	protected final static byte[] READ_BATTERY = new byte[] { (byte) 0x72 };

	protected final static byte[] POWER_UP_SENSORS = new byte[] { (byte) 0x36 };
	protected final static byte[] CONFIRM_POWER_UP_SENSORS = new byte[] { (byte) 0x35 };
	protected final static byte ADMINISTRATE_MEMORY = (byte) 0xee;

	protected final static byte[] ROM_VERSION_FINDER = new byte[] { (byte) 0xfe, (byte) 0x02,
			(byte) 0x00 };
	protected final static byte[] GL_ROM_VERSION_FINDER = new byte[] { (byte) 0xfe, (byte) 0x02,
			(byte) 0x04 };
	protected final static byte[] BOOTLOADER = new byte[] { (byte) 0xf8, (byte) 0xc3 };
	protected final static byte[] CONFIRMBOOTLOADER = new byte[] { (byte) 0xf7, (byte) 0xc2 };
	protected final static byte[] ENTER_BOOTLOADER = new byte[] { (byte) 0xfe, (byte) 0xb5, 0x4d,
			(byte) 0xfe };
	protected final static int CONFIRM_ENTER_BOOTLOADER = 0xb4;
	protected final static int ENTERED_BOOT = 0x00;
	protected final static byte BOOTLOADER_BLOCK_SEND = (byte) 0xf8;
	public final static byte MAINCODE_BLOCKS = (byte) 0xc3;
	public final static byte CONFIG_BLOCKS = (byte) 0x35;
	public final static byte ID_BLOCKS = (byte) 0x5a;
	public final static byte CHECKSUM_REQUEST = (byte) 0xb5;

	private final static byte[] SHORT_RESET = new byte[] { 0, 0 };

	/**
	 * Milliseconds, passed to Thread.sleep.
	 */
	protected static final int SYNC_WAIT_TIME = 21;
	protected static final int STND_WAIT_TIME = 100;
	private static final long LONG_WAIT_TIME = 90;
	private static final long TWO_HUNDRED_MILLIS_WAIT = 200;
	private static final long VERY_LONG_WAIT_TIME = 400;

	protected final static int SETBAUD_WAIT_TIME = 100;
	protected final static int SHORT_WAIT_TIME = 100;
	protected final static int COMM_BREAK = 320;

	/**
	 * Masks for the packed low bits: two bits per channel, with channel 1 in the top pair.
	 */
	protected final static int[] SHIFT_INTS = { 0xc0, 0x30, 0x0c, 0x03 };
	/**
	 * Masks for the high and low nibble of a packed byte.
	 */
	protected final static int[] SHIFT_INTS_2 = { 0xf0, 0x0f };

	protected final static long SEVENTEEN_SECONDS_AS_MILLIS = 17 * 1000;
	/**
	 * sendBytes uses a tenth of this, 500 ms, as its default reply timeout.
	 */
	protected final static long MILLISECOND_TIMEOUT_DELAY = 5000;

	public final static int FAST_PERP_START_SPEED = 10000;

	public final static int OVER_SAMPLE_RATE = 10;
	public final static int OVER_SAMPLE_DATA_ARRAY_LENGTH = 6;

	protected static final String IO_INIT_FAIL = "Failed to initialize IO";
	protected static final String DATE_OUT_OF_RANGE = "Date out of range";
	protected static final String INVALID_FAST_TIME = "Not a valid fast time interval for this Logger";
	protected static final String IO_FAIL = "IO Failure";
	protected final static String BROKEN_SERIAL = "Serial port is not responding correctly";

	// the sensor resource lookup, which gives the unit, sensor name, limits,
	// decimal places, etc. of the various sensors

	protected static FileSensorResourceAbsens sensorResourceAbsens;

	protected static BlueBoxChooser blueBoxChooser = new DefaultBlueBoxChooser();

	protected static Sensor[] dynaKarSensors;
	protected static Sensor[][] heartRateSensors;
	protected static Sensor[][] microphoneSensors;
	protected static Sensor[] ohausSensors;

	protected Sensor[][] ss;

	/**
	 * The listeners that are told about progress changes.
	 */
	protected Vector<PropertyChangeListener> changeListeners;

	/**
	 * The SerialPort object through which communication with the Logger is
	 * accomplished
	 */
	protected SerialPort serialPort;

	/**
	 * The input stream through which communication from the Logger is received
	 */
	protected PreserveLiteralByteValueInputStream is;

	/**
	 * the output stream through which commands to the Logger are sent
	 */
	protected DataOutputStream os;

	public int activeLogLength;

	/**
	 * a string containing the name of the Logger, used for informing the GUI
	 * what Logger is being used
	 */
	public String name;

	public String shortName;

	/**
	 * a string which stores the serial port name which the class is using to
	 * communicate with the serial port
	 */
	public String portName;

	/**
	 * a string which stores the Mac USB enumeration name
	 */
	public String USBEnumName;

	/**
	 * Defaults to 9600 but set otherwise in the constructor
	 */
	protected int baudRate = 9600;

	/**
	 * A two-dimensional array of sensor objects. The first dimension is the
	 * channel (4 in total); each channel holds its primary sensor at index 0
	 * followed by its derived sensors. Empty channels are null.
	 */
	protected Sensor[][] mainSensorsArray;
	
	

	/**
	 * Last id and range read per channel, indexed by ID and RANGE: -1 means never read and 255
	 * means an empty channel.
	 */
	protected int[][] recordOfIDAndRanges = new int[4][2];

	protected Thread byteToADCThread;
	
	protected Thread processThread;
	
	public Thread logThread;
	
	public Thread meterAveragingDataThread;
	
	public Thread heartRateMeterDataThread;
	
	
	/**
	 * stream which holds data that is actually going to the log
	 */
	public LogStream logStream;

	/**
	 * The Thread for the Meter
	 */
	public Thread meterThread;

	/**
	 * The Stream which holds latest value for each sensor.
	 */
	public MeterStream meterStream;
	
	public AveragedDataStream adStream;
	

	/**
	 * Shared by the wait loops of sendBytes and reset(); reset() clears it at its start.
	 */
	protected boolean timedOut;

	/**
	 * Set to true if this class can read from a GPS device
	 */
	protected boolean isGPSEnabled = false;

	/**
	 * Set to true if this Logger has a GPS remote log
	 */
	protected boolean hasGPSRemoteLog = false;

	/**
	 * Set to true if this class can bootload
	 */
	protected boolean isBootLoadable = false;

	protected int isOverSampling = 0;
	protected long endTime;

	/**
	 * Static, so shared by all Logger instances. It is set when any channel falls back to the
	 * unrecognised sensor.
	 */
	protected static boolean unrecognisedSensorExists = false;

	/**
	 * Indexed by channel - 1.
	 */
	protected static boolean[] unrecognisedSensorExistsArray = new boolean[4];

	public int loggerADCResolution = 10;

	protected Timer sendBytesTimer;
	protected CheckLoggerStatusFluffer checkLoggerStatusFluffer;
	protected Timer checkLoggerStatusTimer;
	protected static EventQueue evtq;
	protected LogbookControlListener lcl;

	/**
	 * True while an exchange holds the line; sendBytes spins up to 3000 ms for it to clear.
	 */
	protected volatile boolean sendingBytes;

	public boolean isUsingFastPerp = false;

	protected String RFAddress;

	protected boolean isConnectedWirelessly;

	protected long RFendTime;

	/**
	 * records on the Logger
	 */
	protected RemoteRecord[] remoteRecords;

	/**
	 * counter of number of files on device
	 */
	protected int fileCount = 0;

	protected int language;

	public int romVersion = 0;

	public int availableROM = 0;

	protected int codeCheckSum = 0;

	protected int issueNumber = 0;

	protected double completeVersionNumber;

	protected int firmWareVersion = 0;

	protected int progress = 0;

	public boolean needsFirmwareUpgrade = false;

	public boolean needsROMUpgrade = false;

	public boolean guiStateChanged = false;

	protected String ROMFileName;

	protected int downloadLength = 185;

	public String availableVersionKey = "";

	/**
	 * Static: one sensor group setting for every Logger. 1001 and 1007 limit lookups to
	 * primaryAlwaysOn sensors.
	 */
	public static int sensorGroupByGUI = ADVANCED;

	/**
	 * A table to store the previous ADC values of each channel
	 */
	public int[] previousADCs = new int[4];

	public static boolean debug = false;

	/**
	 * Static and shared. Used both to shorten the read interval and to stretch the time per stored
	 * point when over-sampling.
	 */
	public static int variableOverSampleRate = 10;

	private boolean isMeteringFlag = false;

	private boolean isMeterSleeping = false;

	protected boolean isLoggingFlag = false;

	/**
	 * Constructor for loggers without a serial port.
	 * @throws LoggerException
	 */
	protected Logger(String ln, String shortln) throws LoggerException {
		// Constructor for loggers with no serial link. serialPort is still null here, so portName
		// is set from the subclass type; other subclasses leave it null.
		evtq = Toolkit.getDefaultToolkit().getSystemEventQueue();
		enableEvents(0);
		changeListeners = new Vector<PropertyChangeListener>();
		if (debug) {
			System.out.println("Logger: using short constructor() shortln " + shortln);
		}
				name = ln;
		shortName = shortln;
		mainSensorsArray = new Sensor[4][];
		// important so that first recording works
		// the sensor fetcher needs to have values -1 if not otherwise assigned
		// first time
		for (int w = 0; w < recordOfIDAndRanges.length; w++) {
			recordOfIDAndRanges[w][0] = -1;
			recordOfIDAndRanges[w][1] = -1;
		}
		if (debug) {
			System.out.println("Logger: done short constructor() ");
		}
		if (serialPort == null) {
			if (this instanceof DynaKar) {
				portName = "HID Stream";
			} else if (this instanceof Microphone) {
				portName = "Microphone Stream";
			} else if (this instanceof InetLogger) {
				portName = "Inet Stream";
			}
		}
	}

	/**
	 * The primary constructor suitable for most dataloggers Subclasses should
	 * call super() to set these values, and then may modify them as required.
	 *
	 * @param sp Assigned to serialPort
	 * @param ln Assigned to name
	 * @param shortln Assigned to shortName
	 * @param baudRate Needed for initialisation of input and output streams
	 * @param q Assigned to RFAddress
	 * @throws LoggerException if the serial port or its streams cannot be set up
	 */
	protected Logger(SerialPort sp, String ln, String shortln, int baudRate, String q,
			String ROMFileName, String availableVersionKey) throws LoggerException {
		// The short constructor runs first and already sets the names, listeners and -1 records;
		// they are set again below.
		this(ln, shortln);
		evtq = Toolkit.getDefaultToolkit().getSystemEventQueue();
		enableEvents(0);
		changeListeners = new Vector<PropertyChangeListener>();
		// Must be set before resetNonSSStream below, which opens this address when sp is null.
		RFAddress = q;
		this.ROMFileName = ROMFileName;
		this.availableVersionKey = availableVersionKey;
		this.baudRate = baudRate;
		if (debug) {
			System.out.println("Logger: constructor() (sp == null)" + (sp == null) + " shortln "
					+ shortln + " baudRate " + baudRate + " availableVersionKey "
					+ availableVersionKey);
		}
		// A null port means a wireless link: the streams come from resetNonSSStream and portName
		// is fixed.
		if (sp == null) {
			resetNonSSStream();
			if (is == null) {
				throw new LoggerException(IO_INIT_FAIL);
			}
			isConnectedWirelessly = true;
			portName = "Bluetooth Stream";
		} else {
			serialPort = sp;
			portName = serialPort.getName();
			if (debug) {
				System.out.println("Logger: constructor() portName " + portName);
			}
			try {
				// 8 data bits, 1 stop bit and no parity, at the requested baud rate.
				serialPort.setSerialPortParams(baudRate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			}
			catch (UnsupportedCommOperationException f) {
				throw new LoggerIOException(BROKEN_SERIAL);
			}
			try {
				// serial port input and output streams are set up here
				is = new PreserveLiteralByteValueInputStream(serialPort.getInputStream());
				os = new DataOutputStream(serialPort.getOutputStream());
			} catch (IOException e1) {
				throw new LoggerException(IO_INIT_FAIL);
			}
		}
		name = ln;
		shortName = shortln;
		mainSensorsArray = new Sensor[4][];
		// important so that first recording works
		// the sensor fetcher needs to have values -1 if not otherwise assigned
		// first time
		for (int w = 0; w < recordOfIDAndRanges.length; w++) {
			recordOfIDAndRanges[w][0] = -1;
			recordOfIDAndRanges[w][1] = -1;
		}
		// Wireless links get a 1 s pause, and their pending input is discarded before the first
		// command.
		if (isConnectedWirelessly) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException f) {
			}
			try {
				is.skip(is.available());
			} catch (IOException e) {
				if (debug) {
					System.out.println("IOException2 in resetNonSSStream" + e.getMessage());
				}
			}
		}
		// Except for these two types, the constructor talks to the device: POWER_UP_SENSORS, then
		// the issue number read. POWER_UP_SENSORS can throw; an unreadable issue number leaves 0.
		if (  !(this instanceof Garmin_etrex  )&& !(this  instanceof OhausScoutProFourZeroTwo)) {
			sendBytes(POWER_UP_SENSORS, 0);
			try {
				issueNumber = checkIssueNumber();
			} catch (NumberFormatException e) {
				// no readable issue digit; issueNumber keeps its default
			}
		}
	}

	/**
	 * Posted rather than called, so the listener runs on the event dispatch thread.
	 */
	public void triggerSystemTrayOutput() {
		TriggerSystemTrayOutputEvent tste = new TriggerSystemTrayOutputEvent(this);
		evtq.postEvent(tste);
	}

	public void fireTimeOutEvent(long timeLeft, boolean hasTriggered) {
		TriggerTimeOutEvent tte = new TriggerTimeOutEvent(this, timeLeft, hasTriggered);
		evtq.postEvent(tte);
	}

	/**
	 * Replaces any previous listener; only one is kept.
	 */
	public void addLogbookControlListener(LogbookControlListener listener) {
		lcl = listener;
	}

	/**
	 * Custom events posted to the system EventQueue with this Logger as source are dispatched here
	 * on the event dispatch thread. They are forwarded to the single LogbookControlListener; with
	 * no listener they are dropped.
	 */
	public void processEvent(AWTEvent evt) {
		if (evt instanceof TriggerSystemTrayOutputEvent) {
			if (lcl != null) {
				lcl.triggerSystemTrayOutputRequested((TriggerSystemTrayOutputEvent) evt);
			}
		} else if (evt instanceof TriggerTimeOutEvent) {
			if (lcl != null) {
				lcl.triggerTimeoutOccurred((TriggerTimeOutEvent) evt);
			}
		} else if (evt instanceof LogbookConnectedEvent) {
			if (lcl != null) {
				lcl.logbookConnected((LogbookConnectedEvent) evt);
			}
		} else if (evt instanceof DynaKarAvailableEvent) {
			if (lcl != null) {
				lcl.dynaKarAvailable((DynaKarAvailableEvent) evt);
			}
		} else if (evt instanceof CommPortLostEvent) {
			if (lcl != null) {
				lcl.commPortLost((CommPortLostEvent) evt);
			}
		} else if (evt instanceof CommPortFoundEvent) {
			if (lcl != null) {
				lcl.commPortFound((CommPortFoundEvent) evt);
			}
		} else if (evt instanceof XivelyMeterStoppedEvent) {
			if (lcl != null) {
				lcl.xivelyMeterStopped((XivelyMeterStoppedEvent) evt);
			}
		} else if (evt instanceof SensorsChangedEvent) {
			if (lcl != null) {
				lcl.sensorsChanged((SensorsChangedEvent) evt);
			}
		} else if (evt instanceof CheckingForDevicesEvent) {
			if (lcl != null) {
				lcl.checkingForDevicesMessage((CheckingForDevicesEvent) evt);
			}
		} else {
			// all other events are handled by Component
			super.processEvent(evt);
		}
	}

	public Sensor[][] getMainSensorsArray() {
		return mainSensorsArray;
	}

	public void setMainSensorsArray(Sensor[][] mainSensorsArray) {
		this.mainSensorsArray = mainSensorsArray;
	}

	/**
	 * && binds tighter than ||, so InetLogger always passes and the other types pass unless they
	 * are one of the four named. sensorGroupByGUI is static, so the choice applies to every
	 * Logger.
	 */
	public void setSensorGroupByGUI(int GUI_Type) {
		if ( !(this instanceof  HeartRateMonitor) && !(this instanceof DynaKar) &&
				 !(this instanceof Microphone) && !(this instanceof OhausScoutProFourZeroTwo) || this instanceof InetLogger) {
			sensorGroupByGUI = GUI_Type;
			stopTimers();
			mainSensorsArray = new Sensor[4][];
			// important so that first recording works
			// the sensor fetcher needs to have values -1 if not otherwise
			// assigned first time
			for (int w = 0; w < recordOfIDAndRanges.length; w++) {
				recordOfIDAndRanges[w][0] = -1;
				recordOfIDAndRanges[w][1] = -1;
			}
			// Cause the Absens to search with the new setting
			guiStateChanged = true;
			// Lookup errors are swallowed; guiStateChanged is cleared whether or not the refresh
			// succeeded.
			try {
				refreshSensorList();
			} catch (LoggerResponseException e) {
				if (debug) {
					System.out.println("In Logger setSensorGroupByGUI caused a LoggerResponseException");
				}
			} catch (LoggerIOException f) {
				if (debug) {
					System.out.println("In Logger setSensorGroupByGUI caused a LoggerIOException");
				}
			} catch (SensorResourceException g) {
				if (debug) {
					System.out.println("In Logger setSensorGroupByGUI caused a SensorResponseException");
				}
			}
			guiStateChanged = false;
		}
	}

	protected void setDownLoadLength(int i) {
		downloadLength = i;
	}

	/**
	 * Opens RFAddress through Connector and makes it the stream pair. A null address clears
	 * serialPort, is and os. The streams are installed after up to 10 READ_FIRMWARE probes of 400
	 * ms each, whether or not one was confirmed. If opening throws, the previous streams stay in
	 * place.
	 */
	public void resetNonSSStream() {
		if (debug) {
			System.out.println("In Logger resetNonSSStream()");
		}
		String connectionURL = RFAddress;
		if (debug) {
			System.out.println("connectionURL in logger = " + connectionURL);
		}
		if (connectionURL == null) {
			serialPort = null;
			is = null;
			os = null;
		} else {
			try {
				try {
					Thread.sleep(600);
				} catch (InterruptedException f) {
				}
				if (debug) {
					System.out.println("Logger about to set Bluetooth streams");
				}
				StreamConnection c = (StreamConnection) Connector.open(connectionURL);
				InputStream is2 = c.openInputStream();
				OutputStream os2 = c.openOutputStream();
				for (int j = 0; j < 10; j++) {
					if (debug) {
						System.out.print(" " + j + "LI ,");
					}
					is2.skip(is2.available());
					try {
						os2.write(READ_FIRMWARE);
						if (debug) {
							System.out.println("CTRFD  In logger , first sending read firmware");
						}
						try {
							Thread.sleep(VERY_LONG_WAIT_TIME);
							if (debug) {
								System.out.println("CTRFD  In logger, sync waiting");
							}
						} catch (InterruptedException e) {
						}
						if (is2.available() > 0) {
							if (debug) {
								System.out.println("CTRFD1 In logger connectToRFDevice, is2.available() = " + is2.available());
							}
							// A confirmed reply is CONFIRM_FIRMWARE_BYTE followed by one more
							// byte, which is read and not kept.
							int input = is2.read();
							if (debug) {
								System.out.println("CTRFD1 In logger connectToRFDevice, input = " + input);
							}
							if (input == CONFIRM_FIRMWARE_BYTE) {
								if (debug) {
									System.out.println("CTRFD In logger connectToRFDevice, input input == CONFIRM_FIRMWARE_BYTE = "
											+ input);
								}
								if (debug) {
									System.out.println("CTRFD2 In logger connectToRFDevice, is2.available() = "
											+ is2.available());
								}
								byte u = (byte) is2.read();
								if (debug) {
									System.out.println("CTRFD In logger connectToRFDevice, first reply to'read firmware' is confirmed u = "
											+ u);
								}
								is2.skip(is2.available());
								break;

							}
						}
					}
					catch (IOException e) {
						if (debug) {
							System.out.println("IOException2 in resetNonSSStream" + e.getMessage());
						}
					}
				}
				os = new DataOutputStream(os2);
				is = new PreserveLiteralByteValueInputStream(is2);
			}
			catch (IOException e) {
				if (debug) {
					System.out.println("IOException in resetNonSSStream" + e.getMessage());
				}
			}
		}
	}

	/**
	 * Reads the 4 sensor ids and 4 ranges and rebuilds the entries of mainSensorsArray whose id or
	 * range changed. Returns true if a change was seen. An IO error after the reads is rethrown;
	 * any other Throwable is printed and false is returned.
	 */
	public boolean refreshSensorList() throws LoggerResponseException, LoggerIOException,
			SensorResourceException {
		if (debug) {
			System.out.println("Logger: refreshSensorList() 1 on "
					+ Thread.currentThread().getId() + " is onSwingThread "
					+ SwingUtilities.isEventDispatchThread());
		}
		int[] sResponse;
		int[] rResponse;
		try {
			sendBytes(POWER_UP_SENSORS, 0); // waking up the sensors is slow
			// Each read expects 4 bytes, one per channel.
			sResponse = sendBytes(READ_SENSORS, 4);
			rResponse = sendBytes(READ_RANGES, 4);
		} catch (LoggerResponseException e) {
			throw new LoggerResponseException(e.getMessage());
		} catch (LoggerIOException f) {
			throw new LoggerIOException(f.getMessage());
		}
		try {
			// watch out for disconnected A (id = 0, sr = 0) and disconnected B (id =
			// 255, sr = 255)
			for (int i = 0; i < 4; i++) {
				// An id of 0 with a nonzero range, or a nonzero id with range 0, is normalised to
				// range 1, so such readings compare equal from one call to the next.
				if (sResponse[i] == 0 && rResponse[i] != 0) {
					rResponse[i] = 1;
				}
				if (sResponse[i] > 0 && rResponse[i] == 0) {
					rResponse[i] = 1;
				}
			}
			boolean changed = false;
			// An id of 255 marks an empty channel. A channel going to or from empty always counts
			// as a change.
			for (int i = 0; i < 4; i++) {
				if (sResponse[i] == 255) {
					if (recordOfIDAndRanges[i][0] != 255) {
						changed = true;
						break;
					}
				} else {
					if (recordOfIDAndRanges[i][0] == 255) {
						changed = true;
						break;
					} else if (recordOfIDAndRanges[i][0] != sResponse[i]
							|| recordOfIDAndRanges[i][1] != rResponse[i]) {
						// ie some change has occurred
						if ( !(recordOfIDAndRanges[i][0] == 0 && recordOfIDAndRanges[i][1] == 0) || unrecognisedSensorExistsArray[i] == false) {
							// an already known unrecognised sensor is no real
							// change and need not be signalled
							changed = true;
							break;
						}
					}
				}
			}
			// guiStateChanged forces a rebuild even when the readings match. An unrecognised
			// sensor seen last time forces one too.
			if (changed || unrecognisedSensorExists || guiStateChanged) {
				if (debug) {
					System.out.println("Logger: refreshSensorList() guiStateChanged.  changed "
							+ changed + " unrecognisedSensorExists " + unrecognisedSensorExists);
				}
				// there has been a change in the system
				// reset unrecognisedSensorExists
				unrecognisedSensorExists = false;
				// Cleared here; getSensorFromIDandRange sets it again for channels that are still
				// unrecognised.
				unrecognisedSensorExistsArray = new boolean[4];
				List<String> availableParameterList = new ArrayList<String>();
				for (int i = 0; i < 4; i++) {
					if (sResponse[i] != 255) {
						// Only channels never read (-1), previously empty (255), or with a new id
						// or range are looked up again. The others keep their sensor arrays.
						if (recordOfIDAndRanges[i][0] == -1
								|| recordOfIDAndRanges[i][0] == 255
								|| recordOfIDAndRanges[i][0] != sResponse[i]
								|| recordOfIDAndRanges[i][1] != rResponse[i]) {
							// this range has changed - deal with it
							mainSensorsArray[i] = getSensorFromIDandRange(sResponse[i], rResponse[i],
									i + 1, loggerADCResolution);
							// Recorded after the lookup so the next call compares against these
							// values.
							recordOfIDAndRanges[i][0] = sResponse[i];
							recordOfIDAndRanges[i][1] = rResponse[i];
							// add the discovered sensor to the list to do
							// derived sensor updating
							availableParameterList.add(mainSensorsArray[i][0].getName());
							// record the sensor and range values that put
							// this list there
							for (int y = 0; y < mainSensorsArray[i].length; y++) {
								// Every sensor of the channel, derived ones included, carries the
								// raw id and range it was built from.
								mainSensorsArray[i][y].originalSensorId = sResponse[i];
								mainSensorsArray[i][y].originalSensorRange = rResponse[i];
							}
						}

					} else {
						// no sensor on this range
						mainSensorsArray[i] = null;
						recordOfIDAndRanges[i][0] = 255;
						recordOfIDAndRanges[i][1] = 255;
					}
				}
				// now go through looking for any Derived sensors sensor arrays that
				// need to be updated
				boolean matchFound = false;
				boolean matchFoundholder = false;
				// availableParameterList holds only the primaries looked up in this call. A
				// derived sensor of type 3 or 8 whose named sensor is not among them has its slot
				// set to null.
				for (int i = 0; i < 4; i++) {
					matchFound = false;
					if (sResponse[i] != 255) {
						for (int j = 1; j < mainSensorsArray[i].length; j++) {
							if (((DerivedSensor) mainSensorsArray[i][j]).type == 3
									|| ((DerivedSensor) mainSensorsArray[i][j]).type == 8) {
								// this derived sensor depends on another sensor,
								// look for it among the available sensors
								for (String s : availableParameterList) {
									if (s.equals(((DerivedSensor) mainSensorsArray[i][j]).getbParameter())) {
										// there is a match - find the sensor
										// array that holds it
										for (int y = 0; y < mainSensorsArray.length; y++) {
											if (mainSensorsArray[y] != null && mainSensorsArray[y][0]
													.getName()
													.equals(((DerivedSensor) mainSensorsArray[i][j])
															.getbParameter())) {
												matchFound = true;
												matchFoundholder = true;
												((DerivedSensor) mainSensorsArray[i][j])
														.setbSensor(mainSensorsArray[y][0]);
											}
										}
									}
								}
								if (matchFound == false) {
									// have to remove the sensor from the array
									// since the sensor it needs is absent
									mainSensorsArray[i][j] = null;
								}
							}
							// need to deal with any derived sensors that have K as default parameter
							if (mainSensorsArray[i][j] != null && "k".equals(((DerivedSensor) mainSensorsArray[i][j])
									.getKDefault())) {
								((DerivedSensor) mainSensorsArray[i][j]).setbSensorAsKDefault();
							}
						}// end of j
					}// end of range if
				}// end of i
				// Null slots are compacted only when at least one match was found in this call.
				if (matchFoundholder) {
					removeNullSensors();
				}
				// Drops stray bytes left by the reads; InetLogger is excluded.
				try {
					if ( !(this instanceof InetLogger)) {
						is.skip(is.available());
					}
				} catch (IOException e) {
					throw new LoggerIOException(e.getMessage());
				}
			}
			return changed;
		} catch (LoggerIOException k) {
			throw k;
		} catch (Throwable k) {
			k.printStackTrace();
			return false;
		}
	}

	/**
	 * Each compaction copies all non-null entries into an array one shorter. A row with more than
	 * one null is left with trailing nulls, which the loop or the recursive pass removes.
	 * Recursion stops when a pass finds no null.
	 */
	private void removeNullSensors() {
		System.out.println("removeNullSensors called");
		boolean nullFound = false;
		// first ascertain whether there are any null sensors left
		for (int i = 0; i < 4; i++) {
			if (mainSensorsArray[i] != null) {
				for (int j = 0; j < mainSensorsArray[i].length; j++) {
					if (mainSensorsArray[i][j] == null) {
						System.out.println("removeNullSensors found null at i " + i + " j " + j);
						nullFound = true;
						// clean up the array by making a smaller array
						// without the null
						Sensor[] holdersArray = new Sensor[mainSensorsArray[i].length - 1];
						int counter = 0;
						for (int k = 0; k < mainSensorsArray[i].length; k++) {
							if (mainSensorsArray[i][k] != null) {
								holdersArray[counter++] = mainSensorsArray[i][k];
							}
						}
						mainSensorsArray[i] = holdersArray;
					}
				}
			}
		}
		if (nullFound) {
			// run the method again in case there are still nulls in the array
			removeNullSensors();
			nullFound = false;
		}
	}

	public void restartMeter() {
		// fire an event to signal that sensor array has changed
		SensorsChangedEvent lce = new SensorsChangedEvent(this);
		evtq.postEvent(lce);
	}
	
	public void postStopToXively() {
		// fire an event to signal that stop the Xively Meter
		XivelyMeterStoppedEvent lce = new XivelyMeterStoppedEvent(this);
		evtq.postEvent(lce);
	}

	public void setSensors(Sensor[][] sa) {
		mainSensorsArray = sa;
	}
	
		/**
		 * Copies the outer and inner arrays but not the Sensor objects. Callers can iterate while
		 * rows of mainSensorsArray are replaced, but changes to a Sensor are shared.
		 */
		public Sensor[][] getSensors() {
		Sensor[][] s = new Sensor[4][];
		for (int i = 0; i < 4; i++) {
			if (mainSensorsArray[i] != null) {
				s[i] = new Sensor[mainSensorsArray[i].length];
				for (int j = 0; j < mainSensorsArray[i].length; j++) {
					s[i][j] = mainSensorsArray[i][j];
				}
			} else {
				s[i] = null;
			}
		}
		return s;
	}

	/**
	 * channel is 1-based and indexes unrecognisedSensorExistsArray as channel - 1. For
	 * sensorGroupByGUI 1001 or 1007, only sensors with primaryAlwaysOn are returned. If the lookup
	 * throws, the sensor for id 0 and range 0 is returned once per channel, and null while that
	 * channel stays flagged. Null is also returned if that fallback lookup throws.
	 */
	protected static Sensor[] getSensorFromIDandRange(int sensorId, int sensorRange, int channel,
			int localLoggerADCResolution) {
		if (debug) {
			System.out.println("\ngetSensorFromIDandRange() int sensorRange " + sensorRange
					+ ", int channel, " + channel + " sensorGroupByGUI " + sensorGroupByGUI);
		}
		Sensor[] s = null;
		try {
			if ((sensorGroupByGUI == PRIMARY)
					|| (sensorGroupByGUI == INFANTS)) {
				// only the sensors that are always on as primary are kept
				Sensor[] holder = sensorResourceAbsens.getSensorFromResourceFile(sensorId,
						sensorRange, channel, localLoggerADCResolution);
				// keeps track of an unrecognised sensor on each range so that
				// the message is not sent again for one already known
				if (channel > 0) {
					unrecognisedSensorExistsArray[channel - 1] = false;
				}
				// Two passes: count the primaryAlwaysOn sensors, then copy them into an array of
				// exactly that size.
				int counter = 0;
				for (int i = 0; i < holder.length; i++) {
					if (debug) {
						System.out.println("primary checking " + holder[i].getName()
								+ " meteringRules = " + holder[i].getMeteringRules());
					}
					if (holder[i].primaryAlwaysOn) {
						if (debug) {
							System.out.println("primaryAlwaysOn " + i + " " + holder[i].getName());
						}
						counter++;
					}
				}
				s = new Sensor[counter];
				counter = 0;
				for (int j = 0; j < holder.length; j++) {
					if (holder[j].primaryAlwaysOn) {
						s[counter] = holder[j];
						if (debug) {
							System.out.println("primaryAlwaysOn s" + counter + " " + j + " "
									+ s[counter].getName());
						}
						counter++;
					}
				}
			} else {
				s = sensorResourceAbsens.getSensorFromResourceFile(sensorId, sensorRange, channel,
						localLoggerADCResolution);
				for (int i = 0; i < s.length; i++) {
					if (debug) {
						System.out.println("GetSensorFromIDandRange " + s[i].getName());
					}
				}
			}
		} catch (Exception e) {
			if (debug) {
				System.out.println("Exception looking up sensor " + sensorId + "/" + sensorRange
						+ " (" + channel + "): " + e.getMessage());
			}
			try {
				if (unrecognisedSensorExistsArray[channel - 1]) {
					s = null;
					// no need to send an array one is already there
				} else {
					// get the 'unrecognised' sensor from the resources
					s = sensorResourceAbsens.getSensorFromResourceFile(0, 0, channel,
							localLoggerADCResolution);
					unrecognisedSensorExists = true;
					unrecognisedSensorExistsArray[channel - 1] = true;
				}
			} catch (Exception f) {
			}
		}
		return s;
	}

	/**
	 * Builds the light gate timing sensors from fixed sensor ids and ranges.
	 * @param localLoggerADCResolution the ADC resolution of the logger
	 * @return A composite Sensor array
	 */

	public static Sensor[] getSingleChannelLightGateTimingSensors(int localLoggerADCResolution) {
		// Five single-sensor channels. Only element 0 of each lookup is copied, so derived sensors
		// are dropped. Channels 3 to 5 use resolution 16 whatever the argument.
		Sensor[] returnArray = new Sensor[5];
		Sensor[] holder;
		holder = getSensorFromIDandRange(41, 22, 1, localLoggerADCResolution);
		// need to record the 'primary' id and range values for recording data
		holder[0].originalSensorId = 41;
		holder[0].originalSensorRange = 22;
		System.arraycopy(holder, 0, returnArray, 0, 1);
		holder = getSensorFromIDandRange(4, 1, 2, localLoggerADCResolution);
		holder[0].originalSensorId = 4;
		holder[0].originalSensorRange = 1;
		System.arraycopy(holder, 0, returnArray, 1, 1);
		holder = getSensorFromIDandRange(4, 1, 3, 16);// want high resolution
		holder[0].originalSensorId = 4;
		holder[0].originalSensorRange = 1;
		System.arraycopy(holder, 0, returnArray, 2, 1);

		holder = getSensorFromIDandRange(34, 32, 4, 16);// want high resolution
		holder[0].originalSensorId = 34;
		holder[0].originalSensorRange = 32;
		System.arraycopy(holder, 0, returnArray, 3, 1);

		holder = getSensorFromIDandRange(35, 32, 5, 16);// want high resolution
		holder[0].originalSensorId = 35;
		holder[0].originalSensorRange = 32;
		System.arraycopy(holder, 0, returnArray, 4, 1);
		return returnArray;
	}

	/**
	 * Builds the Ohaus scale sensors from a fixed sensor id and range.
	 * @return A composite Sensor array
	 */

	public Sensor[] getSingleChannelOhausSensors(int localLoggerADCResolution) {
		if (debug) {
			System.out.println("In getSingleChannelOhausSensors()");
		}
		// Cached in a static field shared by all instances; the resolution of the first call is
		// kept.
		if (ohausSensors == null) {
			ohausSensors = new Sensor[1];
			ohausSensors = getSensorFromIDandRange(100, 3, 1, localLoggerADCResolution);
			// need to record the 'primary' id and range values for recording
			// data
			ohausSensors[0].originalSensorId = 100;
			ohausSensors[0].originalSensorRange = 3;
		}
		return ohausSensors;
	}

	/**
	 * Builds the microphone sensors, one array per channel.
	 * @return A composite Sensor array
	 */

	protected Sensor[][] getSingleChannelMicroPhoneSensors(int incomingLoggerADCResolution, int numChans) {
		if (debug) {
			System.out.println("In getSingleChannelMicroPhoneSensors()  numChans = " + numChans);
		}
		// Cached statically; the numChans of the first call fixes the number of channels returned
		// later.
		if (microphoneSensors == null) {
		microphoneSensors = new Sensor[numChans][];
		for (int i = 0; i < numChans; i++) {
			microphoneSensors[i] = getSensorFromIDandRange(100, 5, i + 1,
					incomingLoggerADCResolution);
			microphoneSensors[i][0].originalSensorId = 100;
			microphoneSensors[i][0].originalSensorRange = 5;
			if (debug) {
				System.out.println("microphoneSensors[i][0].getChannel() i is " + i + " " + microphoneSensors[i][0].getChannel());

			}
		}
	}
		return microphoneSensors;
	}

	/**
	 * Builds the two channel heart rate sensors.
	 * @return A composite Sensor array
	 */

	public Sensor[][] getTwoChannelHeartRateSensors(int localLoggerADCResolution) {
		if (debug) {
			System.out.println("In getSingleChannelHeartRateSensors()");
		}
		// Cached statically, like the other fixed sensor sets.
		if (heartRateSensors == null) {
			heartRateSensors = new Sensor[2][];
			heartRateSensors[0] = getSensorFromIDandRange(100, 9, 1, localLoggerADCResolution);
			heartRateSensors[0][0].originalSensorId = 100;
			heartRateSensors[0][0].originalSensorRange = 9;

			heartRateSensors[1] = getSensorFromIDandRange(100, 10, 2, localLoggerADCResolution);
			heartRateSensors[1][0].originalSensorId = 100;
			heartRateSensors[1][0].originalSensorRange = 10;
		}
		return heartRateSensors;
	}

	/**
	 * Builds the DynaKar sensors from a fixed sensor id and range.
	 * @return A composite Sensor array
	 */
	


	public Sensor[] getSingleChannelDynaKarSensors(int localLoggerADCResolution) {
		if (debug) {
			System.out.println("In getSingleChannelDynaKarSensors()()");
		}
		// Keeps the first two sensors of one lookup for id 100, range 1, so that lookup must
		// return at least two. Cached statically.
		if (dynaKarSensors == null) {
			dynaKarSensors = new Sensor[2];
			Sensor[] holder = null;
			holder = getSensorFromIDandRange(100, 1, 1, localLoggerADCResolution);
			System.out.println("In getSingleChannelDynaKarSensors()holder.length "
					+ holder.length);
			holder[0].originalSensorId = 100;
			holder[0].originalSensorRange = 1;
			System.arraycopy(holder, 0, dynaKarSensors, 0, 1);

			holder[1].originalSensorId = 100;
			holder[1].originalSensorRange = 1;
			System.arraycopy(holder, 1, dynaKarSensors, 1, 1);
		}

		return dynaKarSensors;
	}

	public static String checkForDimIDMatch(String dimID) {
		return sensorResourceAbsens.checkForDimIDMatch(dimID);
	}
	
	public static Unit unitLookup(String specificUnit) {
		return sensorResourceAbsens.getSpecificUnitFromResourceFile(specificUnit);
	}

	/**
	 * Builds the spectral analysis sensors from fixed sensor ids and ranges.
	 * @return A composite Sensor array
	 */

	public static Sensor[][] getSpectralAnalysisSensors(int localLoggerADCResolution) {
		if (debug) {
			System.out.println("In getSpectralAnalysisSensors()");
		}
		Sensor[][] returnArray = new Sensor[2][];
		Sensor[] holder = null;
		// The first set is looked up for channel 0 at resolution 12, regardless of the argument.
		holder = getSensorFromIDandRange(100, 2, 0, 12);
		holder[0].originalSensorId = 100;
		holder[0].originalSensorRange = 2;
		returnArray[0] = holder;
		holder = getSensorFromIDandRange(100, 4, 1, localLoggerADCResolution);
		holder[0].originalSensorId = 100;
		holder[0].originalSensorRange = 4;
		returnArray[1] = holder;

		return returnArray;
	}

	//--------------Non-GUI methods-------------------

	/**
	 * Read the channel values from the Logger.
	 * @return A array containing the <b>raw ADC</b> values
	 * @throws LoggerResponseException
	 * @throws LoggerIOException
	 */

	public int[] readRawValues() throws LoggerResponseException, LoggerIOException {
		// READ_VALUES returns 4 high bytes and one packed low-bits byte. The combined values are
		// also stored as each primary sensor's current ADC.
		int[] answer = sendBytes(READ_VALUES, 5);
		int[] retVal = combineSensorReadings(answer);
		for (int i = 0; i < 4; i++) {
			if (mainSensorsArray[i] != null) {
				mainSensorsArray[i][0].setCurrentADC(retVal[i]);
			}
		}
		return retVal;
	}

	/**
	 * Row 0 holds the savable value and row 1 the display value of each channel's primary, or null
	 * for an empty channel. Readings are indexed by getChannel() - 1 because channels are 1-based.
	 */
	public Number[][] readSavableValues() throws LoggerResponseException, LoggerIOException {
		int[] answer = readRawValues();
		Number[][] data = new Number[2][4];
		for (int i = 0; i < 4; i++) {
			if (mainSensorsArray[i] != null) {
				Sensor s = mainSensorsArray[i][0];
				data[0][i] = s.manipulateToSavableNumber(answer[s.getChannel() - 1]);
				data[1][i] = s.manipulateToDisplayNumber(answer[s.getChannel() - 1]);
			} else {
				data[0][i] = null;
				data[1][i] = null;
			}
		}
		return data;
	}

	/**
	 * Read the channel values from the Logger and scale them.
	 * @return A two dimensional Array of objects that are of Number type. The first
	 * level is based on the logger columns (usually different pins on an ADC) and the
	 * second level is based on the sensors on a column (e.g. spreadsheet formulae)
	 * @throws LoggerResponseException
	 * @throws LoggerIOException
	 */
	public Number[][] readScaledValues() throws LoggerResponseException, LoggerIOException {
		// Every sensor, derived ones included, gets the raw reading of its own channel.
		int[] answer = readRawValues();
		Number[][] data = new Number[4][];
		for (int i = 0; i < 4; i++) {
			if (mainSensorsArray[i] != null) {
				data[i] = new Number[mainSensorsArray[i].length];
				for (int j = 0; j < mainSensorsArray[i].length; j++) {
					Sensor s = mainSensorsArray[i][j];
					data[i][j] = s.manipulateToDisplayNumber(answer[s.getChannel() - 1]);
				}
			} else {
				data[i] = null;
			}
		}
		return data;
	}
	
		/**
	 * The utility class responsible for running through the slow recording 
	 * and flow control cycles 
	 */
	protected class SlowSinglePointsThread implements Runnable {

		long intervalAsNanos;
		long intervalAsMicros;
		long timeBetweenPoints = 0;
		long lastTime = System.currentTimeMillis();
		int overSecondLoops;
		int loggerNumber;
		Recording recording;
		int isOverSampling;

		protected SlowSinglePointsThread(long intervalAsMicros, int loggerNumber, int isOverSamplingX, int overSecondLoops,
				Recording recording) {
			if (debug) {
				System.out.println(shortName
						+ " In  SlowSinglePointsThread maker loggerNumber " + loggerNumber);
			}
			this.intervalAsMicros = intervalAsMicros;
			this.overSecondLoops = overSecondLoops;
			this.loggerNumber = loggerNumber;
			this.recording = recording;
			this.isOverSampling = isOverSamplingX;
			if (debug) {
				System.out.println("In " + shortName
						+ " SlowSinglePointsThread maker intervalAsMicros " + intervalAsMicros
						+ " loggerNumber" + loggerNumber + " overSecondLoops " + overSecondLoops);
			}
		}

		/**
		 * Reads one meter point per interval into logStream until the stream is finalized.
		 * Timestamps come from the point count, not the clock: with a 250000 µs interval, the
		 * fifth point (count 4) is stamped 1.0 s after the start date.
		 */
		@Override
		public void run() {
			if (debug) {
				System.out.println("In " + shortName
						+ " SlowSinglePointsThread.run(),  on "
						+ Thread.currentThread().getId() + " is onSwingThread "
						+ SwingUtilities.isEventDispatchThread());
			}
			isLoggingFlag = true;
			long startTime = 0;
			long waitTime = 0;
			long estimatedTime = 0;
			int numLooped = 0;
			int numSensors = recording.getNumTracks();
			intervalAsNanos = intervalAsMicros * 1000;
			boolean firstRun = true;
			double additionalSecondsForDataPoint = 0;
			double intervalForDataPointAsSecondsOSCorrected = intervalAsMicros / 1000000.0;
			// When over-sampling, one stored point spans variableOverSampleRate passes: 100000 µs
			// times 10 gives 1.0 s per point.
			if (isOverSampling != 0) {
				intervalForDataPointAsSecondsOSCorrected = intervalAsMicros * variableOverSampleRate / 1000000.0;
			}
			int count = 0;
			boolean overSampleCycleReady = false;
			int overSampleWaits = 0;
			while (logStream.getIsFinalized() == false) {
				if (debug) {
					System.out.println(shortName
							+ " SlowSinglePointsThread in while");
				}
				// The sleep covers what is left of the interval, measured from the start of the
				// last read, so the read time is not added to the period.
				if (startTime != 0) {
					estimatedTime = System.nanoTime() - startTime;
					if (estimatedTime < intervalAsNanos) {
						try {
							waitTime = (intervalAsNanos - estimatedTime) / 1000000;
							if (debug) {
								System.out.println(shortName
										+ " SlowSinglePointsThread waiting time is " + waitTime);
							}
							Thread.sleep(waitTime);
						} catch (InterruptedException f) {
							// here we wake up the loop to see if the loop has to
							// stop
							if (debug) {
								System.out.println("InterruptedException Failed to read the signs in MeterThread!");
							}
							if (logStream != null) {
								logStream.finalize();
								break;
							}
						}
					}
				}
				if (logStream.getIsFinalized()) {
					break;
				}
				// Passes with numLooped above 1 only count down. Since startTime is not refreshed,
				// they do not sleep again. With overSecondLoops 3: read (numLooped = 3), skip (to
				// 2), skip (to 1), read.
				if (overSecondLoops > 0 && numLooped > 1) {
					if (debug) {
						System.out.println("in Skip Loop Logbook SlowSinglePointsThread,  numLooped "
								+ numLooped + " overSecondLoops " + overSecondLoops);
					}
					numLooped--;
				} else {
					numLooped = overSecondLoops;
					if (debug) {
						System.out.println("in None Skip Loop Logbook SlowSinglePointsThread, numLooped "
								+ numLooped + " overSecondLoops " + overSecondLoops);
					}
					if ((isOverSampling == 0 || (isOverSampling != 0 && (overSampleCycleReady || firstRun)))) {
						if (debug) {
							System.out.println("Going in the SlowSinglePointsThread if ");
						}
						overSampleCycleReady = false;
						overSampleWaits = 0;
						// This is where the individual streamed data point
						// gets fished out of 'mp'
						try {
							startTime = System.nanoTime();
							MeterPoint mp = readSensorsAsAMeterPoint(recording.getMeterPoint(loggerNumber), false);
							// time offset of this point within the run
							additionalSecondsForDataPoint = count * intervalForDataPointAsSecondsOSCorrected;
							mp.dp.setTimeAsSecondsUsingSeconds(additionalSecondsForDataPoint, recording.getStartDate());
							if (debug) {
								System.out.println("\n"
										+ shortName
										+ " SlowSinglePointsThread additionalSecondsForDataPoint "
										+ additionalSecondsForDataPoint + " Point no " + count + " mp.dp.PointAsSeconds "
										+ mp.dp.getTimeAsSeconds());
							}
							// The stream can be finalized from another thread while the read is in
							// progress.
							if ( !logStream.getIsFinalized()) {
								synchronized (logStream) {
									// For InetLogger, each point is also handed to its own
									// InetLoggerUploader.
									if (Logger.this instanceof InetLogger) {
										InetLoggerUploader inetLoggerUploader = new InetLoggerUploader(mp.dp, numSensors);
										inetLoggerUploader.execute();
									}
									

									logStream.add(mp.dp);
									count++;
									firstRun = false;
									// continue skips the break below. An exception or a finalized
									// stream falls through to the break and ends the thread.
									continue;
								}
							}
						} catch (NumTracksException f) {
							// Every failure finalizes the stream; only response and IO errors also
							// report a lost port.
							System.out.println(shortName
									+ " in Logger stream.add NumTracksException " + f.getMessage());
							logStream.finalize();
						} catch (FinalizedException e) {
							if (debug) {
								System.out.println("FinalizedException Failed to read the signs in SlowSinglePointsThread!");
							}
							logStream.finalize();
						} catch (LoggerResponseException f) {
							if (debug) {
								System.out.println("Failed to read the signs in SlowSinglePointsThread! LoggerException2");
							}
							if (debug) {
								System.out.println("Comm Port Lost from LoggerResponseException in SlowSinglePointsThread Thread");
							}

							// Each CommPortLostEvent site passes its own number, so the number
							// shows where the loss was detected.
							CommPortLostEvent cpl = new CommPortLostEvent(Logger.this, 17);
							evtq.postEvent(cpl);
							logStream.finalize();
						} catch (LoggerIOException f) {
							if (debug) {
								System.out.println("Failed to read the signs in SlowSinglePointsThread! LoggerException3");
							}

							if (debug) {
								System.out.println("Comm Port Lost from LoggerIOException in SlowSinglePointsThread Thread");
							}

							CommPortLostEvent cpl = new CommPortLostEvent(Logger.this, 18);
							evtq.postEvent(cpl);
							logStream.finalize();
						} catch (SensorResourceException g) {
							if (debug) {
								System.out.println("Failed to read the signs in SlowSinglePointsThread! SensorResourceException");
							}

							logStream.finalize();
						}
						break;
					} else {
						// A pass inside the oversampling cycle reads nothing and waits its interval;
						// after variableOverSampleRate - 1 such waits the next pass reads, so the
						// points are as far apart as they are stamped.
						startTime = System.nanoTime();
						overSampleCycleReady = ++overSampleWaits >= variableOverSampleRate - 1;
					}
				}
			}
			if (debug) {
				System.out.println("Leaving perp thread gracefully");
			}
			// Finalizing on exit lets readers of logStream see the end, however the loop stopped.
			if (logStream.getIsFinalized() == false) {
				logStream.finalize();
			}
			isLoggingFlag = false;
		}
	}

	/**
	 * Polls the sensors into meterStream until the stream is finalized or the thread is
	 * interrupted, checking for sensor changes on each pass.
	 */
	protected class MeterThread implements Runnable {

		protected long intervalAsNanos;
		protected long intervalAsMicros;
		protected MeterPoint mp;
		protected String[][] holderOfValues;
		private double timeDiffAsSeconds;
		private long lastSystemTimeAsNanos;
		protected Sensor[][] fullSensorList;
		protected boolean[][] invertedSensorList;
		protected boolean[][] calibratedSensorList;
		protected RecordMeterRun rmr;
		protected int loggerNumber;
		// This run's own stream: meter() gives the logger a new one for the next run, which a run
		// still ending after its stop must not take up.
		protected MeterStream meterStream = Logger.this.meterStream;

		// initialize with interval.
		protected MeterThread(long intervalAsMicros, RecordMeterRun rmr, int loggerNumber) {
			this.intervalAsMicros = intervalAsMicros;
			this.rmr = rmr;
			this.loggerNumber = loggerNumber;

		}

		// loop which reads the sensors. Terminated by meterStream.isFinalized()
		@Override
		public void run() {
			if (debug) {
				System.out.println(shortName + " In MeterThread run on "
						+ Thread.currentThread().getId()
						+ " is meterStream.getIsFinalized() " + meterStream.getIsFinalized()
						+ " onSwingThread " + SwingUtilities.isEventDispatchThread());
			}
			// Fixed 0.5 s pace; the intervalAsMicros given to the constructor does not change it.
			intervalAsNanos = 500000000;// 0.5 secs
			long startTime = 0;
			long waitTime = 0;
			long estimatedTime = 0;
			// snapshot of the current sensors
			fullSensorList = getSensors();
			invertedSensorList = new boolean[fullSensorList.length][];
			calibratedSensorList = new boolean[fullSensorList.length][];
			holderOfValues = new String[fullSensorList.length][];
			while ( !meterThread.isInterrupted()&& !meterStream.getIsFinalized()) {
				if (debug) {
					System.out.println(shortName
							+ " In MeterThread while meterStream !=null 1");
				}
				if (startTime != 0) {
					estimatedTime = System.nanoTime() - startTime;
					if (debug) {
						System.out.println("MeterThread waiting  estimatedTime is " + estimatedTime
								+ " intervalAsNanos " + intervalAsNanos + " startTime " + startTime);
					}
					waitTime = (intervalAsNanos - estimatedTime) / 1000000;
					try {
						if (debug) {
							System.out.println("MeterThread waiting time is " + waitTime);
						}
						// isMeterSleeping lets stopMeter interrupt only this sleep, never a serial
						// exchange.
						isMeterSleeping = true;
						// Clamped at 0 when the last pass overran the interval.
						Thread.sleep(waitTime > 0 ? waitTime : 0);
					} catch (InterruptedException f) {
						// here we wake up the loop to see if the loop has to
						// stop
						if (debug) {
							System.out.println(shortName
									+ " B InterruptedException interrupted sleep in MeterThread run on "
									+ Thread.currentThread().getId() + " is onSwingThread "
									+ SwingUtilities.isEventDispatchThread());
						}
						if (meterStream != null) {
							meterStream.finalize();
						}
						isMeteringFlag = false;
						isMeterSleeping = false;
						break;
					}
					isMeterSleeping = false;
					if (meterStream.getIsFinalized()) {
						if (debug) {
							System.out.println(shortName
									+ " In MeterThread while meterStream.getIsFinalized() 2");
						}
						isMeteringFlag = false;
						break;
					}
				}
				// is not finalized
				if (meterStream.getIsFinalized() == false) {
					if (debug) {
						System.out.println(shortName
								+ " In MeterThread while meterStream !=null 2");
					}
					try {
						if ( !meterStream.getIsFinalized()) {
							// checking if a sensor has changed and adjusting the
							// 'Picture' appropriately
							if (refreshSensorList() == true) {
								// we have detected a sensor change and so need to tell host
								if (debug) {
									System.out.println("In MeterThread refreshSensorList");
								}
								// tell the rmr that we have changed sensors, so
								// that the sda arrays match the sensorDataNeeded array
								boolean[][] sensorDataNeeded = new boolean[mainSensorsArray.length][1];
								boolean[][] invertedList = new boolean[mainSensorsArray.length][1];
								boolean[][] calibratedList = new boolean[mainSensorsArray.length][1];

								// After a change, only each channel's primary is marked as needed;
								// derived sensors start unselected.
								for (int i = 0; i < mainSensorsArray.length; i++) {
									if (mainSensorsArray[i] != null) {
										sensorDataNeeded[i] = new boolean[mainSensorsArray[i].length];
										invertedList[i] = new boolean[mainSensorsArray[i].length];
										calibratedList[i] = new boolean[mainSensorsArray[i].length];
										sensorDataNeeded[i][0] = true;
									}
								}
								rmr.resetNumChans(mainSensorsArray, sensorDataNeeded, invertedList, calibratedList);
							}
							// under the recording's lock, which a channel toggle takes to reset its tracks
							synchronized (rmr.recording) {
								mp = readSensorsAsAMeterPoint(rmr.recording.getMeterPoint(loggerNumber),false);
							}
	
							long sysNans = System.nanoTime();
							long diff = sysNans - lastSystemTimeAsNanos;
							timeDiffAsSeconds = diff / 1000000000.0d;
							// The first point has no previous one, so its time difference is 0.
							if (lastSystemTimeAsNanos == 0) {
								timeDiffAsSeconds = 0;
							}
							mp.updateTimeDiffAsSeconds(timeDiffAsSeconds);
							lastSystemTimeAsNanos = System.nanoTime();

							startTime = System.nanoTime();
							// is already finalised.
							if (meterStream.getIsFinalized()) {
								if (debug) {
									System.out.println(shortName
											+ " In MeterThread while meterStream.getIsFinalized() 3");
								}
								isMeteringFlag = false;
								break;
							}
							synchronized (meterStream) {
								try {
									meterStream.add(mp);
									isMeteringFlag = true;

									if (debug) {
										System.out.println(shortName
												+ " in Logbook MeterThread stream.adding Meter Point");
									}
								} catch (FinalizedException e) {
									if (debug) {
										System.out.println(shortName
												+ " FinalizedException Failed to read the signs in MeterThread!");
									}
									isMeteringFlag = false;
								}
							}
						}
					} catch (LoggerResponseException f) {
						if (debug) {
							System.out.println(shortName
									+ " Failed to read the signs in MeterThread! LoggerException2");
						}
						// A response error after a good pass only clears isMeteringFlag. A second
						// one in a row finalizes the stream and reports a lost port.
						if (isMeteringFlag == false && meterStream.getIsFinalized() == false) {
							meterStream.finalize();
							if (debug) {
								System.out.println(shortName
										+ " Comm Port Lost from LoggerResponseException in Meter Thread");
							}
							CommPortLostEvent cpl = new CommPortLostEvent(Logger.this, 19);
							evtq.postEvent(cpl);
							break;
						} else {
							isMeteringFlag = false;
						}
					} catch (LoggerIOException f) {
						if (debug) {
							System.out.println(shortName
									+ " Failed to read the signs in MeterThread! LoggerException3 " + f.getMessage() + " run on "
									+ Thread.currentThread().getId() + " is onSwingThread "
									+ SwingUtilities.isEventDispatchThread());
						}

						// IO errors stop the meter at once.
						isMeteringFlag = false;
						f.printStackTrace();
						if (meterStream.getIsFinalized() == false) {
							meterStream.finalize();
							if (debug) {
								System.out.println(shortName
										+ " Comm Port Lost from LoggerIOException in Meter Thread");
							}
							CommPortLostEvent cpl = new CommPortLostEvent(Logger.this, 20);
							evtq.postEvent(cpl);
						}
						break;
					} catch (SensorResourceException g) {
						// just print the exception, don't stop.
						if (debug) {
							System.out.println(shortName
									+ " Failed to read the signs in MeterThread! SensorResourceException");
						}
						isMeteringFlag = false;
					}
					try {
						Thread.sleep(10);
						// wait 10 ms before sending another command.
					} catch (InterruptedException e) {
						// An interrupt here finalizes the stream, and the loop condition then ends
						// the thread.
						if (debug) {
							System.out.println(shortName
									+ " C InterruptedException caught on MeterThread while");
						}
						if (meterStream != null) {
							meterStream.finalize();
						}
						isMeteringFlag = false;
					}
				} else { // meter stream has been finalized
					if (debug) {
						System.out.println(shortName
								+ " In MeterThread while meterStream.getIsFinalized() 2a");
					}
					isMeteringFlag = false;
					break;
				}
			}

			if (debug) {
				System.out.println(shortName + " Leaving meter thread gracefully run on "
						+ Thread.currentThread().getId() + " is onSwingThread "
						+ SwingUtilities.isEventDispatchThread());
			}
			if (meterStream.getIsFinalized() == false) {
				meterStream.finalize();
			}
			isMeteringFlag = false;
		}
	}

	public boolean isMetering() {
		if (debug) {
			System.out.println(shortName + " In Logger isMetering() " + isMeteringFlag + " on "
					+ Thread.currentThread().getId() + " is onSwingThread "
					+ SwingUtilities.isEventDispatchThread());
		}
		return isMeteringFlag;
	}

	/**
	 * Finalizing the stream is what ends MeterThread; the interrupt is sent only while it sleeps.
	 * Always returns false. A stop is posted for the Xively meter even if no meter was running.
	 */
	public boolean stopMeter() {
		if (debug) {
			System.out.println(shortName + " In Logger stopMeter() meterStream != null "
					+ (meterStream != null) + " on " + Thread.currentThread().getId()
					+ " is onSwingThread " + SwingUtilities.isEventDispatchThread());
		}
		if (meterStream != null) {
			if (meterStream.getIsFinalized() == false) {
				if (debug) {
					System.out.println(shortName
							+ " In Logger stopMeter() setting stream to null");
				}
				meterStream.finalize();
			}
		}
		if (meterThread != null && isMeterSleeping) {
			// if the meter is currently sleeping then we can
			// signal it to abandon the sleep
			meterThread.interrupt();
		}
		boolean answer = false;
		if (debug) {
			System.out.println(shortName + " leaving " + "Logger" + " stopMeter()");
		}
		// bring down the Xively Meter in Host
		postStopToXively();
		return answer;
	}

	/**
	 * Starts the meter thread, which reads the sensors as meter points and
	 * adds them to the MeterStream.
	 *
	 * @param intervalAsMicros the interval to wait between receiving meter points
	 * @param rmr the parent Recording object
	 * @param loggerNumber logger Number
	 * @return the MeterStream the thread adds to; it is returned before the
	 * thread has added any point
	 * @throws LoggerIOException if there were problems reading from or writing
	 * to the specified Logger
	 * @throws LoggerResponseException if the specified Logger responded
	 * incorrectly to a command
	 */

	public MeterStream meter(long intervalAsMicros, RecordMeterRun rmr, int loggerNumber)  throws LoggerIOException,
			LoggerResponseException {
		// The new MeterStream must exist before the thread starts, because MeterThread reads the
		// meterStream field directly.
		if (debug) {
			System.out.println(shortName + " entering Logger meter()");
		}
		if (checkLoggerStatusTimer != null) checkLoggerStatusTimer.cancel();
		meterStream = new MeterStream();
		
		meterThread = new Thread(new MeterThread(intervalAsMicros, rmr, loggerNumber));
		meterThread.start();
		if (debug) {
			System.out.println(shortName + " leaving Logger meter()");
		}
		return this.meterStream;
	}

	
	

	/**
	 * Reads all channels once and converts the needed sensors into SensorDatum values. With mp
	 * null, or when isSnapShot is true, a new MeterPoint is returned; otherwise mp is updated in
	 * place and returned. Synchronized on this Logger, like sendBytes.
	 */
	public synchronized MeterPoint readSensorsAsAMeterPoint(MeterPoint mp, boolean isSnapShot) throws LoggerResponseException,
			LoggerIOException, SensorResourceException {
		if (debug) {
			System.out.println("\n" + shortName + "********************Entering readSensorsAsAMeterPoint()****************************");
		}
		int[] answer;
		answer = readRawValues();
		if (debug) {
			System.out.println(shortName + " readRawValues() answer.length = " + answer.length);
		}
		long timeAtSensorConnection = System.currentTimeMillis();
		
		int counter = 0;
		boolean[][] sensorDataNeeded;
		// Without mp, only primaries are needed. An empty channel gets a single false entry, so
		// every row has at least one element.
		if (mp == null) {
			sensorDataNeeded = new boolean[mainSensorsArray.length][1];
			for (int i = 0; i < mainSensorsArray.length; i++) {
				if (mainSensorsArray[i] != null) {
					sensorDataNeeded[i] = new boolean[mainSensorsArray[i].length];
					sensorDataNeeded[i][0] = true;
				} else {
					sensorDataNeeded[i] = new boolean[1];
					sensorDataNeeded[i][0] = false;
				}
			}
		} else {
			sensorDataNeeded = mp.getSensorDataNeeded();
		}
		String[][] holderOfValues;
		SensorDatum[] sda;
		// A fresh or reset point gets arrays sized to the needed sensors. Rows of channels with
		// nothing needed stay at length 0.
		if (mp == null || mp.getHasBeenReset()) {
			if (debug) {
				if (mp == null) {
					System.out.println("\nRebuiling sda and holderOfValues as ( mp == null ("
							+ (mp == null) + ")");
				} else {
					System.out.println("\n Rebuiling sda and holderOfValues as mp.getHasBeenReset()) in logger");
				}
			}
			holderOfValues = new String[sensorDataNeeded.length][0];
			// need to know the size of problem to build a new Sensor Datum
			counter = 0;
			for (int i = 0; i < sensorDataNeeded.length; i++) {
				for (int j = 0; j < sensorDataNeeded[i].length; j++) {
					if (sensorDataNeeded[i][j]) {
						holderOfValues[i] = new String[sensorDataNeeded[i].length];
						counter++;
					}
				}
			}
			sda = new SensorDatum[counter];
		} else {
			// mp already exists and is not 'reset'
			holderOfValues = mp.getHolderOfValues();
			// A reused point keeps its existing datum count, which must equal the number of needed
			// sensors counted below.
			sda = new SensorDatum[mp.dp.getSensorDatumArray().length];
		}
		counter = 0;
		for (int i = 0; i < 4; i++) {
			if (mainSensorsArray[i] != null) {
				for (int j = 0; j < mainSensorsArray[i].length && j < sensorDataNeeded[i].length; j++) {
					if (sensorDataNeeded[i][j]) {
						Sensor s = mainSensorsArray[i][j];
						// Each non-derived sensor starts its lookup-array build in the background
						// once. The two flags stop it from being started again while it runs or
						// after it has finished.
						if ( !(s instanceof DerivedSensor) && s.getHasBeenSDAFilled() == false && s.getIsBeingSDAFilled() == false) {
							// the sensor's lookup array is built in the background
							s.setIsBeingSDAFilled(true);
							SetupSensorSDALookupArrayRun setupSensorSDALookupArrayRun = new SetupSensorSDALookupArrayRun(s, this);
							setupSensorSDALookupArrayRun.execute();
							setupSensorSDALookupArrayRun = null;
							if (debug) {
								System.out.println("\n" + s.name + " nreadSensorsAsAMeterPoint() [" + i + "][" + j
										+ "] s.setupSDAArray called and returned from logger");
							}
						}
						if (s.getIsTimeBased()) {
							if (debug) {
								System.out.println("\n" + s.name + " readSensorsAsAMeterPoint() [" + i + "][" + j + "] s.getIsTimeBased() is true");
							}
							// Time-based sensors get the channel's previous reading, the current
							// reading twice, and a fixed 0.5 s step.
							sda[counter] = s.getSensorDatumForAnInt_TimeDerivedSensor(
								previousADCs[s.getChannel() - 1],
								answer[s.getChannel() - 1],
								answer[s.getChannel() - 1], 0.5);
						} else {
							if (debug) {
								System.out.println("\n" + s.name + " readSensorsAsAMeterPoint() [" + i + "][" + j + "] s.getIsTimeBased() is false int = " + answer[s.getChannel() - 1]);
							}
							sda[counter] = s.getSensorDatumForAnInt(answer[s.getChannel() - 1]);
						}
						holderOfValues[i][j] = sda[counter++].getOneStringFromStringArray(1);
						if (debug) {
							System.out.println("readSensorsAsAMeterPoint() counter = " + (counter - 1) + " s.getChannel()-1  " + (s.getChannel() - 1)
									+ " holderOfValues[" + i + "][" + j + "] " + holderOfValues[i][j]);
						}
					}
				}
			}
		}
		// update the previous ADCs table
		for (int i = 0; i < 4; i++) {
			// Updated only after every sensor has been converted, so all time-based sensors of a
			// channel see the same previous value.
			if (mainSensorsArray[i] != null) {
				for (int j = 0; j < mainSensorsArray[i].length && j < sensorDataNeeded[i].length; j++) {
					if (sensorDataNeeded[i][j]) {
						Sensor s = mainSensorsArray[i][j];
						previousADCs[s.getChannel() - 1] = answer[s.getChannel() - 1];
					}
				}
			}
		}

		// The in-place update is skipped when no sensor was needed, leaving mp's old data.
		if (mp != null && isSnapShot == false) {
			if (counter > 0) {
				// add the sda and the original string to the MeterPoint
				mp.dp.setSensorDatumArray(sda);
				mp.dp.setTimeAtSensorConnection(new Date(timeAtSensorConnection));
				mp.setHolderOfValues(holderOfValues);
			}
		} else {
			// creating a new MeterPoint
			if (debug) {
				System.out.println(shortName + " readSensorsAsAMeterPoint() mp == null so are making new DP");
			}
			DataPoint dp = new DataPoint(sda, 0.0d, 0, new Date(timeAtSensorConnection));
			mp = new MeterPoint(dp, mainSensorsArray);
			mp.setSensorDataNeeded(sensorDataNeeded);
			mp.dp.setSensorDatumArray(sda);
			mp.setHolderOfValues(holderOfValues);
		}
		// The reset flag is consumed here, so the next call reuses the arrays.
		if (mp.getHasBeenReset()) {
			mp.setHasBeenReset(false);
		}
		return mp;
	}

	public void showSensorsNeeded(boolean[][] sensorDataNeeded) {
		if (debug) {
			System.out.println("\nshowSensorsNeeded in logger");
		}
		for (int i = 0; i < sensorDataNeeded.length; i++) {
			for (int j = 0; j < sensorDataNeeded[i].length; j++) {
				if (sensorDataNeeded[i][j]) {
					if (debug) {
						System.out.println("mainSensorsArray[" + i + "][" + j + "] needed");
					}
				} else if (debug) {
					System.out.println("mainSensorsArray[" + i + "][" + j + "] Not needed");
				}
			}
		}
	}

	public void showHolders(String[][] holderOfValues, boolean[][] sensorDataNeeded) {
		if (debug) {
			System.out.println("\n" + shortName + "  showHolders in logger holderOfValues.length = "
					+ holderOfValues.length);
		}
		for (int i = 0; i < holderOfValues.length; i++) {
			for (int j = 0; j < holderOfValues[i].length; j++) {
				if (sensorDataNeeded[i][j] && debug) {
					System.out.println(shortName + " mainSensorsArray[" + i + "][" + j + "] = "
							+ mainSensorsArray[i][j].getName());
				}
				if (debug) {
					System.out.println(shortName + " holderOfValues[" + i + "][" + j + "] = "
							+ holderOfValues[i][j]);
				}
			}
		}
	}

	/**
	 * Read the channel values from the Logger as display strings.
	 * @return A array containing the Strings of what is printed to screen
	 * visibly
	 * @throws LoggerResponseException
	 * @throws LoggerIOException
	 */

	public String[][] readDisplayValues() throws LoggerResponseException, LoggerIOException {
		int[] answer = readRawValues();
		String[][] data = new String[4][];
		for (int i = 0; i < 4; i++) {
			if (mainSensorsArray[i] != null) {
				data[i] = new String[mainSensorsArray[i].length];
				for (int j = 0; j < mainSensorsArray[i].length; j++) {
					Sensor s = mainSensorsArray[i][j];
					data[i][j] = s.manipulateToString(answer[s.getChannel() - 1]);
				}
			} else {
				data[i] = null;
			}
		}
		return data;
	}

	/**
	 * Read the channel values from the Logger as display strings in a single
	 * flat array.
	 * @return A array containing the Strings of what is printed to screen
	 * visibly
	 * @throws LoggerResponseException
	 * @throws LoggerIOException
	 */

	public String[] readDisplayValuesSingleArray() throws LoggerResponseException, LoggerIOException {
		// Empty channels are skipped, so positions do not map to channels. With sensors only on
		// channels 1 and 3, channel 3's strings follow channel 1's directly.
		int counter = 0;
		String[][] saa = readDisplayValues();
		for (int i = 0; i < saa.length; i++) {
			if (saa[i] != null) {
				for (int j = 0; j < saa[i].length; j++) {
					counter++;
				}
			}
		}
		String[] sa = new String[counter];
		int pointer = 0;
		for (int i = 0; i < saa.length; i++) {
			if (saa[i] != null) {
				for (int j = 0; j < saa[i].length; j++) {
					sa[pointer] = saa[i][j];
					pointer++;
				}
			}
		}
		return sa;
	}

	public void setVariableOverSamplingRate(int i) { //can be set externally as an OverSampling rate
		variableOverSampleRate = i;
	}

	protected abstract LogStream getFivePackedDataFile(RemoteRecord record)
			throws LoggerIOException, LoggerResponseException;

	public abstract int[] unpackNormalPerpetualSensorReadings(int[] rawReadings);

	public abstract void byteToADCDataConversion(byte[] data, LogStream stream, int numChan,
			boolean isOverSampled, boolean isFastPerp);

	public abstract void processDataStream(byte[] data, LogStream stream, int numChan,
			boolean[][] channelPattern, TrackDescriptor[] trackArray

			, boolean isOverSampled, boolean isFastPerp);

	public abstract boolean doesFastPerp();

	public abstract int getMinPerpetualLogIntervalAsMicros(int numChan);

	/**
	 * chans must be 1 to 10, and each extra channel doubles the time: 3 channels give 244 µs.
	 */
	public int getMinFastLogIntervalAsMicros(int chans) {
		return FAST_MICRO_SECOND_TIMES[chans - 1];
	}

	/**
	 * Loggers that do fast perpetual logging use their perpetual minimum; others use the fast
	 * table.
	 */
	public int getMinLogIntervalAsMicros(int numChan) {
		if (doesFastPerp()) {
			return getMinPerpetualLogIntervalAsMicros(numChan);
		} else {
			return getMinFastLogIntervalAsMicros(numChan);
		}
	}
	
	/**
	 * Starts SlowSinglePointsThread and returns its stream at once, before any point has been
	 * added. The status timer is cancelled first.
	 */
	public LogStream getSlowSinglePoints(long intervalAsMicros, int loggerNumber, int isOverSamplingX, Recording recording) throws LoggerIOException,
			LoggerResponseException {
		System.out.println(shortName + " at getSlowSinglePoints() intervalAsMicros = "
				+ intervalAsMicros + " loggerNumber " + loggerNumber + " numTracks "
				+ recording.getDescriptors(loggerNumber).length);
		if (checkLoggerStatusTimer != null) checkLoggerStatusTimer.cancel();
		// With oversampling the thread makes variableOverSampleRate passes in each interval. Example:
		// 10000000 µs with a rate of 10 becomes 1000000 µs.
		if (isOverSamplingX != 0) {
			intervalAsMicros /= variableOverSampleRate;
		}
		int intervalAsMilliseconds = (int) (intervalAsMicros / 1000.0);
		if (debug) {
			System.out.println(shortName
					+ " Doing getSlowSinglePoints in Logbook intervalAsMilliseconds = "
					+ intervalAsMilliseconds);
		}
		int intForLoggerCommand = intervalAsMilliseconds;
		int overSecondLoops = 1;
		// intervals over a second are run as whole-second loops
		if (intervalAsMilliseconds > 1000) {
			// Example: 3500 ms gives overSecondLoops = 3 by integer division.
			intForLoggerCommand = 1000;
			overSecondLoops = intervalAsMilliseconds / 1000;
		}
		logStream = new VectorLogStream(Calendar.getInstance(), 500, recording.getDescriptors(loggerNumber).length);

		logThread = new Thread(new SlowSinglePointsThread(intervalAsMicros, loggerNumber, isOverSamplingX, overSecondLoops, recording));
		logThread.start();
		// The thread keeps running and ends only when logStream is finalized.
		logThread = null; 
		return logStream;
	}

	/**
	 * Begins filling logStream with DataPoints.
	 * @param intervalAsMicros number of Microseconds to wait between receiving
	 * data points
	 * @param loggerNumber the number of the logger
	 * @param overSecondLoops number of loops for intervals over a second
	 * @param numChan number of channels
	 * @param channelPattern the channels and sensors to be recorded
	 * @param trackArray the track descriptors
	 * @param isFastPerp true for a fast perpetual log
	 * @return a reference to the underlying logStream for this Logger
	 * @throws LoggerIOException if there were problems reading from or writing
	 * to the specified Logger
	 * @throws LoggerResponseException if the specified Logger responded
	 * incorrectly to a command
	 */
	public abstract LogStream log(long intervalAsMicros, int loggerNumber, int overSecondLoops,
			int numChan, boolean[][] channelPattern, TrackDescriptor[] trackArray
			, boolean isFastPerp) throws LoggerIOException,
			LoggerResponseException;

	/**
	 * Stop the logging process spawned by log.
	 */
	public abstract void stopLog();

	/**
	 * Stop the fast logging process.
	 */
	public abstract void stopFastLog();

	/**
	 * Listeners are called synchronously on the caller's thread, which for SensorDataProcessThread
	 * is a background thread. The event's old value is always 0.
	 */
	public void setProgress(int j) {
		progress = j;

		// tell anyone who's listening.
		PropertyChangeEvent e = new PropertyChangeEvent(this, "progress", 0, j);

		for (int i = 0; i < changeListeners.size(); i++) {
			changeListeners.elementAt(i).propertyChange(e);
		}
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * Duplicates are not filtered; a listener added twice is called twice.
	 */
	public void addPropertyChangeListener(PropertyChangeListener l) {
		// Add yet another listener.
		changeListeners.addElement(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		changeListeners.removeElement(l);
	}

	public abstract RemoteRecord[] getRemoteRecords() throws LoggerIOException,
			LoggerResponseException;

	public abstract LogStream getRemoteRecording(RemoteRecord record) throws LoggerIOException,
			LoggerResponseException;

	/**
	 * SET_BAUD_9600 is sent without reading a reply; write errors are ignored.
	 */
	public void sendKeepAwake() {
		try {
			if (debug) {
				System.out.println("sendKeepAwake()1");
			}
			sendBytesNoResponse(SET_BAUD_9600);
			if (debug) {
				System.out.println("sendKeepAwake()2");
			}
		} catch (LoggerIOException f) {
			if (debug) {
				System.out.println("LoggerIOException sendKeepAwake 2");
			}
		}
	}

	/**
	 * An IOException from any close skips the later closes. serialPort is set to null afterwards
	 * either way.
	 */
	public void setSerialPortLost() {
		if (debug) {
			System.out.println("setSerialPortLost  in Logger");
		}
		try {
			if (debug) {
				System.out.println("commPortLost  in Logger a");
			}
			is.close();
			if (debug) {
				System.out.println("commPortLost  in Logger b");
			}
			os.close();
			if (debug) {
				System.out.println("commPortLost  in Logger c");
			}
			if (serialPort != null) {
				if (debug) {
					System.out.println("commPortLost  in Logger d");
				}
				serialPort.close();
			}
			if (debug) {
				System.out.println("commPortLost  in Logger e");
			}
		} catch (IOException e) {
			if (debug) {
				System.out.println("closing logger port IO exception");
			}
		}
		serialPort = null;
		if (debug) {
			System.out.println("done commPortLost in Logger");
		}
	}

	/**
	 * Method which sets the global sensorResourceAbsens object which allows the Logger
	 * classes to do lookups on Sensors and their sensitivity settings
	 *
	 */
	public static void setFileSensorResourceAbsens(FileSensorResourceAbsens sr) {
		sensorResourceAbsens = sr;
	}

	/**
	 * Method which gets the global sensorResourceAbsens object which allows other
	 * classes to perform lookups on Sensors and their sensitivity settings
	 *
	 */
	public static FileSensorResourceAbsens getFileSensorResourceAbsens() {
		return sensorResourceAbsens;
	}

	public static void setBlueBoxChooser(BlueBoxChooser bbc) {
		blueBoxChooser = bbc;
	}

	public static BlueBoxChooser getBlueBoxChooser() {
		return blueBoxChooser;
	}

	/**
	 * Opens its own connection to RFAddress; the local is and os hide the fields, which are left
	 * unchanged. Returns the byte after the firmware confirmation, or 0 after 5 failed probes or
	 * an open failure. A device answering 0 therefore looks like a failure to reset().
	 */
	public byte connectToRFDevice() {
		if (debug) {
			System.out.println("In logger for WL or GL_BT,  connectToRFDevice().");
		}
		if (debug) {
			System.out.println("connectToRFDevice: address = " + RFAddress);
		}
		InputStream is = null;
		OutputStream os = null;
		String connectionURL = RFAddress;
		String localLFN = "";
		StreamConnection c = null;
		try {
			c = (StreamConnection) Connector.open(connectionURL);
			is = c.openInputStream();
			os = c.openOutputStream();
			for (int j = 0; j < 5; j++) {
				if (debug) {
					System.out.print(" " + j + "ctrfd ,");
				}
				is.skip(is.available());
				try {
					os.write(READ_FIRMWARE);
					try {
						Thread.sleep(SYNC_WAIT_TIME);
					} catch (InterruptedException e) {
					}
					if (is.available() > 0) {
						int input = is.read();
						if (input == CONFIRM_FIRMWARE_BYTE) { // Succeeded
							byte u = (byte) is.read();
							is.skip(is.available());
							return u;
						}
					}
					is.skip(is.available());
				} catch (IOException e) {
				}
			}
		} catch (IOException e) {
			return 0;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
				if (c != null) {
					c.close();
				}
			} catch (IOException e) {
			}
		}
		return 0;
	}

	/**
	 * Up to 10 READ_FIRMWARE probes with a 90 ms wait each. Returns true once a reply starts with
	 * 47, which is CONFIRM_FIRMWARE_BYTE (0x2f). Uses the current is and os.
	 */
	public boolean checkFirmware() {
		try {

			for (int i = 0; i < 10; i++) {
				if (debug) {
					System.out.println(" " + i + "cfw ,");
				}
				is.skip(is.available());
				os.write(READ_FIRMWARE);
				if (debug) {
					System.out.println("In Logger.java checkFirmware() i = " + i
							+ " READ_FIRMWARE written");
				}
				try {
					Thread.sleep(LONG_WAIT_TIME);
				} catch (InterruptedException e) {
				}
				if (is.available() > 0) {
					byte v = (byte) is.read();
					if (debug) {
						System.out.println("In Logger.java checkFirmware() first reply to'read firmware' is confirmed v = "
								+ v);
					}
					if (v == 47) {
						byte u = (byte) is.read();
						if (debug) {
							System.out.println("In Logger.java checkFirmware(), second reply to'read firmware' is confirmed u = "
									+ u);
						}
						is.skip(is.available());

						if (debug) {
							System.out.println("In Logger.java checkFirmware() = true");
						}
						return true;
					}
				}
			}
			return false;
		} catch (IOException e) {
			if (debug) {
				System.out.println("InIO Exception of cfw, returning false");
			}
			return false;
		}
	}

	/**
	 * Reads the third byte of the firmware reply as one ASCII digit character, e.g. byte 0x33
	 * gives 3. Any other byte makes Integer.parseInt throw NumberFormatException; an IOException
	 * is only logged.
	 */
	public int checkIssueNumber() {
		byte[] x = new byte[1];
		try {
			is.skip(is.available());
			os.write(READ_FIRMWARE);
			try {
				Thread.sleep(LONG_WAIT_TIME);
			} catch (InterruptedException e) {}
			if (is.available() > 0) {
				byte v = (byte) is.read();
				if (v == CONFIRM_FIRMWARE_BYTE) {
					byte u = (byte) is.read();
					x[0] = (byte) is.read();
					is.skip(is.available());
				}
			}
		} catch (IOException e) {
			if (debug) {
				System.out.println("InIO Exception of cfw, returning false");
			}
		}
		String q = new String(x);
		return Integer.parseInt(q);
	}

	/**
	 * Wakes and checks the logger. The wired path does a quick READ_FIRMWARE and POWER_UP_SENSORS
	 * check, then a wake-up sequence tried up to 10 times. The wireless path uses checkFirmware,
	 * then reopens the link. Returns false after posting a CommPortLostEvent. With no serial port
	 * on the wired path, nothing is sent and true is returned.
	 */
	public boolean reset() throws LoggerResponseException, LoggerIOException {

		if (debug) {
			System.out.println("at start of reset on " + Thread.currentThread().getId()
					+ " is onSwingThread " + SwingUtilities.isEventDispatchThread());
		}

		sendingBytes = false;
		timedOut = false;
		long tOut = System.currentTimeMillis() + MILLISECOND_TIMEOUT_DELAY;
		long t = System.currentTimeMillis();

		while (sendingBytes && !timedOut) {
			if (t >= tOut) {
				timedOut = true;
			}
			t = System.currentTimeMillis();
		}
		if (timedOut) {
			if (serialPort != null) {
				if (debug) {
					System.out.println("Comm Port Lost from reset in Logger 1");
				}
				CommPortLostEvent cpl = new CommPortLostEvent(Logger.this, 21);
				evtq.postEvent(cpl);
			}
		}
		// The wired path is taken unless this is one of the three wireless types and is currently
		// connected wirelessly.
		if ( !(this instanceof LogbookGL_Wireless || this instanceof LogbookWL || this instanceof LogbookGL_Phase2_Wireless) || !isConnectedWirelessly) {
			// a missing serial port shows as serialPort == null
			if (serialPort != null) {
				try {
					sendingBytes = true;
					int x = is.available();
					if (debug) {
						System.out.println("at start of reset is.available() = " + x);
					}
					is.skip(x); // clear the input line...
					timedOut = false;
					int[] answer = new int[3];
					// The quick check waits up to 200 ms for at least 2 reply bytes.
					tOut = System.currentTimeMillis() + TWO_HUNDRED_MILLIS_WAIT;
					t = System.currentTimeMillis();
					// first see whether it is awake
					os.write(READ_FIRMWARE);
					while (is.available() < 2 && !timedOut) {
						if (t >= tOut) {
							timedOut = true;
						}
						t = System.currentTimeMillis();
					}
					if (!timedOut) {
						is.readUnsignedBytes(answer);
						if (answer[0] == CONFIRM_FIRMWARE_BYTE) {
							// Check for wake up by waking up sensors
							answer = new int[1];
							tOut = System.currentTimeMillis() + TWO_HUNDRED_MILLIS_WAIT;
							t = System.currentTimeMillis();
							os.write(POWER_UP_SENSORS);
							while (is.available() < 1 && !timedOut) {
								if (t >= tOut) {
									timedOut = true;
								}
								t = System.currentTimeMillis();
							}
							if (!timedOut) {
								// all good
								is.readUnsignedBytes(answer);
								if (answer[0] == CONFIRM_POWER_UP_SENSORS[0]) {
									try {
										Thread.sleep(SHORT_WAIT_TIME);
									} catch (InterruptedException f) {}
									is.skip(is.available());
									if (debug) {
										System.out.println("at end of good reset on " + Thread.currentThread().getId());
									}
									sendingBytes = false;
									return true;
								}
							}
						}
					}
					
					if (debug) {
						System.out.println("reset: no awake logger trying a wakeup ");
					}
					// Wake-up sequence: 2 zero bytes, 21 ms, the 400 zero bytes of RESET, 100 ms,
					// then up to 10 rounds of SET_BAUD_9600.
					os.write(SHORT_RESET);
					try {
						Thread.sleep(SYNC_WAIT_TIME);
					} catch (InterruptedException e) {
					}

					os.write(RESET);
					try {
						Thread.sleep(STND_WAIT_TIME);
					} catch (InterruptedException e) {
					}

					for (int i = 0; i < 10; i++) {
						if (debug) {
							System.out.println("in Logger loop = " + i);
						}
					
						try {
							os.write(SET_BAUD_9600);
						} catch (IOException e) {
							continue;
						}
						
						 try {
						 Thread.sleep(LONG_WAIT_TIME); // wait for a reply
						 } catch (InterruptedException e) {
						 }
						 try {
						if (is.available() > 0) {
							// 0x3b is CONFIRM_BAUD_9600. After it, READ_FIRMWARE must answer 0x2f
							// and then POWER_UP_SENSORS must answer 0x35.
							if (is.read() == 0x3b) { // Succeeded
								is.skip(2);
								os.write(READ_FIRMWARE);

								try {
									Thread.sleep(SYNC_WAIT_TIME);
								} catch (InterruptedException e) {
								}

								tOut = System.currentTimeMillis() + TWO_HUNDRED_MILLIS_WAIT;
								while (is.available() == 0 && System.currentTimeMillis() < tOut) {
								};
								// wait till the port has data to be read
								if (is.available() > 0 && is.read() == CONFIRM_FIRMWARE_BYTE) {
									is.skip(2);
									os.write(POWER_UP_SENSORS);
									tOut = System.currentTimeMillis() + TWO_HUNDRED_MILLIS_WAIT;
									while (is.available() == 0 && System.currentTimeMillis() < tOut) {};
									// wait till the port has data to be read
									if (is.available() > 0 && is.read() == (byte) 0x35) {
										// found the answer for the power up sensors
										if (debug) {
											System.out.println("in Logger loop is.read() == 53 = " + i);
										}
										sendingBytes = false;
										try {
											Thread.sleep(STND_WAIT_TIME);
										} catch (InterruptedException f) {}
										return true;
									}
								}
							}
							
						}
						 } catch (IOException e) {}
						
					}
					
					// All 10 rounds failed.
					if (serialPort != null) {
						if (debug) {
							System.out.println("Comm Port Lost from reset in Logger 2");
						}
						CommPortLostEvent cpl = new CommPortLostEvent(this, 30);
						evtq.postEvent(cpl);
						return false;

					}
				}
				catch (IOException e) {
					if (debug) {
						System.out.println("IOException during sync: " + e.getMessage());
					}
					if (serialPort != null) {
						if (debug) {
							System.out.println("Comm Port Lost from reset in Logger 3");
						}
						CommPortLostEvent cpl = new CommPortLostEvent(this, 29);
						evtq.postEvent(cpl);
						return false;
					}
				}
			}
		} else {
			if (debug) {
				System.out.println("In logger reset for wireless WL or GL_BT or.LB_GL_P2_W");
			}
			if (checkFirmware()) {
				if (debug) {
					System.out.println("In logger for wireless WL or GL_BT or.LB_GL_P2_W, quick checkFirmware() true");
				}
				return true;
			} else {
				if (debug) {
					System.out.println("In logger for wireless WL or GL_BT or.LB_GL_P2_W, quick checkFirmware() false");
				}
				// Without a serial port, the link is reopened with resetNonSSStream and checked
				// again. With one, connectToRFDevice probes a separate connection.
				if (serialPort == null) {
					resetNonSSStream();
					if (is != null) {
						if (checkFirmware()) {
							return true;
						}
						if (debug) {
							System.out.println("Comm Port Lost from reset in Logger Wireless 1");
						}
						CommPortLostEvent cpl = new CommPortLostEvent(this, 22);
						evtq.postEvent(cpl);
						return false;
					}
					if (debug) {
						System.out.println("Comm Port Lost from reset in Logger Wireless 2");
					}
					CommPortLostEvent cpl = new CommPortLostEvent(this, 23);
					evtq.postEvent(cpl);
					return false;
				} else {
					if (connectToRFDevice() != 0) {

						return true;
					}
					if (debug) {
						System.out.println("Comm Port Lost from reset in Logger Wirless 3");
					}
					CommPortLostEvent cpl = new CommPortLostEvent(this, 24);
					evtq.postEvent(cpl);
					return false;
				}
			}
		}
		return true;
	}

	public void stayAwake() throws LoggerIOException, LoggerResponseException {
		sendBytes(STAY_AWAKE, 0);
	}

	public void powerDown() throws LoggerIOException, LoggerResponseException {
		sendBytesNoResponse(POWER_DOWN);
	}

	public abstract void stopTimers();


	/**
	 * Encodes c as days since 1 January 1900 and seconds of the day divided by 4. Each is sent as
	 * a big-endian 16-bit pair after SET_DATE. Dividing by 4 keeps a day within 16 bits: 23:59:59
	 * is 86399 s, sent as 21599. For a date before 1900 the fields are filled with 0xff, but no
	 * command is sent.
	 */
	public void setDate(Calendar c) throws LoggerException, LoggerIOException, LoggerResponseException {
		reset();
		Calendar d = new GregorianCalendar();
		Calendar e = new GregorianCalendar();
		d.set(1900, 0, 1, 0, 0, 0);
		e.set(1900, 1, 28, 0, 0, 0); // not leap year
		byte[] command = new byte[5];
		if (c.before(d)) {
			command[1] = (byte) 0xff;
			command[2] = (byte) 0xff;
			command[3] = (byte) 0xff;
			command[4] = (byte) 0xff;
		}
		else {
			// d starts on 1 January 1900 at c's time of day, so counting whole days from it lands
			// on c's date.
			d.set(1900, 0, 1, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
			int days = 0;
			// The value is discarded; the call only makes the calendar compute its fields.
			d.get(Calendar.DAY_OF_YEAR);
			// The 10-minute margin keeps d after c once it reaches c's date. Leftover
			// milliseconds, which set() does not clear, therefore cannot add a day.
			d.add(Calendar.MINUTE, 10);
			while (d.before(c)) {
				d.add(Calendar.DAY_OF_YEAR, 1);
				days++;
			}
			// The logger's day count includes 29 February 1900, which the Gregorian calendar
			// lacks, so later dates get one more day. calFromDaysSeconds takes it off again.
			if (c.after(e)) {
				days++; // 1900 was counted as a leap year
			}
			// Example: 12:00:00 is 43200 s, sent as 10800 = 0x2a30, so command[1] = 0x2a and
			// command[2] = 0x30. Resolution is 4 seconds; leftover seconds are truncated.
			int seconds = ((c.get(Calendar.HOUR_OF_DAY) * 3600) + (c.get(Calendar.MINUTE) * 60) + (c
					.get(Calendar.SECOND))) / 4;
			command[0] = SET_DATE;
			command[1] = (byte) (seconds / 256);
			command[2] = (byte) (seconds % 256);
			command[3] = (byte) (days / 256);
			command[4] = (byte) (days % 256);

			sendBytes(command, 0);
		}
	}

	public Calendar getDate() throws LoggerIOException, LoggerResponseException {
		System.out.println("Get Time and Date");
		// reset() runs first so the logger is awake before READ_DATE.
		reset();

		// get the time and date separately
		int[] response = sendBytes(READ_DATE, 4);
		for (int i = 0; i < 4; i++) {
			if (debug) {
				System.out.println("Get Time and Date response byte " + i + " = "
						+ (response[i] & 0xff));
			}
		}
		// Reverses the encoding in setDate: the first pair is seconds of the day over 4 and the
		// second pair is the day count, both big-endian.
		int numSecs = 4 * ((response[0] * 256) + response[1]);
		int numDays = (response[2] * 256) + response[3];
		Calendar c = calFromDaysSeconds(numDays, numSecs);
		if (debug) {
			System.out.println("Date From Logger:");
		}
		DateFormat dti = DateFormat.getDateTimeInstance();
		TimeDataType tdt = new TimeDataType(c);
		String time_and_Date = tdt.toShortTimeZoneString();
		if (debug) {
			System.out.println(": " + dti.format(c.getTime()) + " or " + time_and_Date);
		}

		return c;
	}

	/**
	 * Converts the day count and seconds used by setDate back to a calendar in the local time
	 * zone. Results before 1950 are moved on 100 years, so they fall in 2000 to 2049.
	 */
	protected Calendar calFromDaysSeconds(int days, int seconds) {
		// dates before 1950 are moved on by 100 years
		Calendar d = new GregorianCalendar();
		Calendar e = new GregorianCalendar();
		d.set(1950, Calendar.JANUARY, 1, 0, 0, 0);
		e.set(1900, Calendar.FEBRUARY, 28, 0, 0, 0); // not leap year

		Calendar c = new GregorianCalendar(1900, Calendar.JANUARY, 1);
		c.add(Calendar.DATE, days);
		c.add(Calendar.SECOND, seconds);
		if (c.before(d)) {
			c.add(Calendar.YEAR, 100);
		}
		// Every result is at or after 1950 by this point, so this condition always holds. A day is
		// always subtracted, matching the day setDate adds.
		if (c.after(e)) {
			c.add(Calendar.DATE, -1); // subtract a day as leap year
		}
		return c;
	}

	/**
	 * time is seconds since midnight, year counts from 2000, and month is 1-based. Example: time
	 * 45296 gives 12:34:56. clear() zeroes the milliseconds and the zone is fixed to GMT, so the
	 * result does not depend on the local zone.
	 */
	protected Calendar calFromUTCData(int time, int day, int month, int year) {
		Calendar c = new GregorianCalendar();
		TimeZone tmz = TimeZone.getTimeZone("GMT");
		c.clear();
		c.setTimeZone(tmz);
		int hourOfDay = time / 3600;
		int minute = time / 60 % 60;
		// Seconds left after whole minutes: 45296 - (12 * 60 + 34) * 60 = 56.
		int second = time - ((hourOfDay * 60) + minute) * 60;
		c.set(2000 + year, month - 1, day, hourOfDay, minute, second);
		return c;
	}

	/**
	 * Access method: Get the value of serialPortName.
	 *
	 * @return the value of serialPortName
	 */
	public String getSerialPortName() {
		return portName;
	}

	/**
	 * Access method: Get the value of USBEnumName.
	 *
	 * @return the value of USBEnumName
	 */
	public String getUSBEnumName() {
		return USBEnumName;
	}

	/**
	 * Access method: Get the value of loggerADCResolution.
	 *
	 * @return the value of loggerADCResolution
	 */
	public int getLoggerADCResolution() {
		return loggerADCResolution;
	}

	/**
	 * Access method: Get the value of name.
	 *
	 * @return the value of name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Access method: Get the value of shortName.
	 *
	 * @return the value of shortName
	 */
	public String getShortName() {
		return shortName;
	}

	/**
	 * Access method: Set value of USBEnumName.
	 */
	public void setUSBEnumName(String x) {
		USBEnumName = x;
	}

	/**
	 * Access method: Get the value of fileCount.
	 *
	 * @return the value of fileCount
	 */
	public int getFileCount() {
		return fileCount;
	}

	/**
	 * byte command for clearing all files.
	 *
	 */
	public void clearAllFiles()
			throws LoggerIOException, LoggerResponseException {

		reset();
		if (debug) {
			System.out.println("Logger clearAllFiles()");
		}
		// One data byte is expected after the confirmation. The cached file count and records are
		// cleared afterwards.
		int[] response = sendBytes(CLEAR_ALL_FILES, 1);
		if (debug) {
			System.out.println("Logger clearAllFiles() response.length = " + response.length);
		}
		fileCount = 0;
		remoteRecords = null;
	}

	public void incrementFileCount() {
		fileCount++;
	}

	public void setFileCount(int x) {
		fileCount = x;
	}

	public abstract void doBootLoad(String fileName)
			throws LoggerIOException, LoggerResponseException;

	public abstract void doROMUpgrade(String fileName)
			throws LoggerIOException, LoggerResponseException;

	public abstract void checkLogbookROMVersion(int romVersion)
			throws LoggerIOException, LoggerResponseException;

	public abstract boolean checkGLEBootload_CheckSum()
			throws LoggerIOException, LoggerResponseException;

	public abstract double getGLEFirmwareVersion()
			throws LoggerIOException, LoggerResponseException;

	public abstract boolean isMemoryLocked()
			throws LoggerIOException, LoggerResponseException;

	public abstract boolean lockMemory()
			throws LoggerIOException, LoggerResponseException;

	public abstract boolean unlockMemory()
			throws LoggerIOException, LoggerResponseException;

	/**
	 * To read if the current Logger class can read from a GPS device
	 *
	 * @return true if this class can read from a GPS device
	 */
	public boolean getIsGPSEnabled() {
		return isGPSEnabled;
	}

	public void setHasGPSRemoteLog(boolean hasGPSRemoteLog) {
		this.hasGPSRemoteLog = hasGPSRemoteLog;
	}

	/**
	 * @return true if this Logger has a GPS remote log
	 */
	public boolean getHasGPSRemoteLog() {
		return hasGPSRemoteLog;
	}

	/**
	 * To read if the current Logger class can use boot loader
	 * mode
	 *
	 * @return true if this class can bootload
	 */
	public boolean getIsBootLoadable()
			throws LoggerIOException, LoggerResponseException {
		return isBootLoadable;
	}

	/**
	 * To read if the current Logger class is an RF class
	 * @return true if the Logger object is currently connected wirelessly
	 */
	public boolean getIsConnectedWirelessly() {
		return isConnectedWirelessly;
	}

	public abstract boolean checkIsInBootLoaderStatus()
			throws LoggerIOException, LoggerResponseException;

	public abstract boolean sendEnterBootLoader()
			throws LoggerIOException, LoggerResponseException;

	public abstract boolean sendBootLoaderBlock(byte blockType, byte[] block)
			throws LoggerIOException, LoggerResponseException;

	public abstract void startLoggerMonitoring(int loggerNumber);

	/**
	 * Requires channel 4 to hold a sensor; an empty channel 4 throws NullPointerException.
	 */
	public boolean showsDefaultSensors() {
		return mainSensorsArray[3][0].sensorId == 9 && mainSensorsArray[3][0].sensorRange == 9;
	}

	public abstract int[] getNonPerpFastChannels();

	/**
	 * Sends 0x74, the same byte as POWER_DOWN, before closing. Does nothing without a serial port.
	 * An IOException while closing skips the remaining closes.
	 */
	public void close() {
		if (serialPort != null) {
			byte[] stop = new byte[1];
			stop[0] = (byte) 0x74;
			try {
				sendBytesNoResponse(stop);
				is.close();
				os.close();
				serialPort.close();
			} catch (IOException e) {
			} catch (LoggerIOException h) {
				if (debug) {
					System.out.println("closing logger port IO exception");
				}
			}
		}
	}

	/**
	 * Check the battery charge (e.g. for low batteries)
	 *
	 * @return one of the BATT_ constants, from BATT_CRITICAL to BATT_MAINS
	 */
	public abstract int getBatteryStrength()
			throws LoggerResponseException, LoggerIOException;


	/**
	 * Watchdog scheduled by sendBytes; it runs on the Timer's own thread. It posts a
	 * CommPortLostEvent only while a serial port is set; b and s appear only in the debug message.
	 */
	class MyTimerTask extends TimerTask {

		byte b = 0;
		String s;

		public MyTimerTask(String s, byte b) {
			this.s = s;
			this.b = b;
		}

		@Override
		public void run() {
			if (debug) {
				System.out.println("MyTimerTask a CommPort Lost Event with command " + b + " from " + s);
			}
			if (serialPort != null) {
				// the read has hung for too long
				if (debug) {
					System.out.println("Comm Port Lost from sendBytes MyTimerTask in Logger 3");
				}
				CommPortLostEvent cpl = new CommPortLostEvent(Logger.this, 25);
				evtq.postEvent(cpl);
			}
		}
	}

	/**
	 * Send command to serial port, do NOT wait for response
	 *
	 * @param command byte array containing the command to send
	 * @throws LoggerIOException
	 *
	 */
	protected synchronized void sendBytesNoResponse(byte[] command)
			throws LoggerIOException {

		// With a serial port open, a write failure is reported only as a CommPortLostEvent and the
		// method returns normally. LoggerIOException is thrown only when there is no serial port.
		try {
			os.write(command);
		}
		catch (IOException e) {
			if (serialPort != null) {
				if (debug) {
					System.out.println("Comm Port Lost from sendBytesNoResponse in Logger 1");
				}
				CommPortLostEvent cpl = new CommPortLostEvent(Logger.this, 28);
				evtq.postEvent(cpl);
			} else {
				throw new LoggerIOException(e.getMessage());
			}
		}
	}

	/**
	 * Send command to serial port, wait for response.
	 *
	 * @param command
	 * @param expected
	 * @return response as array of ints
	 * @throws LoggerIOException
	 * @throws LoggerResponseException
	 *
	 */
	protected synchronized int[] sendBytes(byte[] command, int expected, long tOutZ)
			throws LoggerResponseException, LoggerIOException {
		// Sends a command and reads the expected reply bytes plus one leading confirmation byte.
		// The confirmation byte must equal the command's first byte minus one, e.g. READ_VALUES
		// 0x40 is confirmed by 0x3f and POWER_UP_SENSORS 0x36 by 0x35. The confirmation byte is
		// dropped, so the result has exactly expected entries. tOutZ is the reply timeout in
		// milliseconds.
		int byteSendSleep = 20;

		// Waits up to 3000 ms, spinning without sleeping, for another exchange to clear
		// sendingBytes. If that wait runs out and a serial port is open, a CommPortLostEvent is
		// posted. An earlier exchange's timeout is cleared first, as reset() does.
		timedOut = false;
		long tOut = System.currentTimeMillis() + 3000;
		long t = System.currentTimeMillis();

		while (sendingBytes && !timedOut) {
			if (t >= tOut) {
				timedOut = true;
			}
			t = System.currentTimeMillis();
		}
		// only when a new 'sendBytes' is started before another finishes
		if (timedOut) {
			if (serialPort != null) {
				CommPortLostEvent cpl = new CommPortLostEvent(Logger.this, 27);
				evtq.postEvent(cpl);
			}
		}
		// Marks an exchange as in progress. The wait at the top of this method watches this flag.
		sendingBytes = true;
		tOut = System.currentTimeMillis() + tOutZ;
		// One slot more than expected, for the confirmation byte.
		int[] returnArray = new int[expected + 1];
		try {
			// Stale bytes from an earlier exchange are discarded, so the first byte read is this
			// command's confirmation.
			is.skip(is.available());
			// short commands are sent one byte at a time
			if (command.length > 20) {
				os.write(command);
			} else {
				// Each byte is followed by a 10 ms pause, so a 5-byte SET_DATE command takes about
				// 50 ms to send. Commands over 20 bytes are written in one call without pacing.
				for (int g = 0; g < command.length;) {
					os.write(command, g, 1);
					try {
						Thread.sleep(10);
						g++;
					} catch (InterruptedException e) {
						sendingBytes = false;
						throw new LoggerIOException(e.getMessage());
					}
				}
			}
			// The reply timeout is restarted after sending, so the byte pacing does not use it up.
			tOut = System.currentTimeMillis() + tOutZ;
			if (sendBytesTimer != null) {
				sendBytesTimer.cancel();
			}
			t = System.currentTimeMillis();

			// Spins without sleeping until the confirmation byte and expected bytes are available or
			// tOut passes, so the read below does not wait on a logger that has gone silent.
			while (is.available() < expected + 1 && !timedOut) {
				if (t >= tOut) {
					timedOut = true;
				}
				t = System.currentTimeMillis();
			}
			// On timeout the partial reply is discarded, a CommPortLostEvent is posted when a
			// serial port is open, and LoggerResponseException is thrown.
			if (timedOut) {
				if (debug) {
					System.out.println("sendBytes: timed out");
				}
				try {
					is.skip(is.available());
				} catch (IOException f) {
					if (debug) {
						System.out.println("sendBytes: IOException X sendingBytes = false;");
					}

					sendingBytes = false;
					throw new LoggerIOException(f.getMessage());
				}
				if (serialPort != null) {
					if (debug) {
						System.out.println("Comm Port Lost from sendBytes in Logger 2");
					}
					CommPortLostEvent cpl = new CommPortLostEvent(Logger.this, 26);
					evtq.postEvent(cpl);
				}

				sendingBytes = false;
				throw new LoggerResponseException("Timed out");
			}
			try {
				// guards against a hang in readUnsignedBytes()
				sendBytesTimer = new Timer();
				// If the read has not returned within 2000 ms, MyTimerTask posts a
				// CommPortLostEvent. The read itself is not interrupted by it.
				sendBytesTimer.schedule(new MyTimerTask("Timed out in sendBytes()", command[0]), 2000);
				is.readUnsignedBytes(returnArray);
			} catch (IOException f) {
				if (debug) {
					System.out.println("sendBytes: IOException W of class " + f.getClass().getName()
							+ "\tis == null is " + (is == null) + " interrupted? "
							+ Thread.currentThread().isInterrupted() + "\n messafe " + f.getMessage());
				}
				sendingBytes = false;
				if (sendBytesTimer != null) { // might be already stopped by serial port lost
					sendBytesTimer.cancel();
				}
				throw new LoggerIOException(f.getMessage());
			}
			if (sendBytesTimer != null) {
				sendBytesTimer.cancel();
			}
			// Both branches compute the same value, command[0] - 1, wrapped to a byte: a command
			// of (byte) 0x80 expects 0x7f.
			byte response;
			if (command[0] <= 0) {
				response = (byte) (command[0] - 1);
			} else {
				response = (byte) (command[0] - 1);
			}
			// returnArray holds unsigned values, so the first one is cast back to byte before it
			// is compared with the signed response.
			if ((byte) returnArray[0] != response) {
				sendingBytes = false;
				throw new LoggerResponseException("Logger responded to " + command[0]
						+ " with " + ((byte) returnArray[0]));
			}
			// dump the confirmation byte
			int[] trim = new int[returnArray.length - 1];
			System.arraycopy(returnArray, 1, trim, 0, trim.length);
			sendingBytes = false;
			return trim;
		}
		catch (IOException e) {
			if (debug) {
				System.out.println("sendBytes: IOException Z sendingBytes = false;");
			}
			sendingBytes = false;
			throw new LoggerIOException(e.getMessage());
		}
	}
	
	/**
	 * Default form with a 500 ms reply timeout (MILLISECOND_TIMEOUT_DELAY / 10). Exceptions are
	 * rethrown as new instances that carry only the message.
	 */
	protected int[] sendBytes(byte[] command, int expected)
			throws LoggerResponseException, LoggerIOException {
		try {
			return sendBytes(command, expected, MILLISECOND_TIMEOUT_DELAY / 10);
		} catch (LoggerIOException e) {
			throw new LoggerIOException(e.getMessage());
		} catch (LoggerResponseException e) {
			throw new LoggerResponseException(e.getMessage());
		}
	}

	/**
	 * Simple hack to wake up Mac USB on sensing connection
	 *
	 */

	protected void macUSBClobber() throws LoggerIOException {
		sendBytesNoResponse(USB_WAKEUP);
	}

	/**
	 * Only raw[0] and raw[1] are used. raw[1] is the high byte and raw[0] supplies 4 more bits:
	 * {0x0a, 0x12, x} gives 0x1200 + 0xa0 = 0x12a0. A raw[0] above 0x0f carries into the high
	 * byte.
	 */
	protected int[] unPackSingleChannelTwoBytesPerPoint(int[] raw) {
		if (raw.length != 3) {
			throw new IllegalArgumentException("unPackSingleChannelTwoBytesPerPoint accepts only arrays length 2 raw.length = "
					+ raw.length);
		}
		int[] data = new int[1];

		data[0] = (raw[1] << 8) + (raw[0] << 4);
		return data;

	}

	/**
	 * raw[0..3] are the high bytes of channels 1 to 4, and raw[4] holds two low bits per channel,
	 * with channel 1 in the top pair. Each result is the 10-bit reading placed at the top of 16
	 * bits: raw[0] = 0x80 with raw[4] = 0xc0 gives (0x80 << 8) + (3 << 6) = 0x80c0. A sixth
	 * element is accepted and ignored.
	 */
	protected int[] combineSensorReadings(int[] raw) {
		if (raw.length != 5 && raw.length != 6) {
			throw new IllegalArgumentException("combineSensorReadings accepts only arrays length 5 or 6");
		}
		int[] data = new int[4];
		int temp;
		// SHIFT_INTS[j] and a shift of (3 - j) * 2 isolate channel j's pair: shifts of 6, 4, 2 and
		// 0 for j = 0 to 3.
		for (int j = 0; j < 4; j++) {
			temp = raw[4];
			temp &= SHIFT_INTS[j];
			temp >>= (3 - j) * 2;
			data[j] = (raw[j] << 8) + (temp << 6);
		}
		return data;
	}

	/**
	 * Unpacks two channels from three bytes: the two high bytes followed by a
	 * byte holding the low four bits of each channel.
	 * @param raw byte array incoming
	 * @return integer array of values
	 */

	public int[] unpackThreeBytePackedData(int[] raw) {
		// The top nibble of raw[2] belongs to channel 0 and the bottom nibble to channel 1, giving
		// 12-bit values scaled to 16 bits. Example: raw = {0x12, 0x34, 0xab} gives 0x12a0 and
		// 0x34b0. There is no length check; raw needs at least 3 elements.
		int[] data = new int[2];
		int temp;
		for (int j = 0; j < 2; j++) {
			temp = raw[2];
			if (j == 0) {
				temp &= SHIFT_INTS_2[0];
				temp >>= 4;
			} else {
				temp &= SHIFT_INTS_2[1];
			}

			data[j] = (raw[j] << 8) + (temp << 4); // multiply by 2^4

		}
		return data;
	}

	/**
	 * Unpacks two signed 12 bit GPS values from three bytes; values of 2048
	 * and above are negative.
	 * @param raw byte array incoming
	 * @return integer array of values
	 */
	public int[] unpackThreeBytePackedGPSData(int[] raw) {
		// Same layout as unpackThreeBytePackedData, but the 12-bit values are unscaled and read as
		// two's complement. raw[0] = 0xff with nibble 0xf gives 4095, returned as -1; 0x7f with
		// 0xf gives 2047 and stays positive.
		int[] data = new int[2];
		int temp;
		for (int j = 0; j < 2; j++) {
			temp = raw[2];
			if (j == 0) {
				temp &= SHIFT_INTS_2[0];
				temp >>= 4;
			} else {
				temp &= SHIFT_INTS_2[1];
			}

			data[j] = (raw[j] << 4) + temp;
			if (data[j] >= 2048) {
				data[j] -= 4096;
			}

		}
		return data;
	}

	/**
	 * Averages over-sampled multi-channel AD conversion data.
	 * @param rawReadings the incoming readings
	 * @return value array double values
	 */
	public abstract double[][] overSample(int[][] rawReadings);

	/**
	 * Shifts each 8-bit reading to the top of 16 bits so it shares the scale of the packed
	 * formats: 0x80 becomes 0x8000.
	 */
	public int[] unpackEightBitSensorReadings(int[] raw, int numChan) {
		if (raw.length != numChan) {
			throw new IllegalArgumentException("unpackEightBitSensorReadings accepts only arrays length= " + numChan + " raw.length " + raw.length);
		}
		int i = 0;
		int[] data = new int[numChan];
		for (i = 0; i < raw.length; i++) {
			data[i] = raw[i] << 8;
		}
		return data;
	}

	/**
	 * Unpacks the readings of a fast perpetual log, two bytes per channel.
	 */
	public int[] unpackFastPerpPackedSensorReadings(int[] raw, int numChn) {
		// raw holds a high byte and a low-bits byte per channel plus one trailing byte, which is
		// not read. raw.length / 2 rounds down to numChn, so 2 channels need 5 bytes.
		if (raw.length != numChn * 2 + 1) {
			throw new IllegalArgumentException("unpackFastPerpPackedSensorReadings accepts only arrays length= "
					+ (numChn * 2 + 1));
		}
		int i = 0;
		int[] data = new int[numChn];
		for (i = 0; i < raw.length / 2; i++) {
			int temp;
			// second byte of each pair holds the low bits
			temp = raw[i * 2 + 1];
			temp &= SHIFT_INTS_2[0];
			temp >>= 4;
			// Only the top nibble of the second byte is kept: {0x12, 0xab} gives 0x1200 + 0xa0 =
			// 0x12a0.
			data[i] = (raw[i * 2] << 8) + (temp << 4); // multiply by 2^4
		}
		return data;
	}

	/**
	 * Converts the incoming readings into data points on the caller's thread, so the arrays reach
	 * the stream in the order they were given.
	 *
	 */
	public synchronized void sensorProcessDataStream(int[][] incomingArrays, LogStream stream, int numChan,
			boolean[][] channelPattern, TrackDescriptor[] trackArray) {

		new SensorDataProcessThread(incomingArrays, stream, numChan, channelPattern, trackArray).run();
	}

	/**
	 * Thread which actually does the loops 
	 *
	 */
	protected class SensorDataProcessThread implements Runnable {

		int[] ia;
		int[][] incomingArrays;
		LargeVectorLogStream stream;
		boolean isOverSampled = false;
		boolean running = true;
		int numChansToBeRecorded;
		boolean[][] channelPattern;
		int sensorCounter;
		TrackDescriptor[] trackArray;
		protected Vector changeListeners = new Vector();

		/**
		 * initialize with the readings and the stream to fill.
		 */
		private SensorDataProcessThread(int[][] incomingArrays, LogStream stream, int numChansToBeRecorded,
				boolean[][] channelPattern, TrackDescriptor[] trackArray) {
			// stream must be a LargeVectorLogStream; any other LogStream fails this cast with
			// ClassCastException.
			this.incomingArrays = incomingArrays;
			this.stream = (LargeVectorLogStream) stream;
			running = true;
			this.numChansToBeRecorded = numChansToBeRecorded;
			this.channelPattern = channelPattern;
			this.trackArray = trackArray;
			sensorCounter = trackArray.length;
			isOverSampled = isOverSampling != 0;
			// Sensors are snapshotted into ss on the calling thread, so conversion uses the
			// sensors present when processing was requested.
			Logger.this.ss = Logger.this.getSensors();
		}

		/**
		 * running is checked only at the start of run(), so halt() has no effect once conversion
		 * has begun.
		 */
		public void halt() {
			System.out.println("halt() in SDPT");
			running = false;
		}

		public void run() {
			if ( !running) {
				return;
			}
			setProgress(0);
			SensorDatum[] tempHolderSDA;
			int counterB = 0;
			tempHolderSDA = new SensorDatum[sensorCounter];
			int counter = 0;

			// At most getMaxSpeedLength() points are converted; further readings are dropped.
			int DPAvailable = incomingArrays.length;
			if (stream.getMaxSpeedLength() < DPAvailable) {
				DPAvailable = stream.getMaxSpeedLength();
			}
			DataPoint[] dpa = new DataPoint[DPAvailable];

			int sequenceByte = 0;
			long st = System.nanoTime();
			double[] statistics = null;
			double[] dataHolder = new double[6];
			while (DPAvailable - counter > 0) {
				setProgress( (int) ( (double) counter / (double) DPAvailable * 100));
				// counter advances only past non-null rows, so every row up to DPAvailable must be
				// non-null.
				if (incomingArrays[counter] != null) {
					if (isOverSampled) {
						// The row holds ten frames one after another; overSample gives each
						// channel's six statistics over them.
						int[][] frames = new int[variableOverSampleRate][numChansToBeRecorded];
						for (int f = 0; f < frames.length; f++) {
							System.arraycopy(incomingArrays[counter], f * numChansToBeRecorded, frames[f], 0, numChansToBeRecorded);
						}
						statistics = overSample(frames)[0];
					}
					for (int i = 0; i < numChansToBeRecorded; i++) {
						if (ss[i] != null) {
							for (int j = 0; j < channelPattern[i].length; j++) {
								if (ss[i][j] != null) {
									if (channelPattern[i][j]) {
										// Each selected entry of the pattern is converted with the
										// channel's primary sensor ss[i][0] and stored in the next
										// free slot, counterB. The first counterB slots are copied out.
										if (isOverSampled) {
											System.arraycopy(statistics, i * 6, dataHolder, 0, 6);
											tempHolderSDA[counterB] = ss[i][0].getSensorDatum(dataHolder);
										} else {
											tempHolderSDA[counterB] = ss[i][0].getSensorDatumForAnInt(incomingArrays[counter][i]);
										}
										counterB++; //only increment when there is something to record
									}
								}
							}
						}
					}
					SensorDatum[] sda = new SensorDatum[counterB];
					System.arraycopy(tempHolderSDA, 0, sda, 0, counterB);
					counterB = 0;

					dpa[counter] = new DataPoint(sda, 0.0d, counter);
					counter++;

				}
			}
			setProgress(100);
			long l3 = System.nanoTime();
			// All points are added in one call, under the stream's lock, after conversion ends.
			synchronized (stream) {
				stream.addDataPointArray(dpa);
			}
		}

	}
}
