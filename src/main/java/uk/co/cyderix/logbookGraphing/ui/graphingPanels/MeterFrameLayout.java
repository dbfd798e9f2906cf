package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JComponent;

/**
 * Each child is a row container with three components, split 3/5, 1/5, 1/5 across; rows share the
 * height equally.
 */
public class MeterFrameLayout implements LayoutManager{

	//recalculate sizes?
    protected boolean sizeUnknown=true;
    //minimum size
    protected Dimension min;
    protected Dimension pref;
    protected int compCount;


    @Override
    public void addLayoutComponent(String name, Component comp) { }

    @Override
    public void layoutContainer(Container parent) {


        Insets insets = parent.getInsets();   //get the insets
        //if the number of components has changed since the last layout, recalculate things
        if (sizeUnknown || parent.getComponentCount() != compCount) {
            // Sizes are recomputed only on the first layout or when the child count changes.
            setSizes(parent);
            compCount = parent.getComponentCount();
            sizeUnknown = false;
        }                               
       
        //If the size of the parent is less than minimum needed
       if ( (parent.getWidth() < min.width)||(parent.getHeight() < min.height) ) {
          // A parent smaller than the minimum is resized up to it.
          parent.setSize(min);
       }
           
       //Calculate the size of the parents panel     
       Dimension size = parent.getSize();
       //Scale each component by the ratio - which has the size been scaled by?
       float factor = Math.min(size.height/min.height, size.width / min.width);
       // Both divisions are on ints, so factor is a whole number: 450 high over a 200 minimum
       // gives 2. Needs at least one row with a component.
       Font f= ((Container)parent.getComponent(0)).getComponent(0).getFont().deriveFont(factor);
       
       for (int i=0; i<compCount;i++) {
      	  Container c = (Container)parent.getComponent(i);
      	  Insets cInsets = c.getInsets();
 
      	  //The panel gets all of the height over the number of components
      	  c.setBounds(insets.left, insets.top + i*(size.height/compCount), size.width, size.height/compCount);
      	  
      	  //The first gets 3/5 of the interior not including insets, the other two 1/5 each
      	  c.getComponent(0).setBounds(cInsets.left, cInsets.top, (c.getWidth() - cInsets.left - cInsets.right)/5*3, c.getHeight() - cInsets.top - cInsets.bottom);
      	  c.getComponent(1).setBounds(cInsets.left + c.getWidth()/5*3, cInsets.top, (c.getWidth() - cInsets.left - cInsets.right)/5, c.getHeight() - cInsets.top - cInsets.bottom);
      	  c.getComponent(2).setBounds(cInsets.left + c.getWidth()/5*4, cInsets.top, (c.getWidth() - cInsets.left - cInsets.right)/5, c.getHeight() - cInsets.top - cInsets.bottom);
      	  
      	  //Scale the fonts
      	  c.getComponent(0).setFont(f);
      	  c.getComponent(1).setFont(f);
      	  c.getComponent(2).setFont(f);
      }
   }
   
	@Override
	public Dimension minimumLayoutSize(Container parent) {
        Insets i = parent.getInsets();
        // min is only set by setSizes, so this relies on a layout having run first.
        return new Dimension(min.width + i.left+i.right, min.height + i.top + i.bottom);
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
        Insets i = parent.getInsets();
        return new Dimension(pref.width + i.left+i.right, pref.height + i.top + i.bottom);
	}

	@Override
	public void removeLayoutComponent(Component comp) { }

	/**
	 * Determine what the minimum and preferred sizes should be
	 */
    protected void setSizes(Container parent){
       //get the insets and row height from the first component
       Insets insets = ((JComponent)parent.getComponent(0)).getInsets();
       // Row height comes from the first row's first component only.
       int height = ((Container)parent.getComponent(0)).getComponent(0).getMinimumSize().height;
       int fifthWorth = 0;
       for (int i=0; i<parent.getComponentCount(); i++) {
    	  Container c = (Container)parent.getComponent(i);
    	  
    	  //determine the widest fifth needed by any of the components
    	  fifthWorth=Math.max(fifthWorth, c.getComponent(0).getMinimumSize().width/3);
    	  // The first component spans three fifths, so its width is divided by 3: widths 90, 40,
    	  // 20 give a fifth of 40 and a width of 200.
    	  fifthWorth=Math.max(fifthWorth, c.getComponent(1).getMinimumSize().width);
    	  fifthWorth=Math.max(fifthWorth, c.getComponent(2).getMinimumSize().width);
       }
       
       int width = fifthWorth*5;

       //The minimum = insets + five fifths wide, and (insets + row height) * number of components high
       min = new Dimension(insets.left + insets.right + width, (insets.top +insets.bottom+height)*parent.getComponentCount());
       // pref and min are the same Dimension object.
       pref = min;
    }
}
