/*
 * Splits one sensor log row, laid out as comma-separated name:value pairs, into a list of value
 * strings by position rather than by parsing it as JSON. unpackInetJsonRowData tokenizes on commas
 * and drops the first token. It then reads a fixed sequence: creation time, device id, log start,
 * saved sequence, five sensor type ids, five ranges and five sensor data arrays. The 19 strings
 * come back in that order.
 */
package uk.co.cyderix.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class JsonHandler
{
   // WARN: this only handles one fixed row layout

   public static List<String> unpackInetJsonRowData(String dataRow)
   {
      // Data row passed in as:
      // "{","created":"2015-03-03T14:04:23","deviceId":"Android_00000000000000",
      // "logStarted":1425391451698,"savedSequence":24,"sensorTypeId_1":22000,
      // sensorTypeId_2":22001,"sensorTypeId_3":22002,"sensorTypeId_4":22007,
      // sensorTypeId_5":22015,"sensorTypeId_6":0,"sensorRange_1":1,"sensorRange_2":1,
      // sensorRange_3":1,"sensorRange_4":2,"sensorRange_5":3,"sensorRange_6":0,
      // sensorData_1":[0.0960009,"1425391450388",1374],"sensorData_2":[0.0960009,
      // "1425391450388",3124],"sensorData_3":[0.0960009,"1425391450388",3884],
      // sensorData_4":[0.0960009,"1425391450388",45793],"sensorData_5":[0.0960009,
      // "1425391450388",19]}


      List<String> retVal = new ArrayList<String>();
      // The tokenizer splits only on commas and skips empty tokens, so a comma inside a value
      // splits that value; the sensor data arrays below are rebuilt from three tokens each.
      // Running out of tokens throws NoSuchElementException.
      StringTokenizer stringTokenizer = new StringTokenizer(dataRow, ",", false);
      System.out.println("\nFound this row " + dataRow);
   
      String holder = stringTokenizer.nextToken();
      // holder is column header, throw it away.
      holder.substring(holder.indexOf(':'));

      // Get the relevant data
      // Fields are read in a fixed order.

      holder = stringTokenizer.nextToken();
      // substring from indexOf(':') keeps the colon, so the token "created":"2015-03-03T14:04:23"
      // yields :"2015-03-03T14:04:23", quotes included. Only the first colon counts, so the colons
      // inside the time survive. A token with no colon throws StringIndexOutOfBoundsException.
      String created = holder.substring(holder.indexOf(':'));
      retVal.add(created);

      holder = stringTokenizer.nextToken();
      String deviceID = holder.substring(holder.indexOf(':'));
      retVal.add(deviceID);

      holder = stringTokenizer.nextToken();
      String logStarted = holder.substring(holder.indexOf(':'));
      retVal.add(logStarted);

      holder = stringTokenizer.nextToken();
      String sequenceNo = holder.substring(holder.indexOf(':'));
      retVal.add(sequenceNo);
   

      // The next five tokens are taken as sensor type ids, and the five after those as ranges,
      // purely by position.
      holder = stringTokenizer.nextToken();
      String sensor1id = holder.substring(holder.indexOf(':'));
      retVal.add(sensor1id);

      holder = stringTokenizer.nextToken();
      String sensor2id = holder.substring(holder.indexOf(':'));
      retVal.add(sensor2id);

      holder = stringTokenizer.nextToken();
      String sensor3id = holder.substring(holder.indexOf(':'));
      retVal.add(sensor3id);

      holder = stringTokenizer.nextToken();
      String sensor4id = holder.substring(holder.indexOf(':'));
      retVal.add(sensor4id);

      holder = stringTokenizer.nextToken();
      String sensor5id = holder.substring(holder.indexOf(':'));
      retVal.add(sensor5id);

      holder = stringTokenizer.nextToken();
      String sensor1range = holder.substring(holder.indexOf(':'));
      retVal.add(sensor1range);

      holder = stringTokenizer.nextToken();
      String sensor2range = holder.substring(holder.indexOf(':'));
      retVal.add(sensor2range);

      holder = stringTokenizer.nextToken();
      String sensor3range = holder.substring(holder.indexOf(':'));
      retVal.add(sensor3range);

      holder = stringTokenizer.nextToken();
      String sensor4range = holder.substring(holder.indexOf(':'));
      retVal.add(sensor4range);

      holder = stringTokenizer.nextToken();
      String sensor5range = holder.substring(holder.indexOf(':'));
      retVal.add(sensor5range);


      // Each data array holds three comma-separated items, so three tokens are read and the commas
      // put back. For sensor 1, the tokens "sensorData_1":[0.0960009, "1425391450388" and 1374]
      // rejoin as :[0.0960009,"1425391450388",1374]. The joined text then loses its first three
      // and last two characters.
      holder = stringTokenizer.nextToken();
      String sensor1values = holder.substring(holder.indexOf(':')) + ",";
      holder = stringTokenizer.nextToken();
      sensor1values = sensor1values + holder + ",";
      holder = stringTokenizer.nextToken();
      sensor1values = sensor1values + holder;
      // Disgusting for now
      sensor1values = sensor1values.substring(3, sensor1values.length() - 2);
      retVal.add(sensor1values);

      holder = stringTokenizer.nextToken();
      String sensor2values = holder.substring(holder.indexOf(':')) + ",";
      holder = stringTokenizer.nextToken();
      sensor2values = sensor2values + holder + ",";
      holder = stringTokenizer.nextToken();
      sensor2values = sensor2values + holder;
      // Disgusting for now
      holder = stringTokenizer.nextToken();
      sensor2values = sensor2values.substring(3, sensor2values.length() - 2);
      retVal.add(sensor2values);
   
      // There is no nextToken call here: holder already has sensor 3's first token, read just
      // before sensor 2 was trimmed.
      String sensor3values = holder.substring(holder.indexOf(':')) + ",";
      holder = stringTokenizer.nextToken();
      sensor3values = sensor3values + holder + ",";
      holder = stringTokenizer.nextToken();
      sensor3values = sensor3values + holder;
      // Disgusting for now
      sensor3values = sensor3values.substring(3, sensor3values.length() - 2);
      retVal.add(sensor3values);
   
      // Sensors 4 and 5 are built like sensor 1, but trim three trailing characters instead of
      // two.
      holder = stringTokenizer.nextToken();
      String sensor4values = holder.substring(holder.indexOf(':')) + ",";
      holder = stringTokenizer.nextToken();
      sensor4values = sensor4values + holder + ",";
      holder = stringTokenizer.nextToken();
      sensor4values = sensor4values + holder;
      // Disgusting for now
      sensor4values = sensor4values.substring(3, sensor4values.length() - 3);
      retVal.add(sensor4values);

      holder = stringTokenizer.nextToken();
      String sensor5values = holder.substring(holder.indexOf(':')) + ",";
      holder = stringTokenizer.nextToken();
      sensor5values = sensor5values + holder + ",";
      holder = stringTokenizer.nextToken();
      sensor5values = sensor5values + holder;
      // Disgusting for now
      sensor5values = sensor5values.substring(3, sensor5values.length() - 3);
      retVal.add(sensor5values);
   
      // Each of the 19 entries still starts with the colon taken from its token, apart from the
      // trimmed data arrays.
      return retVal;
   }
}
