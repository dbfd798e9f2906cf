package uk.co.cyderix.data_management;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Sums every block of a file as BlockFormer does and reports whether the low 16 bits of the sum
 * are zero, without encoding anything.
 */
public class BlockTester {
	
	private static final int DATABLOCK_LENGTH = 64;
	private static final int THE_HOME_OF_THE_LENGTH_OF_THE_DATA_BLOCK_USED = DATABLOCK_LENGTH - 1;
	private static final int BLOCK_LENGTH = 64;
	private static final int EOF = 1;
	protected String fileName = "";
	protected DataInputStream romIn;

	protected byte[] dataBlock;
	protected byte[] holdingBlock;
	protected int blockNumber;
	protected int rawCheckSum;
	protected int readIn;
	protected boolean lastBlockMade;
	protected boolean reSendLastBlock;
	private boolean isGood; 
	protected int downloadLength;
	protected int downloadLengthCounter = 0;
	protected boolean isDebug = false;

	public boolean fileNotFound = true;
	
	public BlockTester(int downloadLength, String f) {
		if (f != null) {
			fileName = f;
		}
		// With no separator lastIndexOf returns -1, so the whole name is kept.
		int backslash = fileName.lastIndexOf(System.getProperty("file.separator"));
		String shortFilename = "";
		shortFilename = fileName.substring(backslash+1);
		
		this.downloadLength = downloadLength;

		if (shortFilename.equals("lgbkAGL.BIN")) {
			// lgbkAGL.BIN is only checked up to 1007 blocks
			if (downloadLength > 1007) {
				// This caps the parameter used by the loop below; the field keeps the uncapped
				// value set above.
				downloadLength = 1007;
				if (isDebug) {
					System.out.println("Using lgbkAGL.BIN fixed upto 1007 download length");
				} // end of if (isDebug)
			}
			else {
				if (isDebug) {
					System.out.println("lgbkAGL.BIN  download length = " + downloadLength);
				} // end of if (isDebug)
			} // end of else
		}
		
		if (isDebug) {
			System.out.println("Using filename " + fileName);
		} // end of if (isDebug)
		
		try {
			
			// the io must be restricted to only those blocks due to download: downloadLength
			romIn = new DataInputStream(new BufferedInputStream(new FileInputStream(fileName), 65536));
			// Every setDataBlock rewinds to this mark, which allows 65536 bytes, i.e. blocks 0 to
			// 1023.
			romIn.mark(65536);
			fileNotFound = false;

			for (int i=0; i<downloadLength; i++) {
				setDataBlock(i);
			}
			setFinalDataBlock();
			if (lastBlockMade) {
				// Both bytes are zero only when the low 16 bits of the sum are zero; a download
				// length of 0 therefore counts as good.
				if ((dataBlock[2] == 0) && (dataBlock[3] == 0)) {
					isGood = true;
					if (isDebug) {
						System.out.println("Block Tester has checked and confirmed " + shortFilename + " rom file is good");
					}
				} // end of if ((dataBlock[2] == 0) && (dataBlock[3] == 0))
				else {
					isGood = false;
					if (isDebug) {
						System.out.println("Block Tester has checked and confirmed " + shortFilename + " rom file is NOT good");
					}
				} // end of else
			}
			else {
				
				isGood = true;
				if (isDebug) {
					System.out.println("Block Tester has checked and confirmed " + shortFilename + " rom file is good");
				}
			}
		} // end of try
		catch (FileNotFoundException e) {
			// isGood stays false when the file is missing.
			System.out.println("File Not Found XX");
			fileNotFound = true;
		} // end of catch FileNotFoundException
		finally {
			if (romIn != null) {
				try {
					romIn.close();
				} catch (IOException e) {
					// nothing more to do once the check is over
				}
			}
		}
	} // end of BlockTester constructor

	public void setDataBlock(int blockNumber) {
		int finalLength = 0;
		int xa = 0xffff;
		int x = 0;
		int xb = 0;
		byte n = 0x0;
		
		dataBlock = new byte[DATABLOCK_LENGTH];
		holdingBlock = new byte[BLOCK_LENGTH];
		readIn = 0;

		finalLength = 2; // need the block number to be in the first two bytes
		this.blockNumber = blockNumber;
		n = (byte) (blockNumber >> 8);
		dataBlock[1] = n;
		n = (byte) (blockNumber);
		dataBlock[0] = n;

		// try to read in the data block and store it in a temporary block
		int pos = 0;
		try {
			
			romIn.reset();
			romIn.skip(BLOCK_LENGTH * blockNumber); // blocks of 64
			
			for (int i = 0; i < holdingBlock.length; i++) {
				// pos shows where an IOException struck: 0 during reset or skip, 1 while reading a
				// byte.
				pos = 1;
				int v = romIn.readUnsignedByte();
				pos = 2;
				x = v;
				n = (byte) x;
				holdingBlock[i] = n;
			} // end of for loop reading the block
			for (int i = 0; i < holdingBlock.length; i += 2) { // little-endian 16 bit words
				xa = holdingBlock[i] & 0xff;
				xb = (holdingBlock[i + 1] << 8);
				xa += xb;
				rawCheckSum += xa;
			}
		} // end of try
		catch (EOFException f) {
			System.out.println("EOFException ie reached end of file " + blockNumber);
			readIn = EOF;
			// A partial block is not summed; each later block rewinds, skips and reaches end of
			// file again.
			return; // after EOF do nothing further
		} // end of catch EOFException
		catch (IOException e) {
			// After other IOExceptions this block is not summed and checking goes on with the next
			// block.
			System.out.print(blockNumber + "," + pos + ";");
		} // end of catch IOException
	} // end of setDataBlock()

	public void setFinalDataBlock() {
		int checkSum = -rawCheckSum; // get the negative 2s complement
		dataBlock = new byte[4];
		// put in 0xff,0xff as a block number
		dataBlock[0] = (byte) 0xff;
		dataBlock[1] = (byte) 0xff;
		// now stick the check sum in low byte first
		dataBlock[2] = (byte) (checkSum);
		dataBlock[3] = (byte) (checkSum >> 8);
		lastBlockMade = true;
	} // end of setFinalDataBlock method

	public boolean getIsGood() {
		if (isDebug) {
			System.out.println("Block Tester returning isGood = " + isGood);
		}
		return isGood;
	} // end of getIsGood method
} // end of BlockTester class
