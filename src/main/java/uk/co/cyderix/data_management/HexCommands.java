/*
 * Describes each one-byte device command by name and by how many bytes it sends and returns,
 * looked up from the two hex digit characters of a HexValue. Constructing with a HexValue stores
 * it and runs fillCommandStrings, which switches on the high character and then the low character
 * to set commandName, sendBytes and returnBytes. fillHexCharsAndStrings takes the array produced
 * by HexValue.fillHexChars, builds one HexCommands for each index that passes its filter, and
 * packs them into a gap-free array. toString prints the two digit characters followed by the
 * stored name.
 */
package uk.co.cyderix.data_management;

/**
 * This class models the behaviour of the hex command set.
 *
 **/

public class HexCommands{
	
	/**
	 * Kept as is when hiHexValue matches none of the characters tested in fillCommandStrings.
	 */
	private String commandName = "No command assigned to this number";
	
	public HexValue hv;
	
	/**
	 * Only assigned by entries that set them; default branches and the 0, 2 and B groups leave
	 * them untouched, so a fresh object keeps 0 for both. Some entries store negative returnBytes
	 * (-1, -2, -3) instead of a count.
	 */
	public int sendBytes; 
	public int returnBytes;

	public HexCommands(){
		
	}
	
	/**
	 * Name and byte counts are filled at once from the two characters of hv.
	 */
	public HexCommands(HexValue hv){
		this.hv = hv;		
		fillCommandStrings(hv);
	}
	
	/**
	 * Builds high digit, low digit, a space and then the name, so an hv with '1' and '0' gives "10
	 * run routine"; hv must be set, which the no-argument constructor does not do.
	 */
	public String toString(){
		
		char []ch = {hv.hiHexValue, hv.loHexValue, ' '};
		
		String s = new String(ch);
		
		return s + commandName;
	}	
	
	/**
	 * Replaces this object's hv with a fresh HexValue, so a value passed to the constructor is
	 * overwritten here.
	 */
	public HexCommands [] fillHexCharsAndStrings(){
		hv = new HexValue();
		HexValue [] hva = hv.fillHexChars();
		HexCommands [] theHex = new HexCommands[256];

		int counter = 0;
		
		for ( int i=0;i<256;i++ ){	// go through all possible values
			// Skips indices whose high nibble (i / 16) is 0, 2 or 11, and every odd index except
			// 125 (0x7D). That keeps 13 nibbles times 8 even values plus index 125, so 105
			// entries; odd index 63, for example, is dropped.
			if (( !(((i/16) == (0)) || ((i/16) == (2)) || ((i/16) == (11)) || (((i%2) == 1) && (i != 125)) )) ){ // don't return null strings 
				theHex[i] = new HexCommands(hva[i]);
				counter++;
			}
		}

		// Sized by the count from the first pass; the second pass copies non-null slots in
		// ascending index order so the result has no gaps.
		HexCommands [] theHex2 = new HexCommands[counter]; 

		int j=0;
		
		for (int k=0; k < 256; k++){
			if (theHex[k] != null){
				theHex2[j] = new HexCommands();
				theHex2[j] = theHex[k]; 	
				j++;
			}
		}	
		return theHex2;
	}
	

	/**
	 * Letters are matched only as upper-case characters, so a lower-case 'a' falls to a default
	 * branch or to the initial name.
	 */
	public void fillCommandStrings(HexValue h){
				
		if ( h.hiHexValue == '0' ){
			commandName = "No command assigned";
		}
							
		else if (h.hiHexValue == '1') {
			// Group 1 covers even low digits 0 to C; 1E and every odd digit take the default name.
			switch (h.loHexValue){
				case '0':
					commandName = "run routine";sendBytes=2;returnBytes=2;
					break;
				case '2':
					commandName = "Set interrupt routine";sendBytes=3;returnBytes=2;
					break;
				case '4':
					commandName = "Stop all routines";sendBytes=1;returnBytes=1;
					break;
				case '6':
					commandName = "Stop routine 'n'";sendBytes=2;returnBytes=1;
					break;
				case '8':
					commandName = "Pause all routines";sendBytes=2;returnBytes=1;
					break;
				case 'A':
					commandName = "Resume, from 'pause all routines'";sendBytes=2;returnBytes=1;
					break;
				case 'C':
					commandName = "Query -is routine 'n' still running on a 10h start?";sendBytes=2;returnBytes=2;
					break;
				default:
					commandName = "No command Assigned";					
			}
		}
	
		else if (h.hiHexValue == '2') {
			// Only the name is set; sendBytes and returnBytes keep whatever they held before.
			commandName = "Reserved for PC commands";	
		}

		else if (h.hiHexValue == '3' ) {
			// One of two groups with an odd low digit, 'F'; 3A, 3C and 3E set returnBytes to 0.
			switch (h.loHexValue){
				case '0':
					commandName = "Read Firmware issue";sendBytes=1;returnBytes=3;
					break;
				case '2':
					commandName = "Read String";sendBytes=1;returnBytes=5;
					break;
				case '4':
					commandName = "Write String";sendBytes=17;returnBytes=1;
					break;
				case '6':
					commandName = "Turn Input Power On";sendBytes=1;returnBytes=1;
					break;
				case '8':
					commandName = "Turn Input Power Off";sendBytes=1;returnBytes=1;
					break;
				case 'A':
					commandName = "Set Baud Rate to 1200";sendBytes=1;returnBytes=0;
					break;
				case 'C':
					commandName = "Set Baud Rate to 9600";sendBytes=1;returnBytes=0;
					break;
				case 'E':
					commandName = "Set Baud Rate to 19200";sendBytes=1;returnBytes=0;
					break;
				case 'F':
					commandName = "Change Serial Comms Speed 'Change Gear'";sendBytes=3;returnBytes=1;
					break;
				default:
					commandName = "No command Assigned";
			}
			
		}

		else if (h.hiHexValue == '4' ) {
			// Names repeat: 42 to 48 share one name and sizes, and 4A to 4E another, so the name
			// alone does not say which channel was chosen.
			switch (h.loHexValue){
				case '0':
					commandName = "Read Inputs 1 to 4";sendBytes=1;returnBytes=6;
					break;
				case '2':
					commandName = "Read Single Channel (10 or more bits)";sendBytes=1;returnBytes=3;
					break;
				case '4':
					commandName = "Read Single Channel (10 or more bits)";sendBytes=1;returnBytes=3;
					break;
				case '6':
					commandName = "Read Single Channel (10 or more bits)";sendBytes=1;returnBytes=3;
					break;
				case '8':
					commandName = "Read Single Channel (10 or more bits)";sendBytes=1;returnBytes=3;
					break;
				case 'A':
					commandName = "Read Single Channel (8 or more bits)";sendBytes=1;returnBytes=1;
					break;
				case 'C':
					commandName = "Read Single Channel (8 or more bits)";sendBytes=1;returnBytes=1;
					break;
				case 'E':
					commandName = "Read Single Channel (8 or more bits)";sendBytes=1;returnBytes=1;
					break;
				default:
					commandName = "No command Assigned";
			}
		}	
		
		else if (h.hiHexValue == '5'){
			// Groups 5 and 6 assign all eight even low digits; 50 reuses the 8-bit channel name
			// from 4A to 4E.
			switch (h.loHexValue){
				case '0':
					commandName = "Read Single Channel (8 or more bits)";sendBytes=1;returnBytes=1;
					break;
				case '2':
					commandName = "Confirm Extended Protocol(CL,VBLIC)";sendBytes=1;returnBytes=1;
					break;
				case '4':
					commandName = "Identify Sensors";sendBytes=1;returnBytes=5;
					break;
				case '6':
					commandName = "Test EMU socket (UI)";sendBytes=1;returnBytes=2;
					break;
				case '8':
					commandName = "Transfer EMU Data (UI)";sendBytes=1;returnBytes=5;
					break;
				case 'A':
					commandName = "Terminate EMU Data Transfer (UI)";sendBytes=1;returnBytes=0;
					break;
				case 'C':
					commandName = "Read EMU or VELA (UI)";sendBytes=1;returnBytes=3;
					break;
				case 'E':
					commandName = "Set VELA Parameters (UI)";sendBytes=1;returnBytes=1;
					break;
				default:
					commandName = "No command Assigned";
			}
		
		}
		
		else if (h.hiHexValue == '6'){
			switch ( h.loHexValue ){
				case '0':
					commandName = "Transfer VELA Data (UI)";sendBytes=1;returnBytes=5;
					break;
				case '2':
					commandName = "Program Port A (UI Only, but CC responds)";sendBytes=1;returnBytes=1;
					break;
				case '4':
					commandName = "Read Port A (UI Only, but CC responds)";sendBytes=1;returnBytes=2;
					break;
				case '6':
					commandName = "Write to Port A (UI Only, but CC responds)";sendBytes=2;returnBytes=1;
					break;
				case '8':
					commandName = "Program Port B (UI Only, but CC responds)";sendBytes=2;returnBytes=1;
					break;
				case 'A':
					commandName = "read Port B (UI Only, but CC responds)";sendBytes=1;returnBytes=2;
					break;
				case 'C':
					commandName = "Write to Port B (UI Only, but CC responds)";sendBytes=2;returnBytes=1;
					break;
				case 'E':
					commandName = "Set Ports (UI Only, but CC responds)";sendBytes=1;returnBytes=1;
					break;
				default:
					commandName = "No command Assigned";
			}
		}
			
		else if (h.hiHexValue == '7'){
			// Besides the even digits, group 7 also matches odd digit 'D'; 76 to 7C share one name
			// and sizes.
			switch ( h.loHexValue ) {
				case '0': 
					commandName = "Maintain Powered-Up State";sendBytes=1;returnBytes=1;
					break;
				case '2': 
					commandName = "Read Battery Voltage";sendBytes=1;returnBytes=2;
					break;
				case '4': 
					commandName = "Power-Down and Stop";sendBytes=1;returnBytes=1;
					break;
				case '6': 
					commandName = "Proportional Control";sendBytes=2;returnBytes=1;
					break;
				case '8': 
					commandName = "Proportional Control";sendBytes=2;returnBytes=1;
					break;
				case 'A': 
					commandName = "Proportional Control";sendBytes=2;returnBytes=1;
					break;
				case 'C': 
					commandName = "Proportional Control";sendBytes=2;returnBytes=1;
					break;
				case 'D': 
					commandName = "Card Write Command (CL Series)";sendBytes=1;returnBytes=25;
					break;
				case 'E': 
					// A negative returnBytes, like AC with -3, E2 with -2 and FE with -1.
					commandName = "Card Read Command (CL Series)";sendBytes=6;returnBytes=-3;
					break; 
				default:
					commandName = "No command Assigned";
			}
		}
	
		else if (h.hiHexValue == '8'){
			switch ( h.loHexValue ) {
				case '0': 
					commandName = "Stay Powered-Up for 3 hours";sendBytes=1;returnBytes=1;
					break;
				case '2': 
					commandName = "Set Date/Time";sendBytes=5;returnBytes=1;
					break;
				case '4': 
					commandName = "Read Date/Time";sendBytes=1;returnBytes=5;
					break;
				case '6': 
					commandName = "Get catalogue of data records";sendBytes=1;returnBytes=10;
					break;
				case '8': 
					commandName = "Get information (data-block header)";sendBytes=2;returnBytes=12;
					break;
				case 'A': 
					commandName = "Get sensor ranges";sendBytes=1;returnBytes=5;
					break;
				case 'C': 
					commandName = "Set DL Plus mode (DL Plus)";sendBytes=2;returnBytes=1;
					break;
				case 'E': 
					commandName = "Get DL Plus mode (DL Plus)";sendBytes=1;returnBytes=2;
					break; 
				default:
					commandName = "No command Assigned";
			}
		}
		
		else if (h.hiHexValue == '9'){
			// Group 9 has no 'E' case, so 9E takes the default name.
			switch ( h.loHexValue ) {
				case '0': 
					commandName = "Get block-data part";sendBytes=2;returnBytes=5;
					break;
				case '2': 
					commandName = "Get block-data part, n as 1002 byte stream";sendBytes=2;returnBytes=1003;
					break;
				case '4': 
					commandName = "Fast Transfer, One channel";sendBytes=2;returnBytes=208;
					break;
				case '6': 
					commandName = "Delete data";sendBytes=2;returnBytes=1;
					break;
				case '8':
					commandName = "Download sensor RAM";sendBytes=13;returnBytes=1;
					break;
				case 'A': 
					commandName = "Identify ROM";sendBytes=1;returnBytes=2;
					break;
				case 'C': 
					commandName = "Fast Transfer, Two channels";sendBytes=2;returnBytes=415;
					break;
				default:
					commandName = "No command Assigned";
			}
		}
	
		else if (h.hiHexValue == 'A'){
			// All eight even digits are assigned here; AC stores returnBytes -3.
			switch ( h.loHexValue ) {
				case '0': 
					commandName = "Timing start";sendBytes=1;returnBytes=1;
					break;
				case '2': 
					commandName = "Return next stored event";sendBytes=1;returnBytes=5;
					break;
				case '4': 
					commandName = "Set sensitivity for timing";sendBytes=1;returnBytes=1;
					break;
				case '6': 
					commandName = "Set Trigger mode for fast recordings";sendBytes=11;returnBytes=1;
					break;
				case '8':
					commandName = "Set recording type";sendBytes=49;returnBytes=1;
					break;
				case 'A': 
					commandName = "New Battery test command";sendBytes=1;returnBytes=2;
					break;
				case 'C': 
					commandName = "Status command (CC)";sendBytes=1;returnBytes=-3;
					break;
				case 'E': 
					commandName = "Stepper motor status (CC)";sendBytes=2;returnBytes=2;
					break;
				default:
					commandName = "No command Assigned";
			}
		}
		
		else if (h.hiHexValue == 'B'){
			// Like groups 0 and 2, only a name is set.
			commandName = "Reserved for PC mode commands";
		}
	
		else if (h.hiHexValue == 'C'){
			// As in group 4, C2 to C8 share one name and CA to CE another; D0 in the next group
			// repeats the 8-bit name.
			switch ( h.loHexValue ) {
				case '0': 
					commandName = "Read inputs 5-8 (CC)";sendBytes=1;returnBytes=6;
					break;
				case '2': 
					commandName = "Read single channel(10 bits), channels 5-8 (CC)";sendBytes=1;returnBytes=3;
					break;
				case '4': 
					commandName = "Read single channel(10 bits), channels 5-8 (CC)";sendBytes=1;returnBytes=3;
					break;
				case '6': 
					commandName = "Read single channel(10 bits), channels 5-8 (CC)";sendBytes=1;returnBytes=3;
					break;
				case '8':
					commandName = "Read single channel(10 bits), channels 5-8 (CC)";sendBytes=1;returnBytes=3;
					break;
				case 'A': 
					commandName = "Read single channel(8 bits), channels 5-8 (CC)";sendBytes=1;returnBytes=1;
					break;
				case 'C': 
					commandName = "Read single channel(8 bits), channels 5-8 (CC)";sendBytes=1;returnBytes=1;
					break;
				case 'E': 
					commandName = "Read single channel(8 bits), channels 5-8 (CC)";sendBytes=1;returnBytes=1;
					break;
				default:
					commandName = "No command Assigned";
			}
		}
	
		else if (h.hiHexValue == 'D'){
			// Every even low digit of group D is assigned; DA and DE use the largest send and
			// return counts in this group.
			switch ( h.loHexValue ) {
				case '0': 
					commandName = "Read single channel(8 bits), channels 5-8 (CC)";sendBytes=1;returnBytes=1;
					break;
				case '2': 
					commandName = "Read all 8 inputs as analogue readings (CC)";sendBytes=1;returnBytes=17;
					break;
				case '4': 
					commandName = "Read inputs digital states (CC)";sendBytes=1;returnBytes=9;
					break;
				case '6': 
					commandName = "Set output state (CC)";sendBytes=3;returnBytes=3;
					break;
				case '8': 
					commandName = "Read output state (CC)";sendBytes=2;returnBytes=3;
					break;
				case 'A':
					commandName = "Set output state";sendBytes=4;returnBytes=4;
					break;
				case 'C': 
					commandName = "Features command";sendBytes=1;returnBytes=1;
					break;
				case 'E': 
					commandName = "Features Command";sendBytes=1;returnBytes=7;
					break;
				default:
					commandName = "No command Assigned";
			}	
		}
		
		else if (h.hiHexValue == 'E'){
			// All eight even digits are assigned; E2 stores returnBytes -2 rather than a count.
			switch ( h.loHexValue ) {
				case '0': 
					commandName = "New Get file information command";sendBytes=1;returnBytes=13;
					break;
				case '2': 
					commandName = "Perpetual data capture";sendBytes=5;returnBytes=-2;
					break;
				case '4': 
					commandName = "Get Extra Block information";sendBytes=3;returnBytes=3;
					break;
				case '6': 
					commandName = "Get configuration (CC)";sendBytes=1;returnBytes=4;
					break;
				case '8': 
					commandName = "Get all input ids (CC)";sendBytes=1;returnBytes=17;
					break;
				case 'A': 
					commandName = "Get all output ids (CC)";sendBytes=1;returnBytes=17;
					break;
				case 'C': 
					commandName = "Read recording type";sendBytes=2;returnBytes=49;
					break;
				case 'E': 
					commandName = "Admin card/remote memory/VBLIC idbyte statii";sendBytes=3;returnBytes=2;
					break;
				default:
					commandName = "No command Assigned";
			}	
		}
		
		else if (h.hiHexValue == 'F'){
			// FE's name says its meaning rests on a second byte, and it is the only entry with
			// returnBytes -1.
			switch ( h.loHexValue ) {
				case '0': 
					commandName = "Download control routine (CC)";sendBytes=5;returnBytes=2;
					break;
				case '2': 
					commandName = "Check control routine (CC)";sendBytes=2;returnBytes=4;
					break;
				case '4': 
					commandName = "Catalogue control routines (CC)";sendBytes=1;returnBytes=18;
					break;
				case '6': 
					commandName = "Delete control routine (CC)";sendBytes=2;returnBytes=1;
					break;
				case '8': 
					commandName = "Reset memory to factory default (CC)";sendBytes=2;returnBytes=1;
					break;
				case 'A': 
					commandName = "Clear all control routines (CC)";sendBytes=2;returnBytes=1;
					break;
				case 'C': 
					commandName = "Run code fragment (CC)";sendBytes=5;returnBytes=2;
					break;
				case 'E': 
					commandName = "Depends on second byte";sendBytes=2;returnBytes=-1;
					break;
				default:
					// As in every switch, the default branch changes only the name; byte counts
					// stay as they were.
					commandName = "No command Assigned";
			}
		}
		
	} 				
}
