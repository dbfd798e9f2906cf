/*
 * Geocodes a UK postcode once, inside the constructor, by fetching the geocoding JSON and binding
 * it to GeocodedPostcode. The status starts as FAILED and is replaced by the response status or by
 * an exception message. Callers should check getStatus before asking for coordinates.
 */
package uk.co.cyderix.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;

public class GeocodingLookup
{
   private String postcode;
   private String status = "FAILED";
   private GeocodedPostcode gp;

   public GeocodingLookup(String postcode)
   {
      try
      {
         this.postcode = postcode;
         StringBuffer jsonString = new StringBuffer();
         String data = null;
         String latLong = null;
         // Google Geocode API URL
         String link = "http://maps.googleapis.com/maps/api/geocode/json?address="
               + URLEncoder.encode(postcode, "UTF-8") + ",+UK&sensor=false";
         ObjectMapper mapper = new ObjectMapper();
         // Ignore response fields that GeocodedPostcode does not map
         mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

         gp = mapper.readValue(new URL(link), GeocodedPostcode.class);
         status = gp.getStatus();
      }
      catch (IOException q)
      {
         System.out.println("Exception with this note came through: " + q.getMessage());
         // Jackson parse errors are IOExceptions too, so they also land here. gp then stays null,
         // and getLatitude and getLongitude throw NullPointerException.
         status = q.getMessage();
      }
   }

   public double getLatitude()
   {
      return gp.getLatitude();
   }

   public double getLongitude()
   {
      return gp.getLongitude();
   }
   
   public String getStatus() { return status; }
}
