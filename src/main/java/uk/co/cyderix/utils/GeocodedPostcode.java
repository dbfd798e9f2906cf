/*
 * Holds a parsed geocoding response as nested mutable beans. The top level keeps a status string
 * and a list of Result. Each Result carries address components, a formatted address, a Geometry
 * and type tags. Geometry holds a location Point plus bounds and viewport boxes, each made of two
 * corner Points. Jackson fills every level through the setters, and getLatitude and getLongitude
 * read straight through the first result's geometry location.
 */
package uk.co.cyderix.utils;

import java.util.ArrayList;

public class GeocodedPostcode
{
   // Bean that Jackson fills from a geocoding JSON response
   // ("results" with address components and geometry, plus "status").

   private String _status;
   private ArrayList<Result> _results;
   
   /**
    * A lat/lng pair; Bounds uses two of these as the northeast and southwest corners of a box.
    */
   public static class Point
   {
      private double lat;
      private double lng;
      public double getLat() { return lat; }
      public double getLng() { return lng; }
      
      public void setLat(double d) { lat = d; }
      public void setLng(double d) { lng = d; }
   }
   
   public static class Bounds
   {
      private Point northeast;
      private Point southwest;
      
      public Point getNortheast() { return northeast; }
      public Point getSouthwest() { return southwest; }
      
      public void setNortheast(Point n) { northeast = n; }
      public void setSouthwest(Point s) { southwest = s; }

   }
   
   public static class AddressComponent
   {
      private String _long_name;
      private String _short_name;
      private ArrayList<String> _types;
      
      public String getLongName() { return _long_name; }
      public String getShortName() { return _short_name; }
      public ArrayList<String> getTypes() { return _types; }
      
      public void setLongName(String s) { _long_name = s; }
      public void setShortName(String s) { _short_name = s; }
      /**
       * The private underscore-named setters match the JSON names long_name and short_name, which
       * differ from the camel-case public setters; each one only forwards to its public
       * counterpart.
       */
      private void setLong_name(String s) { setLongName(s); }
      private void setShort_name(String s) { setShortName(s); }
      public void setTypes(ArrayList<String> as) { _types = as; }
   }
   
   public static class Geometry
   {
      private Bounds _bounds;
      private Bounds _viewport;
      private Point _location;
      
      
      public enum LocationType
      {
         APPROXIMATE,
         ROOFTOP,
         RANGE_INTERPOLATED,
         GEOMETRIC_CENTER;
      }
   
      public Bounds getBounds() { return _bounds; }
      public Bounds getViewport() { return _viewport; }
      public Point getLocation() { return _location; }
      
      public void setBounds(Bounds b) { _bounds = b; }
      public void setViewport(Bounds b) { _viewport = b; }
      public void setLocation(Point p) { _location = p; }
      
   }
   
   public static class Result
   {
      private ArrayList<AddressComponent> _address_components;
      private String _formatted_address;
      private Geometry _geometry;
      private ArrayList<String> _types;

      public ArrayList<AddressComponent> getAddressComponent() { return _address_components; }
      public String getFormattedAddress() { return _formatted_address; }
      public Geometry getGeometry() { return _geometry; }
      public ArrayList<String> getTypes() {return _types; }
      
      public void setAddressComponent(ArrayList<AddressComponent> aca) { _address_components = aca; }
      public void setFormattedAddress(String s) { _formatted_address = s; }
      /**
       * Same forwarding as in AddressComponent, here for the JSON names address_components and
       * formatted_address.
       */
      private void setAddress_components(ArrayList<AddressComponent> aca) { setAddressComponent(aca); }
      private void setFormatted_address(String s) { setFormattedAddress(s); }
      public void setGeometry(Geometry g) { _geometry = g; }
      public void setTypes(ArrayList<String> t) { _types = t; }
   }
   
   public String getStatus() { return _status; }
   public ArrayList<Result> getResults() { return _results; }
   
   public double getLatitude()
   {
      // Only the first result is used. An empty results list throws IndexOutOfBoundsException. A
      // null list, or a first result with no geometry or location, throws NullPointerException.
      return _results.get(0).getGeometry().getLocation().getLat();
   }

   public double getLongitude()
   {
      // Same first-result path as getLatitude, reading lng instead.
      return _results.get(0).getGeometry().getLocation().getLng();
   }
   
   public void setStatus(String s) { _status = s; }
   public void setResults(ArrayList<Result> ra) { _results = ra; }
}
