/*
 * Represents one byte as two uppercase hex digit chars and converts between the two forms.
 * getHexValue splits a byte into high and low nibbles and indexes them into hexChars. getByte and
 * getInt search hexChars to turn the stored digits back into a number. fillHexChars builds a
 * 256-entry table of every pair from 00 to FF, and isInRange checks a char against both letter
 * cases.
 */
package uk.co.cyderix.utils;

public class HexValue
{
   protected char hiHexValue;
   protected char loHexValue;
   protected char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'} ;
   protected char[] hexCharsforTesting = {'0', '1', '2', '3', '4', '5', '6', '7', 
                                '8', '9', 'A', 'a', 'B', 'b', 
                                'C', 'c', 'D', 'd', 'E', 'e', 'F', 'f'} ;
   protected char[] lowerCharsforTesting = {'0', '1', '2', '3', '4', '5', '6', '7', 
      '8', '9', 'A', 'a', 'B', 'b', 
      'C', 'c', 'D', 'd', 'E', 'e', 'F', 'f'} ;
   Character z;
   public HexValue[] theHex;

   public HexValue()
   {
   }
   
   public HexValue(char a, char b)
   {
      hiHexValue = a;
      loHexValue = b;
   }
   
   public void setHiHexValue(char c)
   {
      // Lowercase letters are stored uppercase because getByte and getInt search only the
      // uppercase hexChars table.
      if (this.z.isLowerCase(c) )
      {
         char d = this.z.toUpperCase(c);
         hiHexValue = d;
      }
      else
      {
         hiHexValue = c;
      }
   }
   
   public void setLoHexValue(char c)
   {
      if (this.z.isLowerCase(c) )
      {
         char d = this.z.toUpperCase(c);
         loHexValue = d;
      }
      else
      {
         loHexValue = c;
      }
   
   }
   
   public String toString()
   {
      char [] ch = {hiHexValue, loHexValue};
      String s = new String(ch);
      return s;
   }

   
   public HexValue[] fillHexChars()
   {
      HexValue []theHex = new HexValue[256];
      //
      // 0x00 - 0xFF supplies 256 hex values
      //
      for(int i = 0; i < 256; i++)
      {
         // Index i splits into i/16 and i%16; for example, i = 171 gives 10 and 11, so the entry
         // is "AB".
         theHex[i] = new HexValue(hexChars[i/16], hexChars[i%16]);
      }
      return theHex;
   }


   public HexValue getHexValue(byte b)
   {
      // You have to do this cos byte is signed, 1 bit is for "sign", so gt 127 = sign 1 = negative
      int i = b & 0xFF;
      // For example, byte -1 masks to 255, giving hexChars[15] twice, so "FF"; byte 10 gives
      // hexChars[0] and hexChars[10], so "0A".
      HexValue hv = new HexValue(hexChars[i/16], hexChars[i%16]);
      return hv;
   }
   
   public byte getByte()
   {
      byte result = 0x00;
      int low = 0x00, high = 0x00;
      // Scans all 16 digits for both halves. A char not in the table, such as a lowercase one
      // passed to the two-char constructor, leaves that half at 0.
      for (int i=0; i<hexChars.length; i++)
      {
         if (hiHexValue == hexChars[i])
         {
            high=i*16;
         }
         if (loHexValue == hexChars[i])
         {
            low=i;
         }
      }
      // high plus low runs from 0 to 255, so the cast wraps values above 127 to negatives: "FF"
      // gives 240 + 15 = 255, which becomes byte -1.
      result = (byte) (high + low);
      return result;
   }
   
   public int getInt()
   {
      int result = 0x00;
      int low = 0x00, high = 0x00;
      for (int i=0; i<hexChars.length; i++)
      {
         if (hiHexValue == hexChars[i])
         {
            high=i*16;
         }
         if (loHexValue == hexChars[i])
         {
            low=i;
         }
      }
      // Unlike getByte, the sum stays unsigned, so "FF" gives 255.
      result = high + low;
      return result;
   }
   
   public boolean isInRange(char x)
   {
      // Does this char match any of the valid hex chars? includes lower case
   
      boolean isInRange = false;
      // Accepts digits and both cases of A to F, so 'a' and 'A' are each in range.
      for (int i=0; i<hexCharsforTesting.length; i++)
      {
         if (x == hexCharsforTesting[i])
         {
            isInRange = true;
         }
      }
      return isInRange;
   }

}
