/*
 * Reads sensor, unit and dimension definitions from a binary resource file and builds Sensor
 * objects from them. Each record is found by turning a numeric lookup number into an address
 * through four levels of 4-byte little-endian pointer tables; the second-level pointers are cached
 * in a static array. The record is then read as a 2-byte byte count followed by 16-bit character
 * codes, and a StringTokenizer splits that text on commas. The constructor loads the unit table
 * before the dimension table into static fields. getSensorFromResourceFile parses a control or
 * standard sensor record, recursively builds the derived sensors it lists, caches the result per
 * lookup number and returns deep clones on later requests.
 */
package uk.co.cyderix.absensors;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

import uk.co.cyderix.logbookGraphing.JDisc;

/**
 * Instance state is the stream, the file offset, the last root sensor and the per-lookup-number
 * cache; the unit tables, the parameter set and the address cache are static, so every instance
 * shares them and each constructor call replaces the unit tables and the parameter set.
 */
public class FileSensorResourceAbsens implements SensorResourceAbsens {
	private static final long serialVersionUID = 18L;
	/**
	 * Every read goes through this one stream: getData resets it to the mark taken in the
	 * constructor and skips forward, so all methods share one stream position.
	 */
	private BufferedInputStream sbufferIS;
	/**
	 * Added to each record address that getResourceLookup returns, before the record's length
	 * field and text are read; the pointer tables themselves are read at raw addresses.
	 */
	private int sensorFileOffset = 0;
	/**
	 * Indexed by bits 16 to 27 of a lookup number (0 to 4095), it holds the second-level table
	 * address that getResourceLookup found for that index; 0 means not yet found.
	 */
	private static int[] AddressCache = new int[4096];
	private int channel = 0;
	/**
	 * Set to the last standard sensor that getSensorFromResourceFile built; getDerivedSensor uses
	 * it as the source sensor when no derived source is passed.
	 */
	private Sensor rootSensor;
	private boolean debugDerived = false;
	private boolean debugGetUnits = false;
	/**
	 * Static tables filled by the constructor; a null entry marks a record whose address lookup
	 * failed.
	 */
	public static Unit[] allUnitObjects;
	public static UnitDimensions[] allUnitDimensions;
	/**
	 * Created by getUnitsFromResourceFile and added to by getUnitsDimensionTableFromResourceFile,
	 * so it exists only after the unit table has been loaded.
	 */
	public static SortedSet<String> allParameters;
	
	/**
	 * Keyed by lookup number; each value is a shallow copy of the array handed out on the first
	 * build, with the root sensor first and then its derived sensors.
	 */
	public Map<Integer, Sensor[]> sensorObjectHashMap = new HashMap(); 

	/**
	 * Any exception while reading the header or either table is printed and rethrown as a
	 * SensorResourceException, so a half-built instance is never returned.
	 */
	public FileSensorResourceAbsens(FileInputStream f) throws SensorResourceException{
		
		try {
			// The 700000-byte buffer and mark limit bound the whole file. reset only returns to
			// the mark while no more than that many bytes have been read past it, so every address
			// read later must lie within that span.
			sbufferIS = new BufferedInputStream(f, 700000);
			sbufferIS.mark(700000); // mark the start so reset() returns here
			// Skipping 999 bytes puts the next read at address 1000 in the 1-based addressing that
			// getData uses. The 4-byte little-endian value stored there, minus one, becomes
			// sensorFileOffset.
			sbufferIS.skip(999); // skip to before first address block
			byte[] holder = new byte[4];
			sbufferIS.read(holder, 0, 4);
			sensorFileOffset = makeIntFromByte4(holder) -1;
			sbufferIS.reset();
			// Units must load before dimensions, because getUnitsFromResourceFile creates
			// allParameters and the dimension loader adds to it.
			allUnitObjects = getUnitsFromResourceFile();
			allUnitDimensions = getUnitsDimensionTableFromResourceFile();
		} catch (Exception e) {
			e.printStackTrace();
			throw new SensorResourceException("Couldn't create Sensor Resource");
		}
	}
	
	/**
	 * Assembles a little-endian 32-bit int with b[0] as the lowest byte. b[3] is not masked, so
	 * its sign carries into the result: {0x10,0x27,0,0} gives 10000 and {0,0,0,0x80} gives a
	 * negative value.
	 */
	private static final  int makeIntFromByte4(byte[] b) {
		return ((b[3] << 24) | ((b[2] & 0xff) << 16) | ((b[1] & 0xff) <<  8) | (b[0] & 0xff));
	}
	
	/**
	 * Assembles an unsigned 16-bit little-endian value from 0 to 65535: {0x34,0x12} gives 0x1234,
	 * which is 4660.
	 */
	private static final  int makeIntFromByte2(byte[] b) {
		return ((b[1] & 0xff) <<  8) | (b[0] & 0xff);
	}

	/**
	 * Reads inputReadLength consecutive values of length bytes each, starting at a 1-based file
	 * address. A length of 4 gives signed ints, 2 gives unsigned shorts and any other length reads
	 * only the first byte as 0 to 255. Callers use it both for pointer reads and for record text.
	 */
	private int[] getData(int tableLookupAddress, int length, int inputReadLength){
		byte[] holder = new byte[length];
		int[] result = new int[inputReadLength];
		try {
			sbufferIS.reset();
			// Addresses are 1-based, so address 1 means skipping nothing after the reset.
			sbufferIS.skip(tableLookupAddress-1);
			for(int i = 0; i < inputReadLength; i++){
				sbufferIS.read(holder, 0, length);
				if(length == 4){
					result[i] = FileSensorResourceAbsens.makeIntFromByte4(holder);
				}else if(length == 2){
					result[i] = FileSensorResourceAbsens.makeIntFromByte2(holder);
				}else{
					result[i] = holder[0] & 0xff;
				}
			}
		} catch (IOException e) {
			System.out.println("Couldn't read Sensor data3");
		}
		return result;
	}
	/**
	 * Builds the dimension table. Resource 18000 holds the record count as its first token, and
	 * records 18001 through 18000 plus that count follow. A record whose lookup fails becomes a
	 * null entry.
	 */
	public UnitDimensions[] getUnitsDimensionTableFromResourceFile(){
		
		int dimensionLookup = 18000;
		
		int nDims = 0;
		int tableLookupAddress = 0;
		int inputLength = 0;
		// The field variables below are declared outside the record loop and never reset, so an
		// empty field in one record keeps the value read for the previous record.
		String data = new String();
			// names
			String dimID = "";
			String parameter = "";
			String unit = "";
			double standardizationFactor = 0.0;
			String standardizationFormula = "";
			String standardized_unit = "";

		tableLookupAddress = getResourceLookup(dimensionLookup);
		// When the header record cannot be found the method returns null, and allUnitDimensions
		// becomes null with it.
		if(tableLookupAddress == -1){
			return null;
		}
		
		// A record starts with a 2-byte byte count at its address plus the offset plus 1; the text
		// starts two bytes later.
		int[] returnedArray = getData(tableLookupAddress + sensorFileOffset + 1, 2, 1);
		inputLength = returnedArray[0];
		// The byte count is halved because each character takes two bytes, then each 16-bit value
		// is used as a code point: a count of 10 yields 5 characters.
		data = new String(getData(tableLookupAddress + sensorFileOffset + 3, 2, inputLength/2), 0, inputLength/2);
		
       // With returnDelims true every comma is its own token, so a filled field arrives as value
       // then comma and an empty field arrives as a lone comma. For "true,,5" the tokens are
       // "true", ",", "," and "5", so the middle field keeps its default.
       StringTokenizer stringTokenizer = new StringTokenizer(data,",",true);
       String holder = stringTokenizer.nextToken();
       // A header whose first token is not an integer throws NumberFormatException, which the
       // constructor turns into a SensorResourceException.
       nDims = Integer.valueOf(holder).intValue();
       UnitDimensions[] returnUnitArray = new UnitDimensions[nDims];
       

		// i runs from 1 to nDims so that it is added to 18000 to give each record's number and
		// reduced by one to give its array slot: with nDims 3, records 18001 to 18003 fill slots 0
		// to 2.
		for(int i = 1; i < nDims+1; i++){

			tableLookupAddress = getResourceLookup(dimensionLookup+i);
			if(tableLookupAddress == -1){
				returnUnitArray[i-1] = null;
				continue;
			}
			
			returnedArray = getData(tableLookupAddress + sensorFileOffset + 1, 2, 1);
			inputLength = returnedArray[0];
			data = new String(getData(tableLookupAddress + sensorFileOffset + 3, 2, inputLength/2), 0, inputLength/2);
			stringTokenizer = new StringTokenizer(data,",",true);

		  
	       // Each field follows the same pattern: a token other than a comma is the value, and the
	       // comma after it is consumed so the next read starts on the next field.
	       holder = stringTokenizer.nextToken();								// dimID
	       if(!holder.equals(",")){
	           dimID = holder;
	           stringTokenizer.nextToken();
	       } // end if
	       
	       holder = stringTokenizer.nextToken();								// Parameter
	       if(!holder.equals(",")){
	           parameter = holder;
	           stringTokenizer.nextToken();
			// Because the target is a sorted set, parameter names repeated across records are
			// stored once and iterate in natural string order.
			allParameters.add(parameter);
	       } // end if

	       holder = stringTokenizer.nextToken();								// Unit
	       if(!holder.equals(",")){
	           unit = holder;
			// From the unit field on, each read first checks hasMoreElements, so a record may end
			// early and its remaining fields keep their earlier values.
			if(stringTokenizer.hasMoreElements()){
				stringTokenizer.nextToken();	
			}
	       } // end if

		// Starting from "," makes a missing token behave like an empty field, skipping the parse
		// below.
		holder = ",";
		if(stringTokenizer.hasMoreElements()){
			holder = stringTokenizer.nextToken();
	       } // end if

	       if(!holder.equals(",")){
	           // A non-numeric factor throws NumberFormatException here, ending the whole table
	           // load.
	           standardizationFactor = Double.valueOf(holder).doubleValue();
		if(stringTokenizer.hasMoreElements()){
			stringTokenizer.nextToken();	
			}
	       } // end if


		holder = ",";
		if(stringTokenizer.hasMoreElements()){
			holder = stringTokenizer.nextToken();
	       } // end if

		if(!holder.equals(",")){
	           standardizationFormula = holder;
		if(stringTokenizer.hasMoreElements()){
			stringTokenizer.nextToken();	
			}
	       } // end if

		holder = ",";
		if(stringTokenizer.hasMoreElements()){
			holder = stringTokenizer.nextToken();
	       } // end if

		if(!holder.equals(",")){
	           standardized_unit = holder;
			} 

	       // A new UnitDimensions is built for every record that resolved, even one whose fields
	       // were all empty.
	       returnUnitArray[i-1] = new UnitDimensions(dimID, parameter, unit, standardizationFactor, standardizationFormula, standardized_unit);
		
		} // end for
		  
		return 	returnUnitArray;

} // end method getUnitsDimensionTableFromResourceFile


   /**
    * Returns the unit of the first entry whose dimID matches, or "None". Needs allUnitDimensions
    * to be loaded; null entries (records absent from the address table) are passed over.
    */
   public String checkForDimIDMatch(String dimID){

	String retVal = "None";
	// The scan touches every slot, so allUnitDimensions must be loaded and non-null, and dimID
	// must not be null because equals is called on it.
	for(int i=0; i<allUnitDimensions.length; i++){
		if(allUnitDimensions[i] != null && dimID.equals(allUnitDimensions[i].getDimID())){
			return allUnitDimensions[i].getUnit();
			}
		} // end for

	return retVal;
}

	/**
	 * The static array itself is returned, so a change made through it is seen by every instance.
	 */
	public UnitDimensions[] getAllUnitDimensions(){
		return allUnitDimensions;
		}


	/**
	 * Returns the shared sorted set rather than a copy, so its contents change when another
	 * instance reloads the tables.
	 */
	public Collection getParameters(){
		return allParameters;
		}
	
   /**
    * A linear scan in array order; the first Unit whose unit string equals the argument wins, and
    * null entries are passed over.
    */
   public Unit getSpecificUnitFromResourceFile(String specificUnit){
	
	// look through array to see if we can match the string with what we have.
	for(int i=0; i<allUnitObjects.length; i++){
		
		if(allUnitObjects[i] != null && (allUnitObjects[i].getUnit()).equals(specificUnit)){
			return allUnitObjects[i];
		} // end if

	} // end for
	
	// if we get here we can't find it so return null.
	return null;

} // end method getSpecificUnitFromResourceFile

	/**
	 * Builds the unit table. The header record 15000 stores 15000 plus the record count as its
	 * first token, and records 15001 onwards follow. A failed lookup leaves a null entry.
	 */
	public Unit[] getUnitsFromResourceFile(){
		
		// A fresh set is created on every load, so parameters from an earlier instance are dropped
		// before the dimension load adds new ones.
		allParameters = new TreeSet(); // initialize sorted set which holds all the parameter names.

		int unitParamsLookup = 15000;
		
		int numRecs = 0;
		int tableLookupAddress = 0;
		int inputLength = 0;
		String data = new String();
			// booleans
			boolean isSI = false;
			boolean isSILookUp = false;

			// ints
			int unit_M = 0;
			int unit_L = 0;
			int unit_T = 0;
			int unit_K = 0;
			int unit_C = 0;
			int unit_I = 0;
			int unit_A = 0;
			int unit_R = 0;
			int unit_S = 0;
			int unit_N = 0;
			
			// names
			String parameter = "";
			String unit = "";
			String Pdesc = "";
			double standardizationFactor = 0.0;
			String standardizationFormula = "";
			String standardized_unit = "";
	
		tableLookupAddress = getResourceLookup(unitParamsLookup);
		if(tableLookupAddress == -1){
			return null;
		}
		
		int[] returnedArray = getData(tableLookupAddress + sensorFileOffset + 1, 2, 1);
		inputLength = returnedArray[0];
		data = new String(getData(tableLookupAddress + sensorFileOffset + 3, 2, inputLength/2), 0, inputLength/2);
		
       StringTokenizer stringTokenizer = new StringTokenizer(data,",",true);
       String holder = stringTokenizer.nextToken();
       // The header number is stored as an absolute resource number: a header of "15042" gives 42
       // records, read from 15001 to 15042.
       numRecs = Integer.valueOf(holder).intValue()-unitParamsLookup;
	  
       Unit[] returnUnitArray = new Unit[numRecs];
	  
	  // As in the dimension loader, the field variables live outside the loop, so an empty field
	  // inherits the previous record's value.
	  for(int i = 1; i < numRecs+1; i++){
		
		tableLookupAddress = getResourceLookup(unitParamsLookup+i);
		if(tableLookupAddress == -1){
			returnUnitArray[i-1] = null;
		}
		if(tableLookupAddress != -1){
			returnedArray = getData(tableLookupAddress + sensorFileOffset + 1, 2, 1);
			inputLength = returnedArray[0];
			data = new String(getData(tableLookupAddress + sensorFileOffset + 3, 2, inputLength/2), 0, inputLength/2);
			stringTokenizer = new StringTokenizer(data,",",true);

		  
	       // Fields arrive in a fixed order: isSI, factor, formula, standardized unit, ten integer
	       // exponents, description, unit, parameter and isSILookUp. Each one uses the
	       // value-then-separator pattern.
	       holder = stringTokenizer.nextToken();								// isSI
	       if(!holder.equals(",")){
	           // Boolean.valueOf gives true only for "true" in any letter case; any other text
	           // reads as false.
	           isSI = Boolean.valueOf(holder).booleanValue();
	           stringTokenizer.nextToken();
	       } // end if

	       holder = stringTokenizer.nextToken();								// standardizationFactor
	       if(!holder.equals(",")){
	           standardizationFactor = Double.valueOf(holder).doubleValue();
	           stringTokenizer.nextToken();
	       } // end if

	       holder = stringTokenizer.nextToken();								// standardizationFormula
	       if(!holder.equals(",")){
	           standardizationFormula = holder;
	           stringTokenizer.nextToken();
	       } // end if

	       holder = stringTokenizer.nextToken();								// standardized_unit
	       if(!holder.equals(",")){
	           standardized_unit = holder;
	           stringTokenizer.nextToken();
	       } // end if

	       holder = stringTokenizer.nextToken();								// unit_M
	       if(!holder.equals(",")){
	           // Each of the ten integer fields throws NumberFormatException on non-numeric text,
	           // which aborts the whole table load in the constructor.
	           unit_M = Integer.valueOf(holder).intValue();
	           stringTokenizer.nextToken();
	       } // end if

	       holder = stringTokenizer.nextToken();								// unit_L
	       if(!holder.equals(",")){
	           unit_L = Integer.valueOf(holder).intValue();
	           stringTokenizer.nextToken();
	       } // end if

	       holder = stringTokenizer.nextToken();								// unit_T
	       if(!holder.equals(",")){
	           unit_T = Integer.valueOf(holder).intValue();
	           stringTokenizer.nextToken();
	       } // end if

	       holder = stringTokenizer.nextToken();								// unit_K
	       if(!holder.equals(",")){
	           unit_K = Integer.valueOf(holder).intValue();
	           stringTokenizer.nextToken();
	       } // end if

	       holder = stringTokenizer.nextToken();								// unit_C
	       if(!holder.equals(",")){
	           unit_C = Integer.valueOf(holder).intValue();
	           stringTokenizer.nextToken();
	       } // end if

	       holder = stringTokenizer.nextToken();								// unit_I
	       if(!holder.equals(",")){
	           unit_I = Integer.valueOf(holder).intValue();
	           stringTokenizer.nextToken();
	       } // end if

	       holder = stringTokenizer.nextToken();								// unit_A
	       if(!holder.equals(",")){
	           unit_A = Integer.valueOf(holder).intValue();
	           stringTokenizer.nextToken();
	       } // end if

	       holder = stringTokenizer.nextToken();								// unit_R
	       if(!holder.equals(",")){
	           unit_R = Integer.valueOf(holder).intValue();
	           stringTokenizer.nextToken();
	       } // end if

	       holder = stringTokenizer.nextToken();								// unit_S
	       if(!holder.equals(",")){
	           unit_S = Integer.valueOf(holder).intValue();
	           stringTokenizer.nextToken();
	       } // end if

	       holder = stringTokenizer.nextToken();								// unit_N
	       if(!holder.equals(",")){
	           unit_N = Integer.valueOf(holder).intValue();
	           stringTokenizer.nextToken();
	       } // end if

	       holder = stringTokenizer.nextToken();								// Pdesc
	       if(!holder.equals(",")){
	           Pdesc = holder;
	           stringTokenizer.nextToken();
	       } // end if

	       holder = stringTokenizer.nextToken();								// Unit
	       if(!holder.equals(",")){
	           unit = holder;
	           stringTokenizer.nextToken();
	       } // end if

	       holder = stringTokenizer.nextToken();								// Parameter
	       if(!holder.equals(",")){
	           parameter = holder;
	           stringTokenizer.nextToken();
	       } // end if

	       // isSILookUp is the last field, so no separator is consumed after it.
	       holder = stringTokenizer.nextToken();								// isSILookUp
	       if(!holder.equals(",")){
	           isSILookUp = Boolean.valueOf(holder).booleanValue();
	       } // end if

	       
		  
	       returnUnitArray[i-1] = new Unit(isSI, isSILookUp, unit_M, unit_L, unit_T, unit_K, unit_C, unit_I, unit_A, unit_R, unit_S, unit_N, Pdesc, parameter, unit, standardizationFactor, standardizationFormula, standardized_unit);
		
		} // end if
		
	  } // end for
	  
	return 	returnUnitArray;

} // end method getUnitsFromResourceFile

	
	/**
	 * Takes a sensor id and range, which may first be remapped by GUI state or defaults, and finds
	 * that pair's record. It returns the root sensor in slot 0 followed by the derived sensors its
	 * record lists, flattened depth-first. Standard results are cached per lookup number, and
	 * later calls receive deep clones carrying the requested channel.
	 */
	@Override
	public Sensor[] getSensorFromResourceFile(int sensorId, int range, int channel, int loggerADCResolutionX) throws SensorResourceException{
		boolean debugGetSensor = false;
		if(debugGetSensor) System.out.println("In FileSensorResourceAbsens.getSensor()JDisc.GUIState == JDisc.INFANTS " + (JDisc.GUIState==JDisc.INFANTS) + " ID = "  + sensorId + " range = " + range);
		// In the INFANTS GUI state some id and range pairs are swapped for id 100 with another
		// range before any lookup. For example, 14 with range 24 becomes 100 with range 7, whose
		// lookup number is 100 * 42 + 7 = 4207.
		if(JDisc.GUIState==JDisc.INFANTS){
			if(sensorId == 14 && range == 24){
				sensorId = 100;
				range = 7;
				}else if(sensorId == 6 && range == 17){
					sensorId = 100;
					range = 8;
					}else if(sensorId == 9 && (range == 1 || range == 0)){
						sensorId = 100;
						range = 12;
						}else if(sensorId == 33 && range == 17 || sensorId == 33 && range == 16){
							sensorId = 100;
							range = 13;
							}else if(sensorId == 100 && range == 10){
								sensorId = 100;
								range = 14;
							} // end if




			}// end if 
		// This cache check uses the pair after the INFANTS remap but before the 0-id defaults
		// further down.
		int lookupNumber = getLookupNumberFromRangeAndID(sensorId, range);
		// check if we've already made it and if so then return it (as a deepclone)
		if(sensorObjectHashMap.containsKey(lookupNumber)){
			if(debugGetSensor) System.out.println("In FileSensorResourceAbsens.getSensor() From Store with lookupNumber " + lookupNumber + " ID = "  + sensorId + " range = " + range + " ");
			Sensor[] storedVal = sensorObjectHashMap.get(lookupNumber);
			// return deepclone.
			Sensor[] retVal = new Sensor[storedVal.length];
			// Each cached sensor is deep-cloned and given the caller's channel, so callers of a
			// cache hit get independent objects.
			for(int i=0; i<retVal.length; i++){
				retVal[i] = storedVal[i].deepClone();
				retVal[i].channel = channel;
				} // end for
			return retVal;
			} // end if
		
		if(debugGetSensor) System.out.println("In FileSensorResourceAbsens.getSensor() Not From Store with lookupNumber " + lookupNumber + " ID = "  + sensorId + " range = " + range + " ");
		
		// Stores the channel only on this class's field; the sensors built below receive channel
		// as a constructor argument.
		this.channel = channel;
		
		// doubles
		double v0 = 0.0;
		double v2 = 0.0;
		double v2a = 0.0;
		double resolution = 0.0;
		
		// Strings and temp holders
		String data = new String();
		String holder = new String();
		
		int tableLookupAddress = 0;
		int topBit = 0;
		int counter = 0;
		int inputLength = 0;
		
		// arrays
		boolean isTable = false;
		int[] derivs = new int[10];
		double[][] lookupTable = new double[50][2];
		String[] derivsStringHolder = new String[0];
		Sensor[][] derivsSensorHolder = new Sensor[0][];
		
		int loggerADCResolution = loggerADCResolutionX;
				
		// names
		String unit = "";
		
				// booleans
		boolean omit = false;
		String maker = "";
				
		// ints
		int sensorNumber = 0;
		int sensorRange = 0;
		int parameterResources = 0;
		String parameter = "";
		int unitResource = 0;
		int min_hex = 0;
		double delay = 0.0;
		double error = 0.0;
		int calibrationID = 0;
		String calibration = "";
		double lowerLimit = 0.0;
		double upperLimit = 0.0;
		int limitType = 0;
		int exploreMetering = 0;
		String exploreRecord = "";
		boolean invertible = false;
		boolean zeroOnAxis = false;
		int iconNum = 0;
		int[] icon = new int[1];
		double slope = 0.0;
		double offset = 0.0;
		boolean negative_Slope = false;
		boolean islogarithmic = false;
		String info = "";
		String info2 = "";
		String info3 = "";
		boolean incrementing = false;
		int increment_hysteresis_up = 0;
		int increment_hysteresis_down = 0;
		int xAxisLikely = 0;
		int errorslope = 0;
		String reportChar = "";
		int meteringRules = 0;
		int differentialSampleSize = 0;
		boolean hasDerived = false;

		double[][] lookupTable2 = new double[50][2];
		
		String ct = "";
		int nStates = 0;
		int sr = 0;
		String[] states = new String[1];
		int flag = 0;
		int[][] iconsForControl = new int[1][];
		int[] graphValues = new int[1];
		

		// An id and range of 0 and 0 fall back to id 100, range 6.
		if(sensorId == 0 && range == 0){
			sensorId = 100;
			range = 6; 									// default sensor
		} // end if
		// For id 0 with a nonzero range, the range is replaced by whatever the chooser returns for
		// this channel. Since 0 * 42 is 0, the lookup number then equals that range: a returned
		// range of 3 gives lookup number 3.
		if(sensorId == 0 && range != 0){

			SwingBlueBoxChooser sbbc = new SwingBlueBoxChooser();
			range = sbbc.getRange(channel);
			
				} // end if

		// Recomputed because the defaults above may have changed sensorId or range; this value is
		// also the key the finished array is stored under.
		lookupNumber = getLookupNumberFromRangeAndID(sensorId, range);
		tableLookupAddress = getResourceLookup(lookupNumber);			
		// A failed lookup prints the pair and returns null rather than throwing.
		if(tableLookupAddress == -1){
			System.out.println("look At failure =" + tableLookupAddress + " sensorId " + sensorId + " range " + range);
			return null;
		}
		
		int[] returnedArray = getData(tableLookupAddress + sensorFileOffset + 1, 2, 1);
		inputLength = returnedArray[0];
		data = new String(getData(tableLookupAddress + sensorFileOffset + 3, 2, inputLength/2), 0, inputLength/2);
		if(debugGetSensor) System.out.println("data = " + data);
		
       StringTokenizer stringTokenizer = new StringTokenizer(data,",",true);
       // Id 41 uses a control-record layout and returns a single ControlSensor; every other id
       // uses the standard layout below.
       if(sensorId == 41){
	  
//========== Begin of a control sensor ==========		   
	       holder = stringTokenizer.nextToken();											// omit
	       if(!holder.equals(",")){
	           omit = Boolean.valueOf(holder).booleanValue();
	           stringTokenizer.nextToken();
	       } // end if

	       // ct is kept as raw text and passed unchanged to ControlSensor.
	       holder = stringTokenizer.nextToken();																// ct
	       if(!holder.equals(",")){
	           ct = holder;
	           stringTokenizer.nextToken();
	       } // end if

	       if(debugGetSensor) System.out.print("ct = " + ct);
		   
	       holder = stringTokenizer.nextToken();																// sr
	       if(!holder.equals(",")){
	           sr = Integer.valueOf(holder).intValue();
	           stringTokenizer.nextToken();
	       } // end if
	       if(debugGetSensor) System.out.print(" :sr = " + sr);

	       holder = stringTokenizer.nextToken();								// parameterResource
	       if(!holder.equals(",")){
	           parameterResources = Integer.valueOf(holder).intValue();
	           stringTokenizer.nextToken();
	           // The parameter is stored in the record as a resource number and resolved to its
	           // text here.
	           parameter = getParameter(parameterResources);
	       } // end if

	       if(debugGetSensor) System.out.print(" :parameter from lookup = " + parameter);

	       holder = stringTokenizer.nextToken();								// flags
	       if(!holder.equals(",")){
	           flag = Integer.valueOf(holder).intValue();
	           stringTokenizer.nextToken();
	       } // end if

	       if(debugGetSensor) System.out.print(" :flag = " + flag);

	       // nStates sizes the state, icon and graph-value arrays below. The record then lists all
	       // state names, then all icon numbers, then all graph values, each group in state order.
	       holder = stringTokenizer.nextToken();								// nStates
	       if(!holder.equals(",")){
	           nStates = Integer.valueOf(holder).intValue();
	           stringTokenizer.nextToken();
	       } // end if

	       if(debugGetSensor) System.out.print(" :nStates = " + nStates);

	       // This read pulls the first state token; each pass consumes the value's separator and
	       // then reads the next token, so the token left over after the last state is the first
	       // icon number.
	       holder = stringTokenizer.nextToken();								// states
		states = new String[nStates];
		iconsForControl = new int[nStates][];
		graphValues = new int[nStates];
	       for(int i=0; i<nStates; i++){

	       	if(!holder.equals(",")){
	           	states[i] = holder;
	           	stringTokenizer.nextToken();
	       } // end if
		   
		           if(debugGetSensor) System.out.print("states " + i + " = " +states[i]);
			   
	       	holder = stringTokenizer.nextToken();								// icon
			} // end for

	       for(int i=0; i<nStates; i++){
		   
	       	if(!holder.equals(",")){
	           	iconNum = Integer.valueOf(holder).intValue();
	           	stringTokenizer.nextToken();
	       		} // end if

		           if(debugGetSensor) System.out.print("iconNum = " + iconNum);
		
	       	// 9000 is added to each control icon number before getIcon adds its own 1000 and the
	       	// binary flag. Icon 4 therefore resolves through resource 4 + 9000 + 1000 = 14004 in
	       	// the binary range.
	       	iconsForControl[i] = getIcon(iconNum+9000);						// icon is handled by a helper method
	       	// After the last icon this read leaves holder on the first graph value.
	       	holder = stringTokenizer.nextToken();								// here comes graphingVals
			} // end for

	       for(int i=0; i<nStates; i++){
		   
	       	if(!holder.equals(",")){
	           	graphValues[i] = Integer.valueOf(holder).intValue();
		           if(debugGetSensor) System.out.print("graphValues = " + graphValues[i]);
	       		} // end if

	       	// Only values before the last consume a separator and read ahead, so after the last
	       	// graph value the tokenizer stops without reading past the record.
	       	if(i < nStates-1){
			stringTokenizer.nextToken();
	       		holder = stringTokenizer.nextToken();							// skip the separator and read the next value
		
			} // end if
	       } // end for

		  
	       // Control sensors return here without being stored in sensorObjectHashMap, so each
	       // request for id 41 parses the record again.
	       Sensor[] returningArray = new Sensor[1];
	       returningArray[0] = new ControlSensor(omit, ct, sensorId, sr, parameter, flag, nStates, states, iconsForControl, graphValues, channel, loggerADCResolution);
		return returningArray;
//========== End of a control sensor ==========		   
       } // end if

       
       // Standard layout: omit, maker, number, range, parameter text and resource, unit resource,
       // calibration values and limits, display flags, slope data, an optional table, an optional
       // derivs list, info fields and metering fields, in that fixed order.
       holder = stringTokenizer.nextToken();											// omit

       if(!holder.equals(",")){
           omit = Boolean.valueOf(holder).booleanValue();
           stringTokenizer.nextToken();
       } // end if

       holder = stringTokenizer.nextToken();								// maker
       if(!holder.equals(",")){
           maker = holder;
           stringTokenizer.nextToken();
       } // end if

       holder = stringTokenizer.nextToken();								// sensorNumber
       if(!holder.equals(",")){
           sensorNumber = Integer.valueOf(holder).intValue();
           stringTokenizer.nextToken();
       } // end if
       if(debugGetSensor) System.out.print(":sensorNumber = " + sensorNumber);

	   
       holder = stringTokenizer.nextToken();								// sensorRange
       if(!holder.equals(",")){
           sensorRange = Integer.valueOf(holder).intValue();
           stringTokenizer.nextToken();
       } // end if
       if(debugGetSensor) System.out.print(" :sensorRange = " + sensorRange);

       holder = stringTokenizer.nextToken();								// parameter
       if(!holder.equals(",")){
           parameter = holder;
           stringTokenizer.nextToken();
       } // end if

       if(debugGetSensor) System.out.print(" :parameter = " + parameter);

       // When the parameter resource field is filled, the text it resolves to replaces the
       // parameter text read just above.
       holder = stringTokenizer.nextToken();								// parameterResource
       if(!holder.equals(",")){
           parameterResources = Integer.valueOf(holder).intValue();
           stringTokenizer.nextToken();
           parameter = getParameter(parameterResources);
       } // end if

       if(debugGetSensor) System.out.print(" :parameter from lookup of parameterResources " + parameterResources + " = " + parameter);
	   
       holder = stringTokenizer.nextToken();								// unit
       if(!holder.equals(",")){
           // The unit is stored as a resource number; getUnit turns it into text and returns "" if
           // the resource is missing.
           unitResource = Integer.valueOf(holder).intValue();
           stringTokenizer.nextToken();
           unit = getUnit(unitResource);

       } // end if
       if(debugGetSensor) System.out.print(" :unit = " + unit);
	   
       holder = stringTokenizer.nextToken();								// v0
       if(!holder.equals(",")){
           v0 = Double.valueOf(holder).doubleValue();
           stringTokenizer.nextToken();
       } // end if
       if(debugGetSensor) System.out.print(" :v0 = " + v0);

       holder = stringTokenizer.nextToken();								// v2
       if(!holder.equals(",")){
           v2 = Double.valueOf(holder).doubleValue();
           stringTokenizer.nextToken();
       } // end if
       if(debugGetSensor) System.out.print(" :v2 = " + v2);

       holder = stringTokenizer.nextToken();								// v2a
       if(!holder.equals(",")){
           v2a = Double.valueOf(holder).doubleValue();
           stringTokenizer.nextToken();
       } // end if
       if(debugGetSensor) System.out.print(" :v2a = " + v2a);

       holder = stringTokenizer.nextToken();								// min_hex
       if(!holder.equals(",")){
           min_hex = Integer.valueOf(holder).intValue();
           stringTokenizer.nextToken();
       } // end if
       if(debugGetSensor) System.out.print(" :min_hex = " + min_hex);
	   
       holder = stringTokenizer.nextToken();								// delay
       if(!holder.equals(",")){
           delay = Double.valueOf(holder).doubleValue();
           stringTokenizer.nextToken();
       } // end if
       if(debugGetSensor) System.out.print(" :delay = " + delay);

       holder = stringTokenizer.nextToken();								// resolution
       if(!holder.equals(",")){
           resolution = Double.valueOf(holder).doubleValue();
           stringTokenizer.nextToken();
       } // end if
       if(debugGetSensor) System.out.print(" :resolution = " + resolution);

       holder = stringTokenizer.nextToken();								// error
       if(!holder.equals(",")){
           error = Double.valueOf(holder).doubleValue();
           stringTokenizer.nextToken();
       } // end if
       if(debugGetSensor) System.out.print(" :error = " + error);

       // A calibration id is resolved through getCalibration and rewritten by getMiscTrans into
       // ten comma-separated fields. An empty field gives the literal text "null" rather than a
       // null reference.
       holder = stringTokenizer.nextToken();								// calibrationID
       calibrationID = 0;	
       if(!holder.equals(",")){
           calibrationID = Integer.valueOf(holder).intValue();
           stringTokenizer.nextToken();
		    if(debugGetSensor) System.out.print(" :calibrationID = " + calibrationID);
           calibration = getMiscTrans(getCalibration(calibrationID));

    	   } else calibration = "null";	// end if
		   
       holder = stringTokenizer.nextToken();								// lowerLimit
       if(!holder.equals(",")){
           lowerLimit = Double.valueOf(holder).doubleValue();
           stringTokenizer.nextToken();
       } // end if
       if(debugGetSensor) System.out.print(" :lowerLimit = " + lowerLimit);

       holder = stringTokenizer.nextToken();								// upperLimit
       if(!holder.equals(",")){
           upperLimit = Double.valueOf(holder).doubleValue();
           stringTokenizer.nextToken();
       } // end if
       if(debugGetSensor) System.out.print(" :upperLimit = " + upperLimit);

       holder = stringTokenizer.nextToken();								// limitType
       if(!holder.equals(",")){
           limitType = Integer.valueOf(holder).intValue();
           stringTokenizer.nextToken();
       } // end if
       if(debugGetSensor) System.out.print(" :limitType = " + limitType);

       holder = stringTokenizer.nextToken();								// exploreMetering
       if(!holder.equals(",")){
           exploreMetering = Integer.valueOf(holder).intValue();
           stringTokenizer.nextToken();
       } // end if
       if(debugGetSensor) System.out.print(" :exploreMetering = " + exploreMetering);

       holder = stringTokenizer.nextToken();								// exploreRecord
       if(!holder.equals(",")){
           exploreRecord = holder;
           stringTokenizer.nextToken();
       } // end if
	       if(debugGetSensor) System.out.print("exploreRecord = " + exploreRecord);

       holder = stringTokenizer.nextToken();								// invertible
       if(!holder.equals(",")){
           invertible = Boolean.valueOf(holder).booleanValue();
           stringTokenizer.nextToken();
       } // end if
       if(debugGetSensor) System.out.print(" :invertible = " + invertible);

       holder = stringTokenizer.nextToken();								// zeroOnAxis
       if(!holder.equals(",")){
           zeroOnAxis = Boolean.valueOf(holder).booleanValue();
           stringTokenizer.nextToken();
       } // end if
       if(debugGetSensor) System.out.print(" :zeroOnAxis = " + zeroOnAxis);

       holder = stringTokenizer.nextToken();								// icon
       if(!holder.equals(",")){
           iconNum = Integer.valueOf(holder).intValue();
           stringTokenizer.nextToken();
		    if(debugGetSensor) System.out.print(" :iconNum = " + iconNum);
           // Resolves the icon number to its byte array through the binary resource range; getIcon
           // returns an empty array when the icon is missing.
           icon = getIcon(iconNum);
       } // end if

       holder = stringTokenizer.nextToken();								// slope
       if(!holder.equals(",")){
           slope = Double.valueOf(holder).doubleValue();
           stringTokenizer.nextToken();
       } // end if
       if(debugGetSensor) System.out.print(" :slope " + slope);

       holder = stringTokenizer.nextToken();								// offset
       if(!holder.equals(",")){
           offset = Double.valueOf(holder).doubleValue();
           stringTokenizer.nextToken();
       } // end if
       if(debugGetSensor) System.out.print(" :offset " + offset);

       holder = stringTokenizer.nextToken();								// negative_Slope
       if(!holder.equals(",")){
           negative_Slope = Boolean.valueOf(holder).booleanValue();
           stringTokenizer.nextToken();
       } // end if
       if(debugGetSensor) System.out.print(" :negative_Slope " + negative_Slope);

       holder = stringTokenizer.nextToken();								// islogarithmic
       if(!holder.equals(",")){
           islogarithmic = Boolean.valueOf(holder).booleanValue();
           stringTokenizer.nextToken();
       } // end if

       // The field and the separator after it are consumed together. Only the word "table" starts
       // the list of number pairs below; any other value leaves isTable false.
       holder = stringTokenizer.nextToken();								// table
       stringTokenizer.nextToken();
       if(debugGetSensor) System.out.print(" :Table holder = '"+holder+"' \r");
       if(holder.equals("table")){
           isTable = true;
           counter = 0;
           holder = stringTokenizer.nextToken();
           if(debugGetSensor) System.out.println("holder1 = '" + holder + "'");
           // Each pass reads x, skips a separator, reads y, skips a separator and reads the next
           // token, stopping when that token is "endtable". For "0,1.5,100,2.0,endtable" the table
           // is {0,1.5} and {100,2.0}, and counter is 2. At most 50 pairs fit in lookupTable2.
           do{
               lookupTable2[counter][0] = Double.valueOf(holder).doubleValue();
               holder = stringTokenizer.nextToken();
               
               holder = stringTokenizer.nextToken();
               lookupTable2[counter][1] = Double.valueOf(holder).doubleValue();
               
               holder = stringTokenizer.nextToken();
               holder = stringTokenizer.nextToken();
               counter++;
           }while(!holder.equals("endtable"));
           if(debugGetSensor) System.out.print("counter " + counter + "\r");
           // The fixed 50-row buffer is cut down to exactly counter rows by copying each filled
           // row into a new array.
           lookupTable = new double[counter][];
		   
           for(int i = 0; i < lookupTable.length; i++) {
			   lookupTable[i] = new double[(lookupTable2[i].length)];
               System.arraycopy(lookupTable2[i], 0, lookupTable[i], 0, lookupTable2[i].length);
               
               
               for(int j = 0; j<lookupTable2[i].length; j++){
                   if(debugGetSensor)System.out.println("lookupTable["+i+"]["+j+"] = '" +lookupTable[i][j]+"' \r");
               }// end for

           }// end for

           // Consumes the separator that follows "endtable".
           stringTokenizer.nextToken();
       }// end if
   
   
       // As with the table field, the word and its separator are read together; only "derivs"
       // starts a list of derivation resource ids.
       holder = stringTokenizer.nextToken();								// derivs
       stringTokenizer.nextToken();
        if(debugGetSensor) System.out.println(" :Derivs holder = '"+holder+"'");
       if(holder.equals("derivs")){
           counter = 0;
           hasDerived = true;
           holder = stringTokenizer.nextToken();
           stringTokenizer.nextToken();
           // For "derivs,301,302,endderivs," derivs becomes {301, 302} and counter becomes 2. The
           // separator after "endderivs" is consumed inside the loop, and at most 10 ids fit in
           // derivs.
           do{
               derivs[counter] = Integer.valueOf(holder).intValue();
               holder = stringTokenizer.nextToken();
               stringTokenizer.nextToken();
               counter++;
           }while(!holder.equals("endderivs"));
           // One definition string is fetched for each id; the matching derived sensors are built
           // only after the root sensor exists.
           derivsStringHolder = new String[counter];
           derivsSensorHolder = new Sensor[counter][];
	   
       for(int i=0; i< counter ; i++){
		   
                   derivsStringHolder[i] = getDerivations(derivs[i]);
                   if(debugGetSensor) System.out.println("derivs " + i + " = " + derivsStringHolder[i]);
               }// end for
       }// end if
       
       
       holder = stringTokenizer.nextToken();								// info
       if(!holder.equals(",")){
           info = holder;
           stringTokenizer.nextToken();
       }// end if
       if(debugGetSensor) System.out.print(" :info = " + info);

       holder = stringTokenizer.nextToken();								// info2
       if(!holder.equals(",")){
           info2 = holder;
           stringTokenizer.nextToken();
       }// end if
       if(debugGetSensor) System.out.print(" :info2 = " + info2);

       holder = stringTokenizer.nextToken();								// info3
       if(!holder.equals(",")){
           info3 = holder;
           stringTokenizer.nextToken();
       }// end if
       if(debugGetSensor) System.out.print(" :info3 = " + info3);

       holder = stringTokenizer.nextToken();								// Incrementing
       if(!holder.equals(",")){
           incrementing = Boolean.valueOf(holder).booleanValue();
           stringTokenizer.nextToken();
       }// end if
       if(debugGetSensor) System.out.print(" :incrementing = " + incrementing);

       holder = stringTokenizer.nextToken();								// increment_hysteresis_up
       if(!holder.equals(",")){
           increment_hysteresis_up = Integer.valueOf(holder).intValue();
           stringTokenizer.nextToken();
       }// end if
       if(debugGetSensor) System.out.print(" :increment_hysteresis_up = " + increment_hysteresis_up);

       holder = stringTokenizer.nextToken();								// increment_hysteresis_down
       if(!holder.equals(",")){
           increment_hysteresis_down = Integer.valueOf(holder).intValue();
           stringTokenizer.nextToken();
       }// end if
       if(debugGetSensor) System.out.print(" :increment_hysteresis_down " + increment_hysteresis_down);

       holder = stringTokenizer.nextToken();								// xAxisLikely
       if(!holder.equals(",")){
           xAxisLikely = Integer.valueOf(holder).intValue();
           stringTokenizer.nextToken();
       }// end if
       if(debugGetSensor) System.out.print(" :xAxisLikely " + xAxisLikely);

       holder = stringTokenizer.nextToken();								// errorslope
       if(!holder.equals(",")){
           errorslope = Integer.valueOf(holder).intValue();
           stringTokenizer.nextToken();
       }// end if
       if(debugGetSensor) System.out.print(" :errorslope " + errorslope + "\r");

       holder = stringTokenizer.nextToken();								// reportChar
       if(!holder.equals(",")){
           reportChar = holder;
           // Unlike the earlier fields, the separator is read into holder, which the next line
           // overwrites at once.
           holder = stringTokenizer.nextToken();
       }// end if
       if(debugGetSensor)
           System.out.println("reportChar = " + reportChar);
       holder = stringTokenizer.nextToken();								// meteringRules
       if(!holder.equals(",")){
           meteringRules = Integer.valueOf(holder).intValue();
           holder = stringTokenizer.nextToken();
       }// end if
       if(debugGetSensor)
           System.out.println("meteringRules = " + meteringRules);

       // differentialSampleSize is the last field, so no separator is consumed after it.
       holder = stringTokenizer.nextToken();								// differentialSampleSize
       if(!holder.equals(",")){
           differentialSampleSize = Integer.valueOf(holder).intValue();
	   }// end if
       if(debugGetSensor)
           System.out.println("differentialSampleSize = " + differentialSampleSize);
     
     // Here instantiate the sensor
       Sensor originalSensor;
       
       // A table record makes a TableSensor even when islogarithmic is also set; logarithmic is
       // checked next, and linear is the fallback.
       if(isTable){
	if(debugGetSensor) System.out.println("about to make table sensor hasDerived= " + hasDerived);
           originalSensor = new TableSensor(sensorNumber, sensorRange, v0, v2, v2a, min_hex, unit, parameter, delay, resolution, error, channel, icon, lookupTable, negative_Slope, hasDerived, lowerLimit, upperLimit, limitType, zeroOnAxis, calibration, invertible, meteringRules, differentialSampleSize, loggerADCResolution, incrementing, increment_hysteresis_up, increment_hysteresis_down);
       } else if(islogarithmic){
	if(debugGetSensor) System.out.println("about to make log sensor hasDerived= " + hasDerived);
           originalSensor = new LogarithmicSensor(sensorNumber, sensorRange, v0, v2, v2a, min_hex, unit, parameter, delay, resolution, error, channel, icon, hasDerived, lowerLimit, upperLimit, limitType, zeroOnAxis, negative_Slope, calibration, invertible, meteringRules, differentialSampleSize, loggerADCResolution, incrementing, increment_hysteresis_up, increment_hysteresis_down);
       } else {
	if(debugGetSensor) System.out.println("about to make linear sensor hasDerived= " + hasDerived);
           originalSensor = new LinearSensor(sensorNumber, sensorRange, v0, v2, v2a, min_hex, unit, parameter, delay, resolution, error, channel, icon, hasDerived, lowerLimit, upperLimit, limitType, zeroOnAxis, negative_Slope, calibration, invertible, meteringRules, differentialSampleSize, loggerADCResolution, incrementing, increment_hysteresis_up, increment_hysteresis_down);
       	} // end if

       int accumlatedSensors = 0;
       if(debugGetSensor) System.out.println("derivsSensorHolder.length = " + derivsSensorHolder.length);

       // rootSensor must be set before the derived sensors are built, because getDerivedSensor
       // uses it as the source for first-level derivations.
       rootSensor = originalSensor;
       if(hasDerived){
           for(int i=0; i<derivsSensorHolder.length; i++){
	if(debugGetSensor) System.out.println("about to do getDerived @ " + i);
               // Each call returns that derivation followed by its own nested derivations, or an
               // empty array if its construction failed. The lengths are summed so one flat array
               // can hold them all.
               derivsSensorHolder[i] = getDerivedSensor(derivsStringHolder[i], null, loggerADCResolution);
               accumlatedSensors += derivsSensorHolder[i].length;  
           }// end for
       }// end if
	if(debugGetSensor) System.out.println("out of getDerived ");

       // Copying into a DerivedSensor array holds because every element getDerivedSensor returns
       // is a DerivedSensor. With no derivs list, derivsSensorHolder has length 0 and this array
       // stays empty.
       DerivedSensor[] derivedSensorArray = new DerivedSensor[accumlatedSensors];
       if(debugGetSensor) System.out.println("originalSensor = " + originalSensor.name + " and derivedSensorArray.length is " + derivedSensorArray.length);
       int marker = 0;
       for(int i=0; i<derivsSensorHolder.length; i++){
           System.arraycopy(derivsSensorHolder[i], 0, derivedSensorArray, marker, derivsSensorHolder[i].length);
           marker +=derivsSensorHolder[i].length;
       }// end for
       
       originalSensor.setDerivedSensorArray(derivedSensorArray);
       
       // The result is the root sensor followed by the flattened derived sensors: with derivations
       // A and B, where A has a child C, it is {root, A, C, B}.
       Sensor[] returningArray = new Sensor[derivedSensorArray.length+1];
       returningArray[0] = originalSensor;
       System.arraycopy(derivedSensorArray, 0, returningArray, 1, derivedSensorArray.length);
       ((Map)sensorObjectHashMap).put(lookupNumber,(returningArray.clone())); // store a pointer to the original and children in the store(uses clone() so shallow).
       return returningArray;
    }
	
	/**
	 * Parses one derivation string and builds a DerivedSensor from it, using
	 * furtherDerivedSourceSensor as its source or rootSensor when that is null. It then recurses
	 * on any derivs it lists, returning itself followed by its descendants depth-first.
	 */
	private Sensor[] getDerivedSensor(String derivedSensor, Sensor furtherDerivedSourceSensor, int loggerADCResolution) throws SensorResourceException{
		if(debugDerived) System.out.println("In getDerivedSensor");
        String data = new String();
        String holder = new String();
       	int tableLookupAddress = 0;
       	int topBit = 0;
       	int counter = 0;
       	int inputLength = 0;
        boolean isTable = false;
		boolean hasFurtherDerived  = false;
        int[] derivs = new int[10];
        String[] derivsStringHolder2 = new String[0];
		String parameter = new String();
	       String unit = "";
	       int textResourceLookup = 0;
	       int type = 0;
	       String bParameter = "";
	       int bunitResources = 0;
	       String unitB = "";
	       String function = "";
	       int kPrompt = 0;
	       String kPromptString = "";
	      double kDefault = 0.0;
	       int derivName = 0;
	       int derivUnitResources = 0;
	       double derivFactor = 0.0;
	       boolean outputLog = false;
	       int meteringRules = 0;
		int unitResource = 0;
		int iconNum = 0;
		int[] icon = new int[0];
		double resolution2 = 0.0;

		// The same comma-token pattern as the sensor records applies, but the string comes from
		// getDerivations rather than being read here.
		StringTokenizer stringTokenizer = new StringTokenizer(derivedSensor, ",", true);

	       holder = stringTokenizer.nextToken();								// textResourceLookup
	       if(!holder.equals(",")){
	           textResourceLookup = Integer.valueOf(holder).intValue();
	           stringTokenizer.nextToken();
	       } // end if

	       holder = stringTokenizer.nextToken();								// Type
	       if(!holder.equals(",")){
	           type = Integer.valueOf(holder).intValue();
	           stringTokenizer.nextToken();
			   if(debugDerived) System.out.println("type = '" + type  +"'");
	       } // end if
	       holder = stringTokenizer.nextToken();								// bParameter
	       if(!holder.equals(",")){
	           bParameter = holder;
	           stringTokenizer.nextToken();
	       } // end if
	       if(debugDerived) System.out.println("bParameter = '" + bParameter  +"'");

		holder = stringTokenizer.nextToken();								// bUnitResources
	       if(!holder.equals(",")){
	           bunitResources = Integer.valueOf(holder).intValue();
	           stringTokenizer.nextToken();
			   // Units and parameters are stored as resource numbers and resolved immediately, so
			   // an absent unit resource yields "".
			   unitB = getUnit(bunitResources);
	       } // end if
	       if(debugDerived) System.out.println("unitB = '" + unitB  +"'");
	       holder = stringTokenizer.nextToken();								// function
	       if(!holder.equals(",")){
	           function = holder;
	           stringTokenizer.nextToken();
			   if(debugDerived) System.out.println("function = '" + function  +"'");
	       } // end if
	       holder = stringTokenizer.nextToken();								// kPrompt
	       if(!holder.equals(",")){
	           kPrompt = Integer.valueOf(holder).intValue();
	           stringTokenizer.nextToken();
			   // The prompt number is resolved through getUnit, the same lookup used for unit
			   // resources.
			   kPromptString = getUnit(kPrompt);
			   if(debugDerived) System.out.println("kPromptString = '" + kPromptString  +"'");
	       } // end if
	       

	       holder = stringTokenizer.nextToken();								// kDefault
	       if(!holder.equals(",")){
	           kDefault = Double.valueOf(holder).doubleValue();
	           stringTokenizer.nextToken();
			   if(debugDerived) System.out.println("kDefault = " + kDefault);
	       } // end if

	       holder = stringTokenizer.nextToken();								// derivName
	       if(!holder.equals(",")){
	           derivName = Integer.valueOf(holder).intValue();
	           stringTokenizer.nextToken();
			   // derivName is resolved through getParameter, so resource 5000 is redirected there
			   // like any other parameter resource.
			   parameter = getParameter(derivName);
			   if(debugDerived) System.out.println("parameter = " + parameter);

		  
	       } // end if

	       holder = stringTokenizer.nextToken();								// derivUnitResources
	       if(!holder.equals(",")){
	           derivUnitResources = Integer.valueOf(holder).intValue();
	           stringTokenizer.nextToken();
			   unit = getUnit(derivUnitResources);
			   if(debugDerived) System.out.println("unit = " + unit);
	       } // end if

	       holder = stringTokenizer.nextToken();								// derivFactor
	       if(!holder.equals(",")){
	           derivFactor = Double.valueOf(holder).doubleValue();
	           stringTokenizer.nextToken();
			   if(debugDerived) System.out.println("derivFactor = " + derivFactor);
	       } // end if
	       
	       holder = stringTokenizer.nextToken();								// iconNum
	       if(!holder.equals(",")){
	           iconNum = Integer.valueOf(holder).intValue();
	           stringTokenizer.nextToken();
			   if(debugDerived) System.out.println("iconNum = " + iconNum);
			   icon = getIcon(iconNum);
	       } // end if
	       
	       

       	// This uses the same "derivs" to "endderivs" layout as the root record, again limited to
       	// 10 ids; counter stays 0 when there is no list.
       	holder = stringTokenizer.nextToken();								// derivs
    	stringTokenizer.nextToken();
        if(debugDerived) System.out.println("Derivs holder = '" + holder + "'");
        if(holder.equals("derivs")){
			hasFurtherDerived = true;
            holder = stringTokenizer.nextToken();
            stringTokenizer.nextToken();
            if(debugDerived) System.out.println("Derivs holder2 = '" + holder + "'");
            do{

                derivs[counter] = Integer.valueOf(holder).intValue();
                holder = stringTokenizer.nextToken();
            stringTokenizer.nextToken();
				if(debugDerived) System.out.println("Derivs holder3 = '" + holder + "'");
                counter++;
				
            }while(!holder.equals("endderivs"));
		} // end if
		derivsStringHolder2 = new String[counter];
		Sensor[][] derivsSensorHolder2 = new Sensor[counter][];


		   
		   
		   for(int i=0; i< counter ; i++ ){
			   derivsStringHolder2[i] = getDerivations(derivs[i]);
			   if(debugDerived) System.out.println("derivs2 " + i + " = " + derivsStringHolder2[i]);
		    } // end for
		
	       holder = stringTokenizer.nextToken();								// resolution2
	       if(!holder.equals(",")){
	           resolution2 = Double.valueOf(holder).doubleValue();
	           stringTokenizer.nextToken();
			   if(debugDerived) System.out.println("resolution2 = " + resolution2);
	       } // end if
	       
	       holder = stringTokenizer.nextToken();								// outputLog
	       if(!holder.equals(",")){
	           outputLog = Boolean.valueOf(holder).booleanValue();
	           stringTokenizer.nextToken();
			   if(debugDerived) System.out.println("outputLog = " + outputLog);
	       } // end if

	       // meteringRules is the last field, so no separator is consumed after it.
	       holder = stringTokenizer.nextToken();								// meteringRules
	       if(!holder.equals(",")){
	           meteringRules = Integer.valueOf(holder).intValue();
			   if(debugDerived) System.out.println("meteringRules = " + meteringRules);
	       } // end if

		DerivedSensor originalSensor=null;
		// Any Throwable during construction is printed and turned into an empty array. Callers add
		// a length of 0 for it, and its nested derivations are not built.
		try{
			if(furtherDerivedSourceSensor == null) 
				originalSensor = new DerivedSensor(type, bParameter, unitB, function, kPromptString, kDefault, parameter, unit, derivFactor, resolution2, outputLog, icon, rootSensor, meteringRules, loggerADCResolution);
			else	// this sensor is derived from a derived sensor
				originalSensor = new DerivedSensor(type, bParameter, unitB, function, kPromptString, kDefault, parameter, unit, derivFactor, resolution2, outputLog, icon, furtherDerivedSourceSensor, meteringRules, loggerADCResolution);
				} // end try
			catch(Throwable h){h.printStackTrace(); return new Sensor[0];}

			if(debugDerived) {
				if(furtherDerivedSourceSensor == null) 
					System.out.println("DerivedSensor " + parameter + " is derivedFrom " + rootSensor.name);
				else	// this sensor is derived from a derived sensor
					System.out.println("DerivedSensor " + parameter + " is derivedFrom " + furtherDerivedSourceSensor.name);

			} // end if
		
        int accumlatedSensors = 0;
         if(debugDerived) System.out.println("hasFurtherDerived = " + hasFurtherDerived);
 		// Each nested derivation gets this sensor as its source, so the recursion depth follows
 		// how deeply the derivs lists nest in the resource data.
 		if(hasFurtherDerived){
			for(int i=0; i<derivsSensorHolder2.length; i++){
			  	 derivsSensorHolder2[i] = getDerivedSensor(derivsStringHolder2[i], originalSensor, loggerADCResolution);
				 accumlatedSensors += derivsSensorHolder2[i].length;
			 } // end for
          } // end if
		  if(debugDerived) System.out.println("accumlatedSensors+1 = " + (accumlatedSensors+1));
		// For a derivation A listing B and C, where B lists D, this array is {A, B, D, C}.
		Sensor[] returningArray2 = new Sensor[accumlatedSensors+1]; 		// element 0 is this derived sensor, followed by the sensors derived from it
		returningArray2[0] = originalSensor;
		int marker = 0;
		for(int i=0; i<derivsSensorHolder2.length; i++){
           // The copy starts at marker + 1 because slot 0 already holds this sensor.
           System.arraycopy(derivsSensorHolder2[i], 0, returningArray2, marker + 1, derivsSensorHolder2[i].length);
           marker +=derivsSensorHolder2[i].length;
       	} // end for
            
  		if(debugDerived) System.out.println("From getDerived() returningArray2.length " + returningArray2.length);
		for(int i=0; i<returningArray2.length; i++){
			if(debugDerived) System.out.println("returningArray2 " + i);
			 } // end for
		return returningArray2;
    }
	
		/**
		 * Reads an icon from the binary resource range as unsigned bytes; an icon that cannot be
		 * found yields an empty array.
		 */
		private int[] getIcon(int iconID){
			int inputLength = 0;
			// With iconID 5 the lookup number is 1005 + 0x02000000. Its top byte of 2 sends the
			// first pointer read to address 9, and its address-cache index is 0x200.
			int tableLookupAddress = getBinaryResourceLookup(iconID + 1000); // add 1000 to icon ID to get resource lookup number.
			if(tableLookupAddress == -1){
				int[] holder = new int[0]; // if not found return an empty array.
				return holder;
			} // end if
			int[] returnedArray = getData(tableLookupAddress + sensorFileOffset + 1, 2, 1);
			inputLength = returnedArray[0];
			int[] data = new int[inputLength-1];

			// Unlike the text readers, the length field is used directly as a byte count less one,
			// and each byte is read as a value from 0 to 255.
			data = getData(tableLookupAddress + sensorFileOffset + 3, 1, inputLength-1);
			if(debugDerived) System.out.println("Icon data = " );
			// The debug print shows the first 256 values as 16 rows of 16.
			for(int j=0; j<16; j++){

				for(int k=0; k<16; k++){
					if(debugDerived) System.out.print(data[j*16+k]);	
				}
				if(debugDerived) System.out.println("");
			}
			return data;
    }
	
        /**
         * Returns one derivation record as text, using the same length-prefixed read as the other
         * text lookups; getDerivedSensor parses the result.
         */
        private String getDerivations(int derivationID){
		int inputLength = 0;
		int tableLookupAddress = getResourceLookup(derivationID);
		int[] returnedArray = getData(tableLookupAddress + sensorFileOffset + 1, 2, 1);
		inputLength = returnedArray[0];
		String data = new String(getData(tableLookupAddress + sensorFileOffset + 3, 2, inputLength/2), 0, inputLength/2);
	        if(debugDerived) System.out.println("Derivations data = " + data);
		return data;
	}

    /**
     * Returns the raw comma-separated calibration record; getMiscTrans then rewrites its fields.
     */
    private String getCalibration(int calibrationID){
		int inputLength = 0;
		int tableLookupAddress = getResourceLookup(calibrationID);
		int[] returnedArray = getData(tableLookupAddress + sensorFileOffset + 1, 2, 1);
		inputLength = returnedArray[0];
		String data = new String(getData(tableLookupAddress + sensorFileOffset + 3, 2, inputLength/2), 0, inputLength/2);
		return data;
	}

		/**
		 * Maps calibration type numbers 1 to 5 to names and anything else to "Unknown Cal type".
		 * Non-numeric text throws NumberFormatException.
		 */
		private String lookupCalType(String calTypeId) {
				int calType = Integer.parseInt(calTypeId);
				switch(calType) {
				case 1:
						return "Slope";
				case 2:
						return "Offset";
				case 3:
						return "Offset2";
				case 4:
						return "TwoPoint";
				case 5:
						return "Slope2";
				default:
						return "Unknown Cal type";
				}// end switch
		}
		/**
		 * Rewrites a calibration record of at least ten fields into ten output fields. Field 0
		 * becomes a type name and field 1 is copied. Fields 2, 3, 5, 7, 8 and 9 are translated
		 * resource ids. Fields 4 and 6 are used only for type "4" and are otherwise replaced by
		 * "null". For example, "1,2.5,a,b,x,c,y,d,e,f", with the letters standing for numeric ids,
		 * gives Slope,2.5, then the translations of a and b, then null, c's translation, null,
		 * then the translations of d, e and f.
		 */
		private String getMiscTrans(String incomingString) {
				String[] holdingArray = incomingString.split(",");
				String retval= "";
				retval+=lookupCalType(holdingArray[0])+",";
				retval+=holdingArray[1]+",";

				retval+=getMiscTranslation(Integer.parseInt(holdingArray[2]))+",";
				retval+=getMiscTranslation(Integer.parseInt(holdingArray[3]))+",";
				// The type test compares field 0 as text, so "04" would be named TwoPoint by
				// lookupCalType but would not match "4" here.
				if(holdingArray[0].equals("4"))
						retval+=holdingArray[4]+",";
				else
					 retval+="null,";
				retval+=getMiscTranslation(Integer.parseInt(holdingArray[5]))+",";
				if(holdingArray[0].equals("4"))
					 retval+=getMiscTranslation(Integer.parseInt(holdingArray[6]))+",";
				else
					 retval+="null,";
				retval+=getMiscTranslation(Integer.parseInt(holdingArray[7]))+",";
				retval+=getMiscTranslation(Integer.parseInt(holdingArray[8]))+",";
				retval+=getMiscTranslation(Integer.parseInt(holdingArray[9]));
				return retval;
		}

		/**
		 * Returns the text stored at a resource number, read as a 2-byte length followed by two
		 * bytes per character.
		 */
		private String getMiscTranslation(int miscTransID){
				
				int inputLength = 0;
		int tableLookupAddress = getResourceLookup(miscTransID);
		int[] returnedArray = getData(tableLookupAddress + sensorFileOffset + 1, 2, 1);
		inputLength = returnedArray[0];
		String data = new String(getData(tableLookupAddress + sensorFileOffset + 3, 2, inputLength/2), 0, inputLength/2);
                return data;
		
		}
    /**
     * Returns "" when the resource cannot be found, so a missing unit leaves an empty unit string
     * rather than failing.
     */
    private String getUnit(int unitResource){
		int inputLength = 0;
		int tableLookupAddress = getResourceLookup(unitResource);
		if(tableLookupAddress == -1){
			return "";
		}
			
		int[] returnedArray = getData(tableLookupAddress + sensorFileOffset + 1, 2, 1);
		inputLength = returnedArray[0];
		String data = new String(getData(tableLookupAddress + sensorFileOffset + 3, 2, inputLength/2), 0, inputLength/2);
		return data;
	}

    /**
     * Every resource other than 5000 is looked up unchanged.
     */
    private String getParameter(int resource){
    	// parameter resource 5000 is redirected to 5106
    	int parameterResource = resource;
		if(parameterResource == 5000){
			parameterResource = 5106;
		} //end if
		int inputLength = 0;
		int tableLookupAddress = getResourceLookup(parameterResource);
		int[] returnedArray = getData(tableLookupAddress + sensorFileOffset + 1, 2, 1);
		inputLength = returnedArray[0];
		String data = new String(getData(tableLookupAddress + sensorFileOffset + 3, 2, inputLength/2), 0, inputLength/2);
		return data;
	}

	/**
	 * Setting bit 25 puts binary resources in their own top-level table entry, so they never share
	 * an address with text resources of the same base number.
	 */
	private int getBinaryResourceLookup(int baseLookupNumber){
		int lookupNumber = baseLookupNumber + 0x02000000;
		return getResourceLookup(lookupNumber);
	}
	
	/**
	 * Walks four pointer tables, one per byte of lookupNumber from the high byte down. Each step
	 * adds 4 times that byte to the current table address and reads the next 4-byte pointer there.
	 * A zero pointer at any step returns -1, and the final pointer is the record address that
	 * callers offset by sensorFileOffset.
	 */
	private int getResourceLookup(int lookupNumber){
		int topBit = 0;
		int inputLength = 0;
		int tableLookupAddress = 0;
		// Lookup number 0 returns 0 rather than -1.
		if(lookupNumber == 0) return 0;
			// Bits 16 to 27 form the cache index. Lookup number 15000 (0x3A98) has index 0, while
			// binary resources with top byte 2 use index 0x200.
			topBit = (lookupNumber & 0xFFF0000)/0x10000;
			tableLookupAddress = AddressCache[topBit];

		// The first two levels are walked only on a cache miss, and the second-level address found
		// there is then reused for every lookup number with the same index.
		if (tableLookupAddress==0)
		{
			tableLookupAddress = 1;
			// The top table starts at address 1, with one 4-byte entry per top byte: top byte 0
			// reads address 1 and top byte 2 reads address 9.
			tableLookupAddress += (4 * lookupNumber/0x1000000);
			int[] returnedArray = getData(tableLookupAddress, 4, 1);
			tableLookupAddress = returnedArray[0];
			if (tableLookupAddress==0) return -1;

			tableLookupAddress += (4 * (lookupNumber & 0xFF0000)/0x10000);
			returnedArray = getData(tableLookupAddress, 4, 1);
			tableLookupAddress = returnedArray[0];
			if (tableLookupAddress==0) return -1;
			AddressCache[topBit] = tableLookupAddress;
		} // end if

		// For 15000 the third byte is 0x3A, so the entry read is 4 * 58 = 232 bytes into the
		// cached table.
		tableLookupAddress += (4 * (lookupNumber & 0xFF00)/0x100);
		int[] returnedArray = getData(tableLookupAddress, 4, 1);
		tableLookupAddress = returnedArray[0];
		if (tableLookupAddress==0) return -1;

		// For 15000 the low byte is 0x98, so the final entry is 4 * 152 = 608 bytes into this
		// table, and the pointer found there is the record address.
		tableLookupAddress += (4 * (lookupNumber & 0xFF)/0x1);
		returnedArray = getData(tableLookupAddress, 4, 1);
		tableLookupAddress = returnedArray[0];
		if (tableLookupAddress==0) return -1;

		return tableLookupAddress;
	}	



    
	private int getResourceLookupFromLookupNumber(int lookupNumber) throws SensorResourceException{
		return getResourceLookup(lookupNumber);
	}

	/**
	 * Turns a sensor id and range into the resource number of that sensor's record, using 42 slots
	 * per id.
	 */
	private int getLookupNumberFromRangeAndID(int sensorId, int range) throws SensorResourceException{
		int lookupNumber = 0;
		// Either value equal to 255 is rejected with an exception before any lookup.
		if(sensorId == 0xFF || range == 0xFF){
			throw new SensorResourceException("Invalid sensorId / range");
		}else if (sensorId == 0 && range == 0){
			lookupNumber = 0;
		}else if (sensorId < 0x13 && range == 0){
			lookupNumber = sensorId * 42 + 1;

		} else{
			lookupNumber = (sensorId * 42) + range;
		}
		return lookupNumber;
	}
	
}
