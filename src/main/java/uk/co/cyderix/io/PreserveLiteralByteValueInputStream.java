/*
 * Fills an int array from a wrapped stream, one unsigned byte value (0 to 255) per slot, so bytes
 * above 127 keep their literal value.
 */
package uk.co.cyderix.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PreserveLiteralByteValueInputStream extends DataInputStream {
	
	public PreserveLiteralByteValueInputStream(InputStream in) {
		super(in);
	}
	
	public int readUnsignedBytes(int[] returnArray)throws IOException{
		return read(returnArray);
	}
	
	public int read(int[] buffer) throws IOException {
			for (int i = 0; i < buffer.length; i++) {
			int temp = super.readUnsignedByte();
			if (temp == -1)
				return temp;
			buffer[i] = temp;
			}
	    // Reached only after every slot is filled.
	    return buffer.length;
	}

}
