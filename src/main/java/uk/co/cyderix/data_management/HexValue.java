/*
 * Holds one byte as two uppercase hex digit characters and converts both ways through the hexChars
 * table: getHexValue splits a byte into its digits, getByte looks them up again, and fillHexChars
 * builds all 256 pairs.
 */
package uk.co.cyderix.data_management;

public class HexValue {
	
	public char hiHexValue;
	public char loHexValue;
	
	public char [] hexChars = {'0','1','2','3','4','5','6','7',
								'8','9','A','B','C','D','E','F'};
	
	public HexValue [] theHex;
	
	public HexValue() {
		super();
		
	}
	public HexValue(char hi,char lo){
		this.hiHexValue = hi;
		this.loHexValue = lo;
	}
	
	public void setHiHexValue(char a) {
		hiHexValue = a;
	}

	public void setLoHexValue(char a) {
		loHexValue = a;
	}
	
	public String toString(){
		String s;
		char [] ch = {hiHexValue,loHexValue};
		s = new String(ch);
		return s;
	}

	/**
	 * Builds the 256 two-character hex values 00 to FF.
	 */
	public HexValue [] fillHexChars(){
		HexValue [] theHex = new HexValue[256];
		for(int i = 0; i< 256; i++){
			theHex[i] = new HexValue(hexChars[i/16],hexChars[i%16]);
		}
		
		return theHex;
	}
	
	public HexValue getHexValue(byte b){
		int i = b;
		// treat the byte as unsigned
		if(i<0){
			// For example, a byte of -1 becomes 256 + (-1) = 255, which gives the digits F and F.
			i = 256+b;
		}
		HexValue hv = new HexValue(hexChars[i/16],hexChars[i%16]);
		return hv;
	}
	
	public byte getByte(){
		byte result = 0;
		int low = 0;
		int high = 0;
		// A character not in hexChars, such as a lowercase letter, counts as 0, so "FF" gives 240
		// + 15 = 255, which the cast turns into -1.
		for(int i = 0;i<hexChars.length;i++){
			if(hiHexValue == hexChars[i])
				high = i*16;
			if(loHexValue == hexChars[i])
				low = i;
		}
		result = (byte)(high+low);
		return result;
	}
}
