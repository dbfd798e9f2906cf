package uk.co.cyderix.data_management;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Turns a file into 64-byte blocks, each sent as a block number followed by run-length-encoded
 * bytes, keeping a checksum for the terminating block.
 */
public class BlockFormer {
	
	private static final int DATABLOCK_LENGTH = 75;
	private static final int THE_HOME_OF_THE_LENGTH_OF_THE_DATA_BLOCK_USED = DATABLOCK_LENGTH - 1;
	private static final int BLOCK_LENGTH = 64;
	private static final int EOF = 1;
	protected String fileName;
	protected DataInputStream romIn;

	protected byte[] dataBlock;
	protected byte[] holdingBlock;
	protected int blockNumber;
	protected int rawCheckSum;
	protected int readIn;
	public boolean finalBlockMade;
	public boolean reSendLastBlock;

	/**
	 * While this is true romIn is null, so setDataBlock must not be called.
	 */
	public boolean fileNotFound = true;

	public BlockFormer(String f) {
		fileName = f;
		System.out.println("BlockFormer Using filename " + fileName);
		try {
			romIn = new DataInputStream(new BufferedInputStream(new FileInputStream(fileName), 65536));
			// Each setDataBlock rewinds to this mark; reads stay within its 65536-byte limit only
			// for blocks 0 to 1023.
			romIn.mark(65536);
			fileNotFound = false;
		} // end of try
		catch (FileNotFoundException e) {
			System.out.println("File Not Found XX");
			fileNotFound = true;
		} // end of catch FileNotFoundException
	} // end of BlockFormer constructor

	public byte[] setDataBlock(int blockNumber, boolean isRetry) {
		int finalLength = 0;
		int xa = 0xffff;
		int x = 0;
		int xb = 0;
		byte n = 0x0;
		dataBlock = new byte[2 + 2 * BLOCK_LENGTH + 1];
		holdingBlock = new byte[BLOCK_LENGTH];
		readIn = 0;

		finalLength = 2; // need the block number to be in the first two bytes
		this.blockNumber = blockNumber;
		// Low byte first, e.g. block 300 gives 0x2C, 0x01; 0xFFFF is used for the terminating
		// block.
		n = (byte) (blockNumber >> 8);
		dataBlock[1] = n;
		n = (byte) (blockNumber);
		dataBlock[0] = n;

		// try to read in the data block and store it in a temporary block
		try {
			romIn.reset();
			romIn.skip(BLOCK_LENGTH * blockNumber); // blocks of 64

			for (int i = 0; i < holdingBlock.length; i++) {
				int v = romIn.readUnsignedByte();
				x = v;
				n = (byte) x;
				holdingBlock[i] = n;
			} // end of for loop reading the block
			for (int i = 0; i < holdingBlock.length; i += 2) { // little-endian 16 bit words
				xa = holdingBlock[i] & 0xff;
				// Sign extension of the signed high byte only changes bits above the low 16, and
				// only those 16 bits are sent.
				xb = (holdingBlock[i + 1] << 8);
				xa += xb;
				// A retried block is not summed twice; rawCheckSum is never reset, so one instance
				// serves one pass over the file.
				if (!isRetry) {
					rawCheckSum += xa;
				}
			}
		} // end of try
		catch (EOFException f) {
			System.out.println("EOFException ie reached end of file");
			// The partly read block is left unsummed, and its encoding is dropped in favour of the
			// terminating block.
			readIn = EOF;
		} // end of catch EOFException
		catch (IOException e) {
			System.out.println("Some unspecific IOException");
		} // end of catch IOException

		int temp = 0;
		int j = 2; // reserve 2 bytes at the beginning for the block number
		for (int i = 0; i < holdingBlock.length; i++, j++) {

			if (i < holdingBlock.length - 1) {
				if (holdingBlock[i] == holdingBlock[i + 1]) { // two the same as
					// each other
					// start repeat counting here
					temp = 0;
					// The run length is temp + 1; the break keeps i + temp + 1 inside the block.
					while (holdingBlock[i + temp] == holdingBlock[i + temp + 1]) {
						temp = temp + 1;
						if (i + temp == holdingBlock.length - 1)
							break;
					}
					if (holdingBlock[i] == 0x1b) { // repeated escape character: escape followed by count with the top bit set
						dataBlock[j] = 0x1b;
						finalLength++;
						// E.g. three 0x1b become 0x1B 0x83; other runs are at most 64 long, so
						// their count never sets the top bit.
						n = (byte) (temp + 1 + 0x80);
						dataBlock[j + 1] = n;
						finalLength++;
						i = i + temp;
						j = j + 1;


					} else if (temp == 1) { // character repeated twice is copied as it is
						dataBlock[j] = holdingBlock[i]; // this is the repeated character
						finalLength++;
						dataBlock[j + 1] = holdingBlock[i]; // this is the repeated
						// character, again
						finalLength++;
						j = j + 1; // move along 1 because have done two
						i = i + 1;
					} // end of else if (temp == 1)
					else if (temp > 1) {
						// insert character to inform of repeat chain,
						// then the repeat count and the repeated character
						dataBlock[j] = 0x1b;
						// E.g. five 0x00 become 0x1B 0x05 0x00.
						finalLength++;
						n = (byte) (temp + 1);
						dataBlock[j + 1] = n;
						finalLength++;
						dataBlock[j + 2] = holdingBlock[i];
						finalLength++;
						j = j + 2;
						i = temp + i;
					} // end of else if (temp > 1)

				} // end of if (holdingBlock[i] == holdingBlock[i + 1])
				else {
					// there was no repeated character here
					// so check to escape the lone escape character
					// otherwise just copy the holding block
					if (holdingBlock[i] == 0x1b) {
						dataBlock[j] = holdingBlock[i];
						finalLength++;
						// A lone escape byte is sent as 0x1B 0x81.
						dataBlock[j + 1] = (byte) 0x81;
						finalLength++;
						j = j + 1;
					} // end of if (holdingBlock[i]==0x1b)
					else {
						dataBlock[j] = holdingBlock[i];
						finalLength++;
					} // end of else
				} // end of else
			} // end of if (i < holdingBlock.length - 1)
			else if (i == holdingBlock.length - 1) {
				if (holdingBlock[holdingBlock.length - 2] != holdingBlock[holdingBlock.length - 1]) {
					// just insert the last dataBlock element if it was not part of a repeat
					if (holdingBlock[i] == 0x1b) {
						dataBlock[j] = holdingBlock[i];
						finalLength++;
						dataBlock[j + 1] = (byte) 0x81;
						finalLength++;
					} // end of if (holdingBlock[i]==0x1b)
					else {
						dataBlock[j] = holdingBlock[i];
					} // end of else
					finalLength++;
				} // end of if (holdingBlock[holdingBlock.length - 2] != holdingBlock[holdingBlock.length - 1])
			} // end of else if (i == holdingBlock.length - 1)
		} // end of for loop over holding block

		if ((readIn == EOF) || (reSendLastBlock!=false)) {
			return setFinalDataBlock();
		}
		else {
			byte[] dataBlock2 = new byte[finalLength];
			for (int i = 0; i < dataBlock2.length; i++) {
				dataBlock2[i] = dataBlock[i];
			} // end of for loop
			return dataBlock2;
		} // end of else
	} // end of setDataBlock()

	public byte[] setFinalDataBlock() {
		// Adding this to the summed words gives 0 modulo 65536; e.g. a sum of 0x1234 is sent as
		// 0xCC, 0xED.
		int checkSum = -rawCheckSum; // get the negative 2s complement
		dataBlock = new byte[4];
		// put in 0xff,0xff as a block number
		dataBlock[0] = (byte) 0xff;
		dataBlock[1] = (byte) 0xff;
		// now stick the check sum in low byte first
		dataBlock[2] = (byte) (checkSum);
		dataBlock[3] = (byte) (checkSum >> 8);
		finalBlockMade = true;
		return dataBlock;
	} // end of setFinalDataBlock method

} // end of BlockFormer class
