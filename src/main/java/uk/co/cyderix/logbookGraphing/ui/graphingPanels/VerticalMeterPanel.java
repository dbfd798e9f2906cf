/*
 * Shows one channel as a row of four parts: an icon button, a name label, a value label and a unit
 * label. They are placed by a layout that splits the width into 50 equal units. The value label
 * stays hidden until setText gives it text; updateValue only stores the number in the value field
 * and leaves the label alone. Failures while building or laying out are caught and printed instead
 * of being thrown.
 */
package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class VerticalMeterPanel extends JPanel
{
	protected String name;
	protected String unit;
	protected String value;
	protected ImageIcon icon;

	protected JLabel valueLabel;
	protected JLabel nameLabel;
	protected JLabel secondNameLabel;

	protected JButton iconButton;

	protected int channel;
	
	protected String clickAdvice = "Click Icons to Maximise and Minimise"; 

	public VerticalMeterPanel(String name, String unit, ImageIcon icon) {
		// Uses channel 5 when none is given; the channel appears only in the icon's tooltip.
		this(name, unit, icon, 5);
	}

	public VerticalMeterPanel(String name, String unit, ImageIcon icon, int chan) {
		super(true);
		try{
		value = "0000000";
		channel = chan;
		setToolTipText(clickAdvice);
		
		iconButton = new JButton(icon);	
		iconButton.setToolTipText("Channel " + channel + " : " + name + ", click to Minimise ");
		
		
		nameLabel = new JLabel(name, SwingConstants.LEFT);
		nameLabel.setToolTipText(clickAdvice);
		// Kept local: after construction it is reached only through the component list, as child
		// 3.
		JLabel unitLabel = new JLabel(" " + unit, SwingConstants.LEFT);
		unitLabel.setToolTipText(clickAdvice);
		valueLabel = new JLabel(value, SwingConstants.RIGHT);
		valueLabel.setToolTipText(clickAdvice);
		
		iconButton.setVisible(true);

		nameLabel.setVisible(true);
		nameLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, new Color(0x999999)));
		
		unitLabel.setVisible(true);
		unitLabel.setForeground(new Color(0xffffff));
		// A label paints its background only when opaque, so this is needed for the grey fill to
		// show.
		unitLabel.setOpaque(true);
		unitLabel.setBackground(new Color(0x999999));
		unitLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, new Color(0xffffff)));
		
		// Hidden until setText supplies a reading.
		valueLabel.setVisible(false);
		valueLabel.setFont(valueLabel.getFont().deriveFont(Font.BOLD));
		valueLabel.setForeground(new Color(0xffffff));
		valueLabel.setOpaque(true);
		valueLabel.setBackground(new Color(0x999999));
		valueLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, new Color(0xffffff)));
		
		// VMPanelLayout finds children by index, so this add order (icon, name, value, unit)
		// decides where each one goes.
		setLayout(new VMPanelLayout());
		add(iconButton);
		add(nameLabel);
		add(valueLabel);
		add(unitLabel);

		}
		catch(Exception e)
		{
		  System.out.println("Threw4");
		  e.printStackTrace();
		}
	}

	public void updateValue(double d) {
		value = Double.toString(d);
	}

	public void setText(String s) {
		try{
       		valueLabel.setText(s);
       		valueLabel.setVisible(true);
		}
		catch(Exception e)
		{
		  System.out.println("Threw5");
		  e.printStackTrace();
		}
	}
	
	public void setFontSize(float g){
		for(int i = 0;i < getComponentCount();i++){
			Component c = getComponent(i);
			Font f = c.getFont(); 
			String fontName = f.getName(); 
			int style = f.getStyle(); 
			// The size is truncated to whole points, so 13.7 gives 13; family and style are kept.
			Font fx = new Font(fontName, style, (int) g); 
			c.setFont(fx);
		}
	}

	class VMPanelLayout implements LayoutManager
	{
	
		/**
		 * Nothing is tracked on add or remove, because children are read by index at layout time.
		 */
		public void addLayoutComponent(String name, Component comp) { }
	
		public void layoutContainer(Container parent) {
		  try{
			Insets insets = parent.getInsets();
			int width = parent.getBounds().width - insets.left - insets.right;
			int height = parent.getBounds().height - insets.top - insets.bottom;
	
			// The width is cut into 50 units of dlu pixels, and the remainder (0 to 49) widens the
			// name label. For example, width 537 gives dlu 10 and a remainder of 37. The icon then
			// spans 10..60, the name 60..257, the value 257..477 and the unit 477..537, with the
			// first unit left blank.
			int dlu = width/50;
	
			int widthLeftovers = width - (50 * dlu);
			
			int dividedUps = 0;
			if(widthLeftovers > 12)
			{
				dividedUps = widthLeftovers/12;
			}
	
			// This needs all four children; with fewer, getComponent throws and the catch below
			// prints it. Each child spans the full inner height from the top inset, and x
			// positions are not shifted by the left inset.
			parent.getComponent(0).setBounds(1* dlu					, insets.top, 5  * dlu					, height);
			parent.getComponent(1).setBounds(6* dlu					, insets.top, 16 * dlu + widthLeftovers	, height);
			parent.getComponent(2).setBounds(22* dlu + widthLeftovers, insets.top, 22  * dlu				, height);
			parent.getComponent(3).setBounds(44 * dlu + widthLeftovers, insets.top, 6 * dlu					, height);
		  }
		  catch(Exception e)
		  {
			System.out.println("Threw6");
			e.printStackTrace();
		  }	
		}
	
		public Dimension minimumLayoutSize(Container parent)
		{
			// Fixed sizes, independent of the children's fonts or text.
			return new Dimension(100, 25);
		}
		
		public Dimension preferredLayoutSize(Container parent)
		{
			return new Dimension(300, 75);
		}
	
		public void removeLayoutComponent(Component comp) { }
	}
}
