/*
 * Reads an Intel HEX text file, one record per line, into three in-memory images, then cuts them
 * into checksummed packets for sending. The constructor opens the file, runs parseMainCodeSection
 * once with start address 0x1000 and keeps the three arrays it returns. setDataBlock reads those
 * arrays, so it depends on a construction that parsed the file. Program bytes go into a 1536-row
 * by 64-byte grid pre-filled with 0xFF; the config and ID images are single 64-byte rows starting
 * at zero.
 */
package uk.co.cyderix.data_management;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

public class HexBlockFormer {

	private static byte []commandBytes = new byte[] {(byte)0xF8, (byte)0xC3};
	private static final int BLOCK_LENGTH = 256;
	public static final int MAX_CODE_LENGTH = 0x300100;
	public static final int RADIX = 16;
	public static final byte DATA_RECORD = 0;
	public static final byte EOF_RECORD = 1;
	
	/**
	 * Highest row index whose four-row packet still fits the 1536-row grid (rows 1532 to 1535);
	 * this value plus 4, 8 and 12 selects the config, ID and blank packets.
	 */
	protected static final int LAST_CODE_BLOCK_ADDRESS = 1532;
	protected String fileName;
	protected BufferedReader br;
	
	protected byte []dataBlock;
	protected byte []holdingBlock;
	protected byte []intelHexBlock;
	protected int blockNumber;
	
	protected int rawCheckSum;
	protected int readIn;
	protected boolean lastBlockMade;
	protected int lastByteRead=0;
	protected boolean reSendLastBlock;
	

	
	private boolean verbose = false;
	
	byte [][] mainCodeSection;
	byte [][] configCodeSection;
	byte [][] IDCodeSection;
	
	protected int lastBlockNumber;
	
	public boolean fileNotFound = true;
		
	public HexBlockFormer (String path) {

		fileName = path;
		if (verbose){
			System.out.println("HexBlockFormer Using filename " +  fileName);
		}
		
		File fh;
		try{
			fh = new File(fileName);
			// Set before the reader opens, and set back to true by either caught exception;
			// unchecked exceptions from parsing, such as a bad hex digit or an address above
			// MAX_CODE_LENGTH, are not caught here.
			fileNotFound = false;
			br = new BufferedReader (new FileReader(fh));
			
			byte[][][] results = parseMainCodeSection(0x1000);
			
			mainCodeSection = results[0];
			configCodeSection = results[1];
			IDCodeSection = results[2];
			
			br.close();
		}
		catch (FileNotFoundException fnf){
			System.out.println("File Not Found XX");
			fileNotFound = true;
		}
		catch(IOException ioe){
			System.out.println("File Not Found XXX");
			fileNotFound = true;
		}
		finally {
			if (br != null) {
				try {
					br.close();
				}
				catch (IOException e) {
				}
			}
		}
	}

	public byte [][][] parseMainCodeSection(int startAddress) throws IOException {
				
		byte [][] mainCodeSection = new byte[1536][64];
		byte [][] configCodeSection = new byte[1][64];
		byte [][] IDCodeSection = new byte[1][64];
		
		boolean highAddressSet = false;

		String record = "";
		int dataLength = 0;
		int address = 0;
		byte recordType = 0;
		byte []data = null;
		byte []hexVals = null;
		int sum = 0;
		int recordLength = 0;
		
		int charPos = 0;
		int dataIndex = 0;
		int currentAddress = 0;
		int endPos = 0;
		int recordNum = 0;
		String topAddress = "0000";
        
        for ( int x=0; x< mainCodeSection.length; x++){
			Arrays.fill(mainCodeSection[x], (byte)0xFF);        	
        }
		Arrays.fill(configCodeSection[0], (byte)0x00);        		
		Arrays.fill(IDCodeSection[0], (byte)0x00);        		

        
		while ((record = br.readLine()) != null) {
			
			recordNum++;
			
			recordLength = record.length();
			hexVals = new byte[recordLength/2];
			
			// Record fields sit at fixed character positions: after the first character come two
			// hex digits of byte count, four of address, two of type, then data from character 9.
			dataLength = Integer.parseInt(record.substring(1,3), RADIX);
			data = new byte[dataLength];

			
			// The current extended-address prefix goes in front of the 16-bit field, so prefix
			// "0030" with field "0010" gives address 0x300010.
			address = Integer.parseInt(topAddress + record.substring(3,7), RADIX);
			
			recordType = (byte) Integer.parseInt(record.substring(7,9), RADIX);				
						
			// A type 04 record empties the prefix and sets the flag, so its own data digits are
			// appended to topAddress below; data 0030 makes the prefix "0030" for later records.
			if (recordType == 0x04 ) {
				topAddress = "";
				highAddressSet = true;
			}
			
			endPos = 9 + (2 * dataLength);
		
			charPos = 9;
			dataIndex = 0;
			
			currentAddress = address;
			
			while ( charPos <  endPos){
				
				if ( address > MAX_CODE_LENGTH){
					throw new IllegalArgumentException("invalid address in record " + recordNum);
				}
				data[dataIndex] = (byte) Integer.parseInt(record.substring(charPos,charPos+2) , RADIX);
				
				// end of data 
				if ( recordType == 0x01 ){
					break; 
				}
					
				if (highAddressSet) { // extended address record: collect the upper address bytes in topAddress
					topAddress = topAddress + record.substring(charPos,charPos+2);
					}
				else if (recordType == DATA_RECORD) //build the dataBlocks for main code, config and ID sections
				{					
					// Main Code Section
					if ( (currentAddress > (startAddress-1)) && (currentAddress < 0x16FC0) ){
						// Row is address / 64 and column is address % 64, so 0x1040 lands in row
						// 65, column 0; addresses below startAddress or from 0x16FC0 up are not
						// stored here and those cells stay 0xFF.
						mainCodeSection[currentAddress / 64][currentAddress % 64] = data[dataIndex];
					}
					
					else if ((currentAddress > 0x2FFFFF) && (currentAddress <= 0x2fffff + 64)){
						// Accepts 0x300000 to 0x30003F; the modulo maps 0x300005 to column 5. The
						// ID branch below does the same from 0x200000.
						configCodeSection[0][currentAddress % 0x300000] = data[dataIndex];
					}
					
					else if ((currentAddress > 0x1FFFFF) && (currentAddress <= 0x1fffff + 64)){
						IDCodeSection[0][currentAddress % 0x200000] = data[dataIndex];
					}

				}
				
				
				charPos += 2;
				dataIndex++;
				currentAddress++;
			}
			
			// Cleared after each record so only the type 04 record itself feeds topAddress.
			highAddressSet = false;		
			dataIndex=0;
			sum=0;
			
			for (charPos = 1; charPos < recordLength-2; charPos+=2) {
				hexVals[dataIndex] = (byte)Integer.parseInt(record.substring(charPos, charPos+2), RADIX);
				sum +=(int) hexVals[dataIndex];
				dataIndex++;	
			}
			
		}

		byte [][][] results = new byte[3][][];
		
		results[0] = mainCodeSection;
		results[1] = configCodeSection;
		results[2] = IDCodeSection;
		
		return results; 
		
	} 
	
	public byte [] setDataBlock(int blockNumber, byte secondCommandByte) {
		
		dataBlock = new byte[BLOCK_LENGTH];
		
		int pointer = 0;
				
			// blockNumber is a row index and each packet carries four consecutive rows, so 8 sends
			// rows 8 to 11.
			if ( blockNumber < LAST_CODE_BLOCK_ADDRESS + 1){
				for ( int i = blockNumber; i < blockNumber + 4; i++){		
					System.arraycopy(mainCodeSection[i], 0, dataBlock, pointer, 64);
					pointer += 64;
				}
			}
			else if ( blockNumber == LAST_CODE_BLOCK_ADDRESS + 4 ){
				Arrays.fill(dataBlock, (byte)0x00);
				System.arraycopy(configCodeSection[0], 0, dataBlock, 0, 64);
				// From here the header carries 0xC000 instead of the row index; the ID packet uses
				// 0x8000.
				blockNumber = 0xC000;
			}
			
			else if ( blockNumber == LAST_CODE_BLOCK_ADDRESS + 8 ){
				Arrays.fill(dataBlock, (byte)0x00);
				System.arraycopy(IDCodeSection[0], 0, dataBlock, 0, 64);
				blockNumber = 0x8000;
				
			}
			
			else if ( blockNumber == LAST_CODE_BLOCK_ADDRESS + 12 ){
				// Any other blockNumber above 1532 also yields 256 zero bytes, since a new Java
				// byte array starts zeroed.
				Arrays.fill(dataBlock, (byte)0x00);
				
			}

		

		// create a block for transmission
		byte [] commandPacket = new byte[4 + dataBlock.length + 2];
		
		commandPacket[0] = commandBytes[0];  	 	// command byte
		commandPacket[1] = commandBytes[1];
		// Block number is sent low byte first: 1532 (0x5FC) becomes 0xFC then 0x05.
		commandPacket[2] = (byte)(blockNumber%256); 
		commandPacket[3] = (byte)((blockNumber>>8)&0xFF);
		
		System.arraycopy(dataBlock, 0, commandPacket, 4, dataBlock.length);

		commandPacket[1] = secondCommandByte; // insert the second part of the command here
		
		int sum = 0;
		
		for ( int i = 0; i < (commandPacket.length - 2); i++) {
			sum += (commandPacket[i] & 0xFF);			
		}
		
		// The last two bytes hold the 16-bit two's complement of the sum of all earlier bytes, low
		// byte first; a sum of 0x1234 gives 0xEDCC, sent as 0xCC then 0xED, so the packet sums to
		// zero modulo 65536.
		commandPacket[commandPacket.length-2] = (byte)(~(sum) + 1);
		commandPacket[commandPacket.length-1] = (byte)((~(sum) + 1)>>8);
		
		return commandPacket;
		
	}

}
