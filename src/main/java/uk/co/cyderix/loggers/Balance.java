package uk.co.cyderix.loggers;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.comm.SerialPort;

import uk.co.cyderix.loggers.exceptions.LoggerException;

/**
 * A balance on a serial port. Balances talk in lines of text: a command is written and the reply
 * is read up to a terminator, or lines the balance prints by itself are read the same way.
 **/
public abstract class Balance extends Logger {

	/** grams in one of each unit, indexed by the unit number {g, oz, ozt, dwt, Pcs, lb} **/
	public static final double[] TO_GRAMS = {1.0, 28.349523125, 31.1034768, 1.55517384, 1.0, 453.59237};

	/** how long a reply may go without a byte arriving, in ms **/
	protected static final long REPLY_TIMEOUT = 2000;

	/** the input stream from the balance, set by the subclass **/
	protected BufferedInputStream ins;

	/** the current unit number **/
	protected int units = 0;

	/** true when the balance is set to print stable readings only **/
	protected boolean stable = false;

	protected Balance(SerialPort sp, String name, String shortName, int baudRate, String q,
			String ROMFileName, String availableVersionKey) throws LoggerException {
		super(sp, name, shortName, baudRate, q, ROMFileName, availableVersionKey);
	}

	public int getUnits() {
		return units;
	}

	/**
	 * Sends a command. Old bytes waiting on the line are dropped first, so a reply read
	 * afterwards belongs to this command.
	 * @param cmd the command bytes
	 * @param waitForReply true to read the reply up to the terminator
	 * @param terminator the bytes ending the reply; not used when no reply is awaited
	 * @return the reply without the terminator, or null when no reply is awaited
	 * @throws TimedOutException when the reply stops arriving for REPLY_TIMEOUT ms
	 * @throws IOException when the serial streams fail
	 */
	protected synchronized byte[] sendMessage(byte[] cmd, boolean waitForReply, byte[] terminator)
			throws TimedOutException, IOException {
		if (debug) System.out.println("Balance: sendMessage() " + new String(cmd, "US-ASCII") + " waitForReply " + waitForReply);
		ins.skip(ins.available());
		os.write(cmd);
		os.flush();
		if (waitForReply) {
			return getMessage(terminator);
		}
		return null;
	}

	/**
	 * Reads the next line from the balance, up to and including the terminator, waiting while
	 * bytes are still arriving.
	 * @param terminator the bytes ending the line
	 * @return the line without the terminator
	 * @throws TimedOutException when no byte arrives for REPLY_TIMEOUT ms
	 * @throws IOException when the serial stream fails or ends
	 */
	protected synchronized byte[] getMessage(byte[] terminator) throws TimedOutException, IOException {
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		int termCount = 0;
		long lastByteTime = System.currentTimeMillis();
		while (termCount < terminator.length) {
			if (ins.available() == 0) {
				if (System.currentTimeMillis() - lastByteTime > REPLY_TIMEOUT) {
					if (debug) System.out.println("Balance: getMessage() timed out after " + message.size() + " bytes");
					throw new TimedOutException("Balance has not replied");
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
				continue;
			}
			int temp = ins.read();
			if (temp == -1) {
				throw new IOException("Balance stream has ended");
			}
			lastByteTime = System.currentTimeMillis();
			message.write(temp);
			// count matching terminator bytes; a mismatch starts the match again, and a byte
			// that is the terminator's first starts a new match
			if (temp == (terminator[termCount] & 0xff)) {
				termCount++;
			} else if (temp == (terminator[0] & 0xff)) {
				termCount = 1;
			} else {
				termCount = 0;
			}
		}
		byte[] whole = message.toByteArray();
		byte[] holder = new byte[whole.length - terminator.length];
		System.arraycopy(whole, 0, holder, 0, holder.length);
		if (debug) System.out.println("Balance: getMessage() received " + new String(holder, "US-ASCII"));
		return holder;
	}
}
