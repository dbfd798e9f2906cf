package uk.co.cyderix.utils;

import java.util.ArrayList;

final public class GrowingArrayList<E> extends ArrayList<E>
{
   // Class to implement something like the way that, in C++, vector[]'s 
   // grow out from 0/the _base if set into.

   private static final boolean DEBUGGING = true;
   
   public GrowingArrayList(int initialCapacity)
   {
      super(initialCapacity);
   }

   /**
    * Setting past the end pads the list with nulls. For example, with size 2, set(5, x) adds three
    * nulls and then x at index 5, and returns null.
    */
   public E set(int index, E element)
   {
      int size = size();

      if(index < size)
      {
         return super.set(index, element); // If we aren't making it longer, it's quick.
      }
      else
      {
         int dummiesRequired = (index - size);
         if(dummiesRequired > 0)
         {
            while(dummiesRequired > 0)
            {
               super.add(null);
               dummiesRequired--;
            }
         }
         super.add(element);
         return null; // No previous element at this index.

      }
   }

   /**
    * An index at or past the end returns null instead of throwing. A negative index on a non-empty
    * list still throws.
    */
   public E get(int index)
   {
      if(super.isEmpty())
      {
         return null;
      }
      else
      {
         int size = size();
         if(index < size)
         {
            return super.get(index);
         }
         else
         {
            return null;
         }
      }
   }
}
