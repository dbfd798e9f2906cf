package uk.co.cyderix.recording;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Observable;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import uk.co.cyderix.absensors.FileSensorResourceAbsens;
import uk.co.cyderix.absensors.LinearSensor;
import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.data_management.CombinedDataPoint;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.data_management.ImageObject;
import uk.co.cyderix.data_management.PositionDataType;
import uk.co.cyderix.data_management.ProgressMessage;
import uk.co.cyderix.data_management.RescaleMessage;
import uk.co.cyderix.data_management.SensorDatum;
import uk.co.cyderix.data_management.TimeDataType;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.utils.TimeConstants;

/**
 * This class is used to store data as it is gathered
 */
public class Recording extends Observable implements TimeConstants, Cloneable{

    /**
     * data and cdata are parallel: entry i of each is the same point. This method allocates cdata
     * only when the recording has GPS points.
     */
    protected DataPoint[]   data;
    protected CombinedDataPoint[]   cdata;

    protected TrackDescriptor[] descriptors;
    protected Date startDate;
    protected int timeUnit;
    protected int timeUnitUsedInDisplay;

    protected double        intervalAsMicros;

    protected int           numTracks;
    //Time sensor
    protected Sensor timeSensor =new LinearSensor(10000, 10000, 0.0, 65353.0, 100.0, 1000, "s", "Time", 0.0, 0.0, 0.0, 0, Recording.TIME_ICON, false, 0.0, 1E9, 1, false, false, "", false, 7, 0, 10,false,0,0);

    protected Sensor xAxisSensor = timeSensor;//unless set otherwise

    protected File 			file;             											//contains the File object for the data
    protected boolean 		changedSinceSave = false;
    public boolean			hasAtLeastOneGPSPoint = false;


    protected boolean   	isTimeOnXAxis = true; //Time on xAxis is the default
    protected boolean   	isEventLog = false;
    protected boolean   	timingRecording = false;   //only used if this is a Compuball Timing Record
    protected boolean   	isDynaKarRecording = false;   //only used if this is a DynaKar Record
    protected boolean   	isFromGarmin = false;   //only used if this is a Garmin GPX  Record
    protected boolean   	isUsingPhotos = false;   //only used if this is a photographic Record

    protected double[][]	timingMaxSpeedData;
    
    public ImageObject	 []	iOA;
    protected String[] 		userInformationArray = new String[0];
 	protected double 				objectLengthAsMeters = 0.086; // := 8.6cm in metres := 0.086m
    private boolean isHeartRateRecording = false;
    protected boolean debug=false;


 	
 	
 	
    protected int           xAxisIndex = -1;

    
    
    
    
    
    
    /**  Loads this Recording from an XML document and the zip file it came from
     * @throws IOException */
    public void OpenFromFile(File incomingZipFile,Document doc) throws IOException{  
        int numberOfPhotos=0;
        // Every exception in the body, including the IOException from checkedLength, is caught at
        // the end and only printed. The method therefore returns normally, and the recording may
        // be only partly loaded.
        try {if(debug)System.out.println("Recording  openFromFile()");
        		
             // Resolution starts at 10, is replaced by the Recording attribute, then by each
             // sensor's own attribute. It is not reset between sensors, so a sensor without the
             // attribute inherits the value used by the sensor before it.
             int loggerADCResolution = 10; // default logger resolution
 			int timingRecordingLength = 0;
 			int dropTowerRecordingLength = 0;
 			int timingRecordingEventNumber = 0;
 			int dropTowerRecordingEventNumber = 0;
 			FileSensorResourceAbsens sensorResourceAbsens =JDisc.fileSensorResourceAbsens;

            NodeList recordingList= doc.getElementsByTagName("Recording");
            // Each Recording element overwrites the same fields, so with several elements only the
            // last one's settings remain.
            for( int i=0;i<recordingList.getLength();i++){
            	int userInformationStringArrayLength = 0; 
                Node recordingNode = recordingList.item(i);
                if(recordingNode instanceof Element){
                    Element recordingElement = (Element)recordingNode;
                    // The bounds come from getElementsByTagName on the whole document, so with
                    // several Recording elements the bound is the total over all of them.
                    numTracks=checkedLength(Integer.parseInt(recordingElement.getAttribute("NumSensors")), doc.getElementsByTagName("sensor").getLength());
                    descriptors = new TrackDescriptor[numTracks];
                    timeUnit=  Integer.parseInt(recordingElement.getAttribute("timeUnit"));
                        		timeUnitUsedInDisplay = timeUnit;
                    // indexPointer becomes the number of points, and the data arrays below are
                    // sized by it.
                    indexPointer=checkedLength(Integer.parseInt(recordingElement.getAttribute("indexPointer")), doc.getElementsByTagName("dataPoint").getLength());
            		specNumPoints=indexPointer;
                    intervalAsMicros=Double.parseDouble(recordingElement.getAttribute("intervalAsMicros"));
                    // The startDate attribute holds milliseconds since the epoch.
                    startDate= new Date(Long.parseLong(recordingElement.getAttribute("startDate")));
                    if(recordingElement.hasAttribute("timingRecording"))		                    		
                    	timingRecording = Boolean.parseBoolean(recordingElement.getAttribute("timingRecording"));
                    else timingRecording = false;
                    if (recordingElement.hasAttribute("logADCResolution"))
                        		loggerADCResolution=Integer.parseInt(recordingElement.getAttribute("logADCResolution"));
                    if (recordingElement.hasAttribute("timingOffsetForReleaseGateAsSeconds"))
                            	setTimingOffsetForReleaseGateAsSeconds(Double.parseDouble(recordingElement.getAttribute("timingOffsetForReleaseGateAsSeconds")));
                    if (recordingElement.hasAttribute("objectLengthAsMeters"))
                                    objectLengthAsMeters=Double.parseDouble(recordingElement.getAttribute("objectLengthAsMeters"));
                    // These attributes set static JDisc fields, so they affect every recording,
                    // not only this one.
                    if (recordingElement.hasAttribute("dragCoefficient"))
                                JDisc.dragCoefficient =Double.parseDouble(recordingElement.getAttribute("dragCoefficient"));
                    if (recordingElement.hasAttribute("timingOffsetForReleaseGates"))
                        		JDisc.defaultTimingOffsetForReleaseGateAsSeconds=Double.parseDouble(recordingElement.getAttribute("timingOffsetForReleaseGates"));
                    if (recordingElement.hasAttribute("terminalVelocity"))
                                    JDisc.terminalVelocity =Double.parseDouble(recordingElement.getAttribute("terminalVelocity"));
                    
                    if (recordingElement.hasAttribute("isEventLog"))
                		isEventLog=Boolean.parseBoolean(recordingElement.getAttribute("isEventLog"));
                    if (recordingElement.hasAttribute("hasAtLeastOneGPSPoint"))
                				hasAtLeastOneGPSPoint =Boolean.parseBoolean(recordingElement.getAttribute("hasAtLeastOneGPSPoint"));
                    // Without this attribute, userInformationArray keeps its current size.
                    if (recordingElement.hasAttribute("userInformationStringArrayLength")){
                                    userInformationStringArrayLength =checkedLength(Integer.parseInt(recordingElement.getAttribute("userInformationStringArrayLength")), doc.getElementsByTagName("userInformation").getLength());
                					userInformationArray = new String[userInformationStringArrayLength];}

                    if (recordingElement.hasAttribute("isFromGarmin"))
                        isFromGarmin =Boolean.parseBoolean(recordingElement.getAttribute("isFromGarmin"));
                    if (recordingElement.hasAttribute("isUsingPhotos"))
                        isUsingPhotos =Boolean.parseBoolean(recordingElement.getAttribute("isUsingPhotos"));
                    if (recordingElement.hasAttribute("isDynaKarRecording"))
    					isDynaKarRecording =Boolean.parseBoolean(recordingElement.getAttribute("isDynaKarRecording"));
                    if (recordingElement.hasAttribute("isTimeOnXAxis"))
    					isTimeOnXAxis =Boolean.parseBoolean(recordingElement.getAttribute("isTimeOnXAxis"));
                    if (recordingElement.hasAttribute("xAxisIndex"))
    					xAxisIndex =Integer.parseInt(recordingElement.getAttribute("xAxisIndex"));
                    if(recordingElement.hasAttribute("isHeartRateRecording"))
                    	isHeartRateRecording = Boolean.parseBoolean(recordingElement.getAttribute("isHeartRateRecording"));
                    if(debug){System.out.println("numTracks: "+numTracks+
                                    " timeUnit: "+timeUnit+
                                    " indexPointer:"+indexPointer+
                                    " intervalAsMicros: "+intervalAsMicros+
                                    " loggerADCResolution: "+loggerADCResolution+
                                    " isEventLog: " +isEventLog+
                    			   " hasAtLeastOneGPSPoint: "+hasAtLeastOneGPSPoint+
                    			   " userInformationStringArrayLength: "+userInformationStringArrayLength+
                    			   " objectLengthAsMeters "+objectLengthAsMeters+" dragCoefficient = "+JDisc.dragCoefficient+" timingOffsetForReleaseGates = "+JDisc.defaultTimingOffsetForReleaseGateAsSeconds+" isFromGarmin = "+isFromGarmin
                                +" isUsingPhotos = "+isUsingPhotos+" isDynaKarRecording = "+isDynaKarRecording
                                +" isTimeOnXAxis = "+isTimeOnXAxis+" xAxisIndex = "+xAxisIndex+" isHeartRateRecording = "+isHeartRateRecording+ " \n" );
                    ;}
                    
                    NodeList userInfoNodeList= doc.getElementsByTagName("userInformation");
                    for( int j=0;j<userInfoNodeList.getLength();j++){ 
                		Node userInfoNode = userInfoNodeList.item(j);
                		if(userInfoNode  instanceof Element){
                    	    Element userInfoElement = (Element) userInfoNode ;
                    	    userInformationArray[j] = new String(userInfoElement.getAttribute("string"));
                    	    // Tabs are stored as a backslash followed by t; this turns each such
                    	    // pair back into a real tab character.
                    	    userInformationArray[j]= userInformationArray[j].replace("\\t", "\t");

                    		}
                    	}
                    NodeList sensorNodeList= doc.getElementsByTagName("sensor");
                    for( int j=0;j<sensorNodeList.getLength();j++){
                        Node sensorNode = sensorNodeList.item(j);
                           // IdAndRange holds two comma-separated integers, sensor id then range,
                           // which are passed to the resource lookup below.
                           int ia [] = new int [2];
                       boolean isInverted=false;
                       int triggerByte=-1;
                       int trackFunctionId = 0;
                       
                       boolean isCalibrated = false;
                       double calSlope =0;
                       double calOffset = 0;
                       int sensorArrayIndex = 0;
                       String name = "default";
                       boolean dataIsFromFunction = false;
                        if( sensorNode instanceof Element){
                	        Element sensorElement = (Element)sensorNode;
                    		String s = sensorElement.getAttribute("IdAndRange");
                    		StringTokenizer stz = new StringTokenizer (s,",");
                    		int counter = 0;
                    		while(stz.hasMoreTokens()){	
                        	    ia[counter] =Integer.parseInt(stz.nextToken());
                        	    counter++;
            	    		}
                            if (sensorElement.hasAttribute("name"))
                            	name = sensorElement.getAttribute("name");
                            if (sensorElement.hasAttribute("dataIsFromFunction"))
     						dataIsFromFunction =Boolean.parseBoolean(sensorElement.getAttribute("dataIsFromFunction"));
                            if (sensorElement.hasAttribute("isInverted"))
                            	isInverted =Boolean.parseBoolean(sensorElement.getAttribute("isInverted"));
                            if (sensorElement.hasAttribute("triggerByte"))
                            	triggerByte =Integer.parseInt(sensorElement.getAttribute("triggerByte"));
                            if (sensorElement.hasAttribute("isCalibrated"))
                            	isCalibrated =Boolean.parseBoolean(sensorElement.getAttribute("isCalibrated"));
                            if (sensorElement.hasAttribute("calOffset"))
                            	calOffset =Double.parseDouble(sensorElement.getAttribute("calOffset"));
                            if (sensorElement.hasAttribute("calSlope"))
                            	calSlope =Double.parseDouble(sensorElement.getAttribute("calSlope"));
                            if (sensorElement.hasAttribute("sensorArrayIndex"))
                            	sensorArrayIndex =Integer.parseInt(sensorElement.getAttribute("sensorArrayIndex"));
                			//optional ADC resolution
                			if (sensorElement.hasAttribute("loggerADCResolution"))
                                			loggerADCResolution=Integer.parseInt(sensorElement.getAttribute("loggerADCResolution"));
                			if (sensorElement.hasAttribute("functionID"))
                				trackFunctionId=Integer.parseInt(sensorElement.getAttribute("functionID"));
                        }//end of sensor block
	                    try{
                            
                     // j+1 gives the lookup a track number counting from 1. A failure while making
                     // the sensor is only printed; descriptors[j] then stays null and the loop
                     // goes on.
                     Sensor [] sensorArray= sensorResourceAbsens.getSensorFromResourceFile(ia[0],ia[1],j+1,loggerADCResolution);
                        System.out.println("Sensors 2 ia[0] "+ia[0]+" ia[1] "+ ia[1]+" , j+1,"+j+1);
            			System.out.println("\nIn Recording Open from file  setting sensor    "+sensorArray[0].name+" sensorArray[0].ID "+sensorArray[0].getSensorId()+"sensorArray[0].Range "+sensorArray[0].getSensorRange());
                    	System.out.println("In Recording Open from file track "+j+ " isInverted :"+isInverted+" isCalibrated :"+isCalibrated+" calOffset :"+calOffset+" calSlope :"+calSlope+" sensorArrayIndex "+sensorArrayIndex);
                    	descriptors[j]= new TrackDescriptor(sensorArray,j,loggerADCResolution,isInverted,isCalibrated,name,sensorArrayIndex);
	                    descriptors[j].setCalAndOffset(calSlope, calOffset);
                    	descriptors[j].triggerByte=triggerByte;
                    	descriptors[j].dataIsFromFunction=dataIsFromFunction;
                    	descriptors[j].functionID=trackFunctionId;
                    	// Relies on isTimeOnXAxis and xAxisIndex having been read from the
                    	// Recording attributes above, before this loop starts.
                    	if(!isTimeOnXAxis && j==xAxisIndex){
                        	  xAxisSensor = descriptors[j].sensor ;
                        	  descriptors[j].isXAxisTrack = true;
                        	}
	                    } catch (Exception e){if(debug)System.out.println("Failed to make sensor on Recording open() 310");e.printStackTrace();}
                 }// end of SensorNodeList loop
                 data=new DataPoint[indexPointer];
                 // cdata is made only for GPS recordings, and every use of it below is guarded by
                 // the same flag.
                 if(hasAtLeastOneGPSPoint)cdata = new CombinedDataPoint[indexPointer];
                 NodeList childNodeList=recordingNode.getChildNodes(); //all the sub tags here
		                for(int k=0;k<childNodeList.getLength();k++){
		                	Node childNode=childNodeList.item(k);
		                    // Only direct children of this Recording element are read, unlike the
		                    // document-wide counts used for the bounds.
		                    if(childNode instanceof Element && childNode.getNodeName().equals("dataPoint_array")){
		                    	 Element dataPoint_arrayElement = ( Element) childNode ;
		                         NodeList dataPointNodeList=childNode.getChildNodes();
		                         int dataPointCounter = 0;//counts the number of this data dataPoint
		                         
		                         for(int m=0;m<dataPointNodeList.getLength();m++){
		                        	 Node dataPointNode=dataPointNodeList.item(m);
		                        	 if(dataPointNode instanceof Element && dataPointNode.getNodeName().equals("dataPoint")){
		                        		 DataPoint dp = new DataPoint();
		                        		 SensorDatum [] sda = new SensorDatum[numTracks];
		                        		 int sensorCounter = 0;
		                        		 Element dataPointElement = (Element) dataPointNode ;
		                        		 String dataPointState =  dataPointElement.getAttribute("dataPointNumber");
		                        		 String dateAsLong = ""; //stores the ms of time and date stamp
		                        		 // A point numbered "null" reads no child values, so its
		                        		 // sda stays all null.
		                        		 if( !dataPointState.equals("null")){
		                        			NodeList dataPointChildNodeList=dataPointNode.getChildNodes();
		                        			 for(int n=0;n<dataPointChildNodeList.getLength();n++){
		                        				 Node dataPointChildNode=dataPointChildNodeList.item(n);
		                        				 if(dataPointChildNode instanceof Element && dataPointChildNode.getNodeName().equals("dataPoint_adcdata_array")){
		                        					 Element dataPointADCElement =(Element) dataPointChildNode ;
		                        					 double [] da = new double [6];
		                        					 StringTokenizer stz = new StringTokenizer (dataPointADCElement.getAttribute("adcValues"),",");
		                        	    			 int counter = 0;
		                        					  while(stz.hasMoreTokens()){	
		                        						  double x = Double.parseDouble(stz.nextToken());
		                        						  da[counter] = x;
		                        						  counter++;
		                                    		    }
		                        					  // Each dataPoint_adcdata_array fills the next track
		                        					  // in turn, so these arrays must appear in the same
		                        					  // order as the sensor elements. At most six
		                        					  // comma-separated values fit in da.
		                        					  sda[sensorCounter]=descriptors[sensorCounter].sensor.getSensorDatum(da);
		                        					  sensorCounter++;
		                        				 } else if((isHeartRateRecording||  isEventLog ||  isTimeOnXAxis==false  ||   hasAtLeastOneGPSPoint==true) &&  dataPointChildNode instanceof Element && dataPointChildNode.getNodeName().equals("dataPoint_DateAsLong")){
		                        					 Element dataPointDateAsLongElement =(Element) dataPointChildNode ;
		                        				     dateAsLong = dataPointDateAsLongElement.getAttribute("value");
		                        				     if(debug)System.out.println(" dateAsLong = "+dateAsLong);
		                        				  dp.setPointTimeFromLong( Long.parseLong(dateAsLong));
		                        				    
		                        				  } else if (hasAtLeastOneGPSPoint && dataPointChildNode instanceof Element && dataPointChildNode.getNodeName().equals("dataPoint_latlon") ){
		                        					  	Element dataPointChildElement =(Element) dataPointChildNode ;
		                        					  
		                        					  double [] latLonIsvoid =  new double [3];
		                        					  StringTokenizer stz = new StringTokenizer (dataPointChildElement.getAttribute("values"),",");
		                        	    				int counter = 0;
		                        					  while(stz.hasMoreTokens()){	
		                        						  double x = Double.parseDouble(stz.nextToken());
		                        						  latLonIsvoid[counter] = x;
		                        						  counter++;
		                                    		    }
		                        					   CombinedDataPoint cdp = new CombinedDataPoint();
		                        					
		                        					   // The combined point holds the same sda array as dp,
		                        					   // so adc values read after the latlon element still
		                        					   // show up in it.
		                        					   cdp.setSensorDatumArray(sda);
		                        					   cdp.setIsSDAVoid(false);
		                        					   cdp.pdt = new PositionDataType(latLonIsvoid);
		                        					   // Same rule as for dp: the fixed-interval time comes
		                        					   // from the point number, otherwise the stored
		                        					   // milliseconds are used.
		                        					   if(isTimeOnXAxis && !isFromGarmin)  {
		                        						   cdp.setPointTime( startDate,  intervalAsMicros, Integer.parseInt(dataPointState));
		                        						   
		                        					   } else {
		                        						   cdp.setPointTimeFromLong( Long.parseLong(dateAsLong));
		                        					   }
		                        					   // cdata and data share one index: dataPointCounter
		                        					   // is advanced only after the data point itself is
		                        					   // stored below.
		                        					   cdata[dataPointCounter]=  cdp;
		                        				  } else 	if(isEventLog && dataPointChildNode  instanceof Element && dataPointChildNode.getNodeName().equals("dataPoint_XAxisLabel") ){
		                        					  	Element dataPointXAxisLabelElement =(Element) dataPointChildNode ;
		                        					  	String datumXAxisLabel =  dataPointXAxisLabelElement.getAttribute("value");
		                        					  	dp.setDatumXAxisLabel(datumXAxisLabel);
		                									// The combined point for this index is created by
		                									// the dataPoint_latlon branch, so in a GPS recording
		                									// that element must come before the label.
		                									if(hasAtLeastOneGPSPoint) 	cdata[dataPointCounter].setDatumXAxisLabel(datumXAxisLabel);    
		                        				  }
		                        		 }
		                        		 }
		                        		 dp.setSensorDatumArray(sda);
		                        		 // In these modes the time is the start date plus the
		                        		 // point number times the interval. In the other modes it
		                        		 // came from dataPoint_DateAsLong.
		                        		 if(!isEventLog && isTimeOnXAxis &&!isFromGarmin){
		                        		 dp.setPointTime( startDate,  intervalAsMicros, Integer.parseInt(dataPointState));}
		                        		 
		                        		 data[dataPointCounter++] = dp;	
		       	                         //report progress back to progress panel
		       	                         setProgress((int)(m*1./dataPointNodeList.getLength()*100.));
		       	                         notifyObservers(new ProgressMessage());
		                        	 }
		                         }
		                    }  else if(childNode instanceof Element && childNode.getNodeName().equals("dropTowerEvent_array")){
		                    	setIsDropTowerRecording( true);
		                    	 Element dropTowerEvent_arrayElement = ( Element) childNode ;
		                    	 if( dropTowerEvent_arrayElement.hasAttribute("dropTowerRecordingLength")) dropTowerRecordingLength=Integer.parseInt(dropTowerEvent_arrayElement.getAttribute("dropTowerRecordingLength"));
		                    	 if( dropTowerEvent_arrayElement.hasAttribute("dropTowerRecordingEventNumber")) dropTowerRecordingEventNumber=Integer.parseInt(dropTowerEvent_arrayElement.getAttribute("dropTowerRecordingEventNumber"));
		                         // Drop tower and timing results share timingMaxSpeedData, so
		                         // whichever array comes later replaces the earlier one.
		                         timingMaxSpeedData = new double [ checkedLength(dropTowerRecordingLength, doc.getElementsByTagName("dropTowerEvent_results").getLength())][];
		                         NodeList dropTowerEvent_resultsNodeList=childNode.getChildNodes();
		                         int counter2 = 0;
		                         for(int n=0;n<dropTowerEvent_resultsNodeList.getLength();n++){
		                        	 Node dropTowerEvent_resultsNode=dropTowerEvent_resultsNodeList.item(n);
		                        	 if(dropTowerEvent_resultsNode instanceof Element && dropTowerEvent_resultsNode.getNodeName().equals("dropTowerEvent_results")){
		                        		 Element dropTowerEvent_resultsElement = (Element) dropTowerEvent_resultsNode;
		                        		 String values = dropTowerEvent_resultsElement.getAttribute("values");
		                        		 // A value string of n characters cannot hold more than
		                        		 // n+1 numbers. For "1.5,2" (5 characters), a declared
		                        		 // count of up to 6 is accepted.
		                        		 double [] da = new double [checkedLength(dropTowerRecordingEventNumber, values.length() + 1)];
		                        		 StringTokenizer stz = new StringTokenizer (values,",");
		                    			 int counter = 0;
		                    			 while(stz.hasMoreTokens()){
		                    				 double x = Double.parseDouble(stz.nextToken());
		                    				 da[counter] = x;
		                    				 counter++;
		                    			 }
		                    			
		                    			 // Rows are filled in document order of the results
		                    			 // elements.
		                    			 timingMaxSpeedData[counter2++] = da;
		                    			
		                        	 }
		                         }
		                    
		                    }
		                    else if(childNode instanceof Element && childNode.getNodeName().equals("timingEvent_array")){
		                    	setIsTimingRecording( true);
		                    	 Element timingEvent_arrayElement = ( Element) childNode ;
		                    	 if( timingEvent_arrayElement.hasAttribute("timingRecordingLength")) timingRecordingLength=Integer.parseInt(timingEvent_arrayElement.getAttribute("timingRecordingLength"));
		                    	 if( timingEvent_arrayElement.hasAttribute("timingRecordingEventNumber")) timingRecordingEventNumber=Integer.parseInt(timingEvent_arrayElement.getAttribute("timingRecordingEventNumber"));
		                         timingMaxSpeedData = new double [ checkedLength(timingRecordingLength, doc.getElementsByTagName("timingEvent_results").getLength())][];
		                         NodeList timingEvent_resultsNodeList=childNode.getChildNodes();
		                         int counter2 = 0;
		                         for(int n=0;n<timingEvent_resultsNodeList.getLength();n++){
		                        	 Node timingEvent_resultsNode=timingEvent_resultsNodeList.item(n);
		                        	 if(timingEvent_resultsNode instanceof Element && timingEvent_resultsNode.getNodeName().equals("timingEvent_results")){
		                        		 Element timingEvent_resultsElement = (Element) timingEvent_resultsNode;
		                        		 String values = timingEvent_resultsElement.getAttribute("values");
		                        		 double [] da = new double [checkedLength(timingRecordingEventNumber, values.length() + 1)];
		                        		 StringTokenizer stz = new StringTokenizer (values,",");
		                    			 int counter = 0;
		                    			 while(stz.hasMoreTokens()){
		                    				 double x = Double.parseDouble(stz.nextToken());
		                    				 da[counter] = x;
		                    				 counter++;
		                    			 }
		                    			
		                    			 timingMaxSpeedData[counter2++] = da;
		                    			
		                        	 }
		                         }
		                    
		                    }

		                }// end of childNodeList for loop
            }
            }// end of recordingList loop
		    
            //begin loading images

            if (isUsingPhotos){
				NodeList imageObject_NodeList= doc.getElementsByTagName("imageObjectArray");
				for( int i=0;i<imageObject_NodeList.getLength();i++){
					Node imageObjectNode = imageObject_NodeList.item(i);
					if(imageObjectNode  instanceof Element){
						Element imageObjectElement = (Element) imageObjectNode;
						// When there are several imageObjectArray elements, the count from the
						// last one is used.
						numberOfPhotos = Integer.parseInt(imageObjectElement.getAttribute("numberOfPhotos"));
					}
				}
				iOA = new ImageObject[checkedLength(numberOfPhotos, doc.getElementsByTagName("imageDetails").getLength())];
				NodeList imageDetailsNodeList = doc.getElementsByTagName("imageDetails");
				for(int i=0;i<imageDetailsNodeList.getLength();i++) {
					Node imageNode = imageDetailsNodeList.item(i);
					if(imageNode instanceof Element) {
						// Images are indexed by their position among the imageDetails elements,
						// the same order used for matching below.
						iOA [i] = new ImageObject();
						iOA [i].isReloaded = true;
						Element imageElement = (Element) imageNode;
						iOA [i].imageTimeAndDate = new TimeDataType(Long.parseLong(imageElement.getAttribute("imageTimeAndDate")));
						iOA [i].KMZthumbnailPath = imageElement.getAttribute("KMZthumbnailPath");
					}
				}

				//Now extract files
			
				ZipInputStream zin;
				// If reading the archive fails, the error is dropped. Images not yet reached keep
				// no file, and loading goes on.
				try {
					zin = new ZipInputStream(new FileInputStream(incomingZipFile));
					ZipEntry ze = null;
					String s = "";
					String homePath = new File(System.getProperty("user.home")).getCanonicalPath();
					while ((ze = zin.getNextEntry()) != null) {
						String zeName = ze.getName();
						File f = new  File(System.getProperty("user.home")+"\\"+zeName);
						// entries whose names lead outside the home directory are skipped
						if ( zeName.toLowerCase().endsWith(".jpg") && f.getCanonicalPath().startsWith(homePath)){
							System.out.println("Unzipping "+zeName);
							// Extracted images are temporary and are removed when the JVM exits.
							f.deleteOnExit();					
							FileOutputStream fout = new FileOutputStream(f);
							// read() returns -1 at the end of the current entry, not of the whole
							// archive, so this copies exactly one image.
							for (int c = zin.read(); c != -1; c = zin.read()) {
								fout.write(c);
							}
							fout.close();
							// The extracted file is linked to the first image whose
							// KMZthumbnailPath equals the entry name exactly. Entries that match
							// no image are still written to disk.
							for(int i = 0;i<iOA.length;i++){
								System.out.println("Matched iOA[i].KMZthumbnailPath = "+ iOA [i].KMZthumbnailPath);
								if(iOA [i].KMZthumbnailPath.equals(zeName)){
									System.out.println("Matched No "+i+" "+zeName+" with "+f.getPath());
									iOA [i].fileForKMZ = f;
									break;
								}

							}
							
						}

						zin.closeEntry();
					}

					zin.close();
					
				} catch (IOException exception) {

				}
			}
                 //end of loading images
			file = incomingZipFile;	
			setTimeUnitResolutionAsSecondsDecimalPoints(intervalAsMicros);
			// Timing recordings skip time-track fixing, per-track post-processing, min/max,
			// function tracks and the rescale notice below.
			if (timingRecording){
				if(debug)System.out.println("Recording  openFromFile() before processCoefficientVariables");
				processCoefficientVariables();
				processTimingEvents();
                	//report progress back to the progress bar
  	            setProgress(100); 
  	            
			}else {
				// In these modes point times came from dataPoint_DateAsLong rather than from the
				// interval, so the irregular path is used.
				if(isEventLog ||  isTimeOnXAxis ==false  ||  isFromGarmin || isHeartRateRecording){
					if(debug) System.out.println("Leaving Recording  openFromFile() calling setStartDate and IrregularFix");
	            	setStartDateFromDataArray();
					fixTimeTrackIrregular();
				} else {
					if(debug) System.out.println("Leaving Recording  openFromFile() calling RegularFix");
					fixTimeTrack(indexPointer);
				}
				for(int i = 0 ;i<numTracks;i++){
					if (debug) System.out.println("descriptors["+i+"] = "+ descriptors[i].toString());
		    		// Runs only after the time track has been rebuilt above.
		    		if(descriptors[i].sensor.getIsTimeBased() ){
		    			if (debug) System.out.println("descriptors["+i+"] = "+ descriptors[i].toString()+" needs timeBasedDerivedReworking");
		    			postRecordingProcessing (i);
		    		} else if (debug) System.out.println("descriptors["+i+"] = "+ descriptors[i].toString()+" does NOT need timeBasedDerivedReworking");
				}
			
			changedSinceSave=false;
			// Observable delivers notifyObservers only while its changed flag is set. This marks
			// the recording as changed so the notice below can be delivered.
			setChanged();
			setMinMax();
                    
                    // check if this recording itself contains instructions to make new tracks by applying a function 
                    
                    NodeList functionVariableNodeList= doc.getElementsByTagName("functionVariable");
                    // Walks the functionVariable elements in document order across all function
                    // tracks. Each track takes as many elements as its function has variables, so
                    // the elements must appear in track order. With two function tracks of 3 and 2
                    // variables, the first takes elements 0 to 2 and the second takes 3 and 4.
                    int counter = 0;
                    
                    for(int j = 0;j<descriptors.length;j++){                    
                    	// A functionID of 0 means the track has no function attached.
                    	if (descriptors[j].functionID !=0 && descriptors[j].dataIsFromFunction){
                    		descriptors[j].setFunctionbyID(descriptors[j].functionID ,  descriptors[j].unit, xAxisSensor.getUnit(), descriptors[j].sensor.getGradientUnit(timeSensor),  j );
                    		setIsModellingRecording(true);
                    		// the preceding track is the source of this function track
                    		descriptors[j-1].trackIsFunctionSource = true;
                    		descriptors[j-1].dataIsFromFunction = false;
                    		descriptors[j].trackIsFunctionSource = false;
                    		descriptors[j].dataIsFromFunction = true;                    	 
                    		// The function track's x range ends at the time of the last point, in
                    		// seconds.
                    		if(isTimeOnXAxis) descriptors[j].setXAxisMax(getLast().getTimeAsSeconds());
                    		for( int p = 0; p < descriptors[j].function.getFunctionVariableArray().length; p++){
                    			Node functionVariableNode=functionVariableNodeList.item(counter++);
                    			// item() returns null past the end of the list, so a function
                    			// variable without a matching element keeps its defaults.
                    			if(functionVariableNode  instanceof Element){
                    				Element functionVariableElement = 	( Element) functionVariableNode ;
                    				double max = Double.parseDouble(functionVariableElement.getAttribute("functionMaximum"));
                    				double min = Double.parseDouble(functionVariableElement.getAttribute("functionMinimum"));
                    				descriptors[j].function.getFunctionVariableArray()[p].resetRangeFromMeter(min,max);
                    				descriptors[j].function.getFunctionVariableArray()[p].setFVValue(Double.parseDouble(functionVariableElement.getAttribute("functionValue")));
                    				descriptors[j].function.getFunctionVariableArray()[p].setIsLogarithmic(Boolean.parseBoolean(functionVariableElement.getAttribute("IsLogarithmic")));
                    			}

                    		}
                    	}
                    }
                    
                // Reduced data sets are made only for plain time-based recordings, not for event
                // or GPS ones.
                if(isTimeOnXAxis && !isEventRecording() && !getHasAtLeastOneGPSPoint() )
                	produceReducedTrackDataSets();
                notifyObservers(new RescaleMessage("OpenFromFile"));
                
                
                    //report progress back to the progress bar
                    setProgress(100); 
		}//end of loading recording (i.e. !timingRecording)
    
                if(debug)System.out.println("Recording made from File descriptors numTracks = " + numTracks
            			+ ", int timeUnit = " + timeUnit
            			+ ", long microsec interval = " + intervalAsMicros);	
         } catch( Exception e){ e.printStackTrace();}

    }//end of OpenFromFile
    protected int 			 	indexPointer;  								 //where next data is to be recorded
    protected int 		 		specNumPoints;

    /** Checks a length read from a file against the number of entries actually present in it */
    private static int checkedLength(int declared, int available) throws IOException {
        if (declared < 0 || declared > available)
            throw new IOException("Length " + declared + " does not fit the " + available + " entries in the file");
        return declared;
    }

    
}
