/*
 * Supplies function resources through lookups that each return an empty array. It also keeps
 * private helpers that read fixed-width little-endian integers from a buffered byte stream.
 */
package uk.co.cyderix.functions;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class FileFunctionResourceAbsens implements FunctionResourceAbsens {
	
	private static final long serialVersionUID = 18L;

	private BufferedInputStream sbufferIS;
	private int functionFileOffset=0;
	
	private static int [] AddressCache =new int[4096];
    
    private int channel=0;

	private boolean debugDerived=false;
	
	public FileFunctionResourceAbsens(FileInputStream f) throws FunctionResourceException
	{
		System.out.println("In FileFunctionResourceAbsens.");
	}
	
	

	/**
	 * b[0] is the lowest byte. b[3] is left unmasked, so its sign carries into the result;
	 * {1,2,0,0} gives 0x0201 = 513.
	 */
	private static final int makeIntFromByte4(byte[] b){
	    return  b[3]<<24 |
	            (b[2] & 0xff)<<16 |
	            (b[1] & 0xff)<<8 |
	            (b[0]& 0xff);
	}
	
	
	/**
	 * Gives an unsigned 16-bit result: {0x34,0x12} gives 0x1234 = 4660.
	 */
	private static final int makeIntFromByte2(byte[] b){
	    return (b[1] & 0xff)<<8 |
	           (b[0]& 0xff);
	}

	
	/**
	 * Rewinds to the stream's mark and skips tableLookupAddress-1 bytes, so address 1 is the first
	 * byte. It then decodes inputReadLength records of length bytes each; any length other than 4
	 * or 2 keeps only byte 0, as 0 to 255. After an IOException the unread entries stay 0.
	 */
	private int [] getData(int tableLookupAddress, int length, int inputReadLength)
	{	
		byte holder[]= new byte[length];
		int [] result= new int[inputReadLength];
		try
		{
			sbufferIS.reset();
			sbufferIS.skip(tableLookupAddress-1);
			
			for(int i=0;i<inputReadLength;i++)
			{
				sbufferIS.read(holder, 0, length);
				if(length==4)
					result[i]=makeIntFromByte4(holder);
				else if(length==2)
					result[i]=makeIntFromByte2(holder);
				else result[i]=(0xFF & ((int)holder[0]));
			}
		}
		catch(IOException e) 
		{
			System.out.println("Couldn't read Sensor data3");
		}
		
		return result;
	}
	

	public String []getInvestigationsFromResourceFile() throws FunctionResourceException
	{
		return new String [0];
	}
	
	public String []getFunctionsFromResourceFile() throws FunctionResourceException
	{
		return new String [0];
	}
	

	
	public String []getFunctionVariablessFromResourceFile() throws FunctionResourceException
	{
		
		
		return new String [0];
	}
	
	@Override
	public Function [] getFunctionFromResourceFile(int investigationId) throws FunctionResourceException
	{
		return new Function [0];
	}


}
