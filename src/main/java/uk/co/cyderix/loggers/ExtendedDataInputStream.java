package uk.co.cyderix.loggers;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

class ExtendedDataInputStream extends DataInputStream {

	public ExtendedDataInputStream(InputStream in) {
		super(in);
	}//end of ExtendedDataInputStream()

	/**
	 * THis accepts a pre-created int array, stores
	 * the unsigned bytes into each int element and
	 * returns an int which will flag the reading of the
	 * stream as -1 must be the end, the int[] length is 
	 * acceptable on  other returns
	 */
	public int readUnsignedBytes(int[] i) throws IOException {
		// A zero-length array reads nothing and returns 0.
		for (int j = 0; j < i.length; j++) {
			// At end of stream this throws EOFException, leaving the earlier elements already
			// filled.
			int temp = super.readUnsignedByte();
			if(temp == -1) //break out as we are in trouble
				return temp;
			i[j] = temp;
		} // end for
		return i.length;
	}//end of readUnsignedBytes()

}//end of class
