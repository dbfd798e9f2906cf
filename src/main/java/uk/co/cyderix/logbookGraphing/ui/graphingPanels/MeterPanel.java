package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import uk.co.cyderix.absensors.DerivedSensor;
import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.utils.DecimalField;

/**
 * MeterPanel - makes the panel on which the current sensor reading is displayed
 * 
 *
 */
public class MeterPanel extends JPanel
{
	private MyDocumentListener myDocumentListener;

	// These next variables hold the different bits of information that are
	// shown on the meter_.
	protected String name;
	protected String unit;
	protected String value;

	protected ImageIcon icon;

	protected JLabel valueLabel;
	protected JLabel nameLabel;
	protected JPanel iconLabelPanel;
	protected JLabel iconHolderLabel;

	protected JPanel iconRepeaterPanel;

	protected JButton nLPInvertButton;
	protected JButton nLPSetCalButton;
	protected JButton nLPStopStartButton;
	protected JButton nLPPauseButton;
	protected JLabel nLPUserInputPrompt;
	protected DecimalField nLPUserInput;
	protected JLabel unitLabel;
	protected JButton iconButton;
	protected int channel; // channel number

	protected String clickAdvice;

	protected Sensor s;

	private String userInput = "";

	String textFieldText = "";
	private static final int COLUMN_NUMBER = 0;
	private NumberFormat lengthFormat;
	protected double newKVal;
	protected JPanel kPromptPanel;

	/**
	 * Sentinel so the first reading in the strip mode always counts as changed and builds the
	 * strip.
	 */
	int lastNumber = Integer.MIN_VALUE;

	JDiscFrame parent;

	protected boolean pause = false;

	/**
	 * 
	 * @param name
	 * @param unit
	 * @param icon
	 */
	public MeterPanel(JDiscFrame parent, String name, String unit, ImageIcon icon) {
		super(true);
		this.parent = parent;
		this.name = name;
		clickAdvice = JDiscFrame.JDFStringArray[264];
	}

	/**
	 * MeterPanel - makes the panel on which the current sensor reading is displayed
	 * @param parent
	 * @param name
	 * @param unit
	 * @param incomingIcon
	 * @param sensor
	 */
	public MeterPanel(JDiscFrame parent, String name, String unit, ImageIcon incomingIcon, Sensor sensor) {

		this(parent, name, unit, incomingIcon);
		try {
			this.value = "";

			this.channel = sensor.getChannel();
			setToolTipText(clickAdvice);
			setFocusable(false);
			this.s = sensor;
			unitLabel = new JLabel("<html>" + unit + "</html>", SwingConstants.LEFT);
			unitLabel.setFocusable(false);
			unitLabel.setToolTipText(clickAdvice);
			valueLabel = new JLabel(value, SwingConstants.RIGHT);
			valueLabel.setToolTipText(clickAdvice);
			valueLabel.setFocusable(false);
			// Add the components onto the panel.
			// GUI states 1001 and 1007 are the two infants modes.
			if (JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS) {
				icon = sensor.getPrimaryImageIcon();
				iconButton = new JButton(icon);
				nameLabel = new JLabel(name, SwingConstants.CENTER);
				// Channels cycle through five track colours: channel 1 and channel 6 both map to
				// index 0. Channel 0 gives -1, because Java's % keeps the sign.
				nameLabel.setForeground(JDisc.gtm.getDefaultTheme().getTrackColor((sensor.getChannel() - 1) % 5));
				nameLabel.setBackground(new Color(0xD4D2D2));
				nameLabel.setOpaque(true);
				nameLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, new Color(255, 255, 255)));
				valueLabel.setForeground(JDisc.gtm.getDefaultTheme().getTrackColor((sensor.getChannel() - 1) % 5));
				unitLabel.setForeground(JDisc.gtm.getDefaultTheme().getTrackColor((sensor.getChannel() - 1) % 5));
			} else {
				icon = incomingIcon;
				iconButton = new JButton(icon);
				nameLabel = new JLabel(name, SwingConstants.LEFT);
				unitLabel.setForeground(new Color(0xFFFFFF));
				valueLabel.setForeground(new Color(0x999999));

			}
			iconButton.setFocusable(false);

			if (JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS) {
				iconButton.setToolTipText("<html>" + JDiscFrame.JDFStringArray[272] + channel + " : " + name + "<br>" + clickAdvice + "</html>");
			} else {
				iconButton.setToolTipText("<html>" + JDiscFrame.JDFStringArray[272] + channel + " : " + name + "<br>" + clickAdvice + " (" + sensor.originalSensorId + ","
				                + sensor.originalSensorRange + ")</html>");
			}
			nameLabel.setToolTipText(clickAdvice);
			nameLabel.setFocusable(false);

			iconButton.setVisible(true);
			nameLabel.setVisible(true);
			// This replaces the grey-background border set for the infants modes above. The later
			// call wins in every mode.
			nameLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, new Color(0x999999)));
			if (JDisc.GUIState != JDisc.INFANTS) {
				unitLabel.setVisible(true);
				unitLabel.setOpaque(true);
				unitLabel.setBackground(new Color(0x999999));
				unitLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, new Color(255, 255, 255)));
			} else {
				iconRepeaterPanel = new JPanel();
				iconRepeaterPanel.setLayout(new BoxLayout(iconRepeaterPanel, BoxLayout.X_AXIS));
				iconRepeaterPanel.setBackground(new Color(0x999999));
				iconRepeaterPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, new Color(255, 255, 255)));
				iconRepeaterPanel.setVisible(true);
			}

			valueLabel.setVisible(true);

			valueLabel.setFont(valueLabel.getFont().deriveFont(Font.BOLD));
			valueLabel.setOpaque(true);
			valueLabel.setBackground(new Color(0x999999));
			valueLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, new Color(255, 255, 255)));

			iconLabelPanel = new JPanel();
			GridBagLayout gridBag = new GridBagLayout();
			iconLabelPanel.setLayout(gridBag);

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.BOTH;
			constraints.weightx = 1;
			constraints.weighty = 1; /* every column gets all the extra height */
			constraints.gridy = 1;
			constraints.gridx = 0;
			constraints.gridheight = 3; // 3 grid cells high
			gridBag.setConstraints(iconButton, constraints);
			iconLabelPanel.add(iconButton);
			int extraButtonsCounter = 1; // increment every time we add a button to move it further down!

			/***************************************
			 * Check to see if it's a sensor that can be manipulated in some way: invert, calibrate, set initial guess etc and if it is, then we add the appropriate buttons
			 * and behaviours. Also, if we're in a non-standard GUIstate then we decided to disable these buttons.
			 **************************************/
			if (JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS) {
				// we don't need any of the special features or controls in this GUI state.
			} else {
				if (sensor instanceof DerivedSensor) {
					String kPrompt = ((DerivedSensor) sensor).kPromptString;
					if (!kPrompt.equals("")) {
						lengthFormat = (DecimalFormat) NumberFormat.getNumberInstance();
						lengthFormat.setMaximumFractionDigits(2);
						myDocumentListener = new MyDocumentListener();
						double kDefault = ((DerivedSensor) sensor).kDefault;
						textFieldText = kDefault + "";
						// Whole-number defaults drop the decimal part. For example, 3.0 shows as
						// "3" and allows no fraction digits, while 2.5 stays "2.5" with up to two.
						// Values outside the int range fail this test and keep the decimal form.
						if ((int) kDefault == kDefault) {
							textFieldText = (int) kDefault + "";
							lengthFormat.setMaximumFractionDigits(0);
						}
						nLPUserInput = new DecimalField(textFieldText, COLUMN_NUMBER, lengthFormat);
						nLPUserInput.setToolTipText(kPrompt);
						nLPUserInput.getDocument().addDocumentListener(myDocumentListener);
						nLPUserInput.getDocument().putProperty("name", "userInput");
						nLPUserInput.setPreferredSize(new Dimension(40, 20));
						nLPUserInput.setEditable(true);

						// The icon button fills rows 1 to 3, so the first extra control goes in
						// row 4 and each later one takes the next row.
						constraints.gridy = 3 + extraButtonsCounter++;
						constraints.gridheight = 1; // 1 grid cell high
						gridBag.setConstraints(nLPUserInput, constraints);
						iconLabelPanel.add(nLPUserInput);

						int semiColon = kPrompt.indexOf(":");
						// Takes the text starting three characters after the first ":". A colon at
						// index 4 starts the unit text at index 7. With no colon, indexOf gives -1
						// and the first two characters are dropped. A prompt too short for the
						// offset throws, and the outer catch leaves the panel half built.
						String kPromptUnits = kPrompt.substring(semiColon + 3);
						nLPUserInputPrompt = new JLabel(kPromptUnits);

						JPanel kPromptPanel = new JPanel();

						// A Swing component has only one parent, so adding the field here takes it
						// out of iconLabelPanel. Likewise, adding nLPUserInputPrompt to
						// iconLabelPanel below takes it out of kPromptPanel.
						kPromptPanel.add(nLPUserInput);
						kPromptPanel.add(nLPUserInputPrompt);
						constraints.gridy = 3 + extraButtonsCounter++;
						constraints.gridheight = 1; // 1 grid cell high
						gridBag.setConstraints(kPromptPanel, constraints);
						iconLabelPanel.add(kPromptPanel);

						constraints.gridy = 3 + extraButtonsCounter++;
						constraints.gridheight = 1; // 1 grid cell high
						gridBag.setConstraints(nLPUserInputPrompt, constraints);
						iconLabelPanel.add(nLPUserInputPrompt);

					}
					// a 'stop' button for derived sensor type 5 (flt stime)

					else if (((DerivedSensor) sensor).getType() == 5) {
						nLPStopStartButton = new JButton(JDiscFrame.JDFStringArray[422]);
						nLPStopStartButton.setToolTipText("<html>" + JDiscFrame.JDFStringArray[652] + "</html>");
						nLPStopStartButton.setMinimumSize(new Dimension(60, 20));
						constraints.gridy = 3 + extraButtonsCounter++;
						constraints.gridheight = 1; // 1 grid cell high
						gridBag.setConstraints(nLPStopStartButton, constraints);
						iconLabelPanel.add(nLPStopStartButton);

						nLPStopStartButton.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								// The button's own text records whether it is stopped, so its
								// label strings must stay distinct.
								if (nLPStopStartButton.getText().equals(JDiscFrame.JDFStringArray[658])) { // we're restarting
									setPause(nLPPauseButton.getText().equals(JDiscFrame.JDFStringArray[655]));
									sensor.clearLastDerivedValueRecords();

									nLPStopStartButton.setText(JDiscFrame.JDFStringArray[422]);
									nLPStopStartButton.setToolTipText("<html>" + JDiscFrame.JDFStringArray[652] + "</html>");

								} else {
									nLPStopStartButton.setText(JDiscFrame.JDFStringArray[658]);
									nLPStopStartButton.setToolTipText("<html>" + JDiscFrame.JDFStringArray[657] + "</html>");
									setPause(true);
								}
							}
						});

						nLPPauseButton = new JButton(JDiscFrame.JDFStringArray[653]);
						nLPPauseButton.setToolTipText("<html>" + JDiscFrame.JDFStringArray[654] + "</html>");
						nLPPauseButton.setMinimumSize(new Dimension(60, 20));
						constraints.gridy = 3 + extraButtonsCounter++;
						constraints.gridheight = 1; // 1 grid cell high
						gridBag.setConstraints(nLPPauseButton, constraints);
						iconLabelPanel.add(nLPPauseButton);

						nLPPauseButton.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								if (nLPPauseButton.getText().equals(JDiscFrame.JDFStringArray[653])) { // we're pausing

									nLPPauseButton.setText(JDiscFrame.JDFStringArray[655]);
									nLPPauseButton.setToolTipText("<html>" + JDiscFrame.JDFStringArray[656] + "</html>");
									// This is the same flag setPause writes, so Stop and Pause
									// both freeze the displayed value in setText.
									pause = true;
								} else {
									nLPPauseButton.setText(JDiscFrame.JDFStringArray[653]);
									nLPPauseButton.setToolTipText("<html>" + JDiscFrame.JDFStringArray[654] + "</html>");
									pause = false;
								}
							}
						});
					}
				} else {
					if (sensor.getIsInvertible()) {
						nLPInvertButton = new JButton(JDiscFrame.JDFStringArray[278]);
						nLPInvertButton.setMinimumSize(new Dimension(120, 20));
						constraints.gridy = 3 + extraButtonsCounter++;
						constraints.gridheight = 1;
						gridBag.setConstraints(nLPInvertButton, constraints);
						iconLabelPanel.add(nLPInvertButton);
					}
					if (sensor.getIsCalibratable()) {
						nLPSetCalButton = new JButton(sensor.getCalButtonText());
						nLPSetCalButton.setToolTipText(sensor.getCalButtonTooltip());
						nLPSetCalButton.setMinimumSize(new Dimension(120, 20));
						constraints.gridy = 3 + extraButtonsCounter++;
						constraints.gridheight = 1;
						gridBag.setConstraints(nLPSetCalButton, constraints);
						iconLabelPanel.add(nLPSetCalButton);
					}
				}
			}

			if (JDisc.GUIState != JDisc.INFANTS) {
				// MPanelLayout places children by index, so they must be added in this order:
				// icon, name, value, unit.
				this.setLayout(new MPanelLayout());

				this.add(iconLabelPanel);
				this.add(nameLabel);
				this.add(valueLabel);
				this.add(unitLabel);

			} else {

				this.setLayout(new MInfantsPanelLayout());

				this.add(iconLabelPanel);
				this.add(nameLabel);
				this.add(valueLabel);
				// The BorderLayout constraint is handed to MInfantsPanelLayout.addLayoutComponent,
				// which ignores it. Only the index (3) matters.
				this.add(iconRepeaterPanel, BorderLayout.CENTER);
			}

		} catch (Exception e) {
			System.out.println("Threw4");
			e.printStackTrace();
		}

	}

	public void setPause(boolean paused) {
		pause = paused;
	}

	/**
	 * <code>setMeterPanelEnabled</code> sets whether the meter panel (i.e. the onscreen readout of the data) should be active or not for this sensor.
	 * 
	 * @param enabled - whether the meter panel should be active or not.
	 */
	public void setMeterPanelEnabled(boolean enabled) {
		// Valid only after the five-argument constructor completes; the four-argument one leaves
		// iconButton null. The stop and pause buttons are not affected here.
		iconButton.setEnabled(enabled);
		if (nLPSetCalButton != null) {
			nLPSetCalButton.setEnabled(enabled);
		}
		if (nLPInvertButton != null) {
			nLPInvertButton.setEnabled(enabled);
		}
		if (nLPUserInput != null) {
			nLPUserInput.setEnabled(enabled);
		}
	}

	public void resetIcon(ImageIcon newIcon) {
		this.icon = newIcon;
		iconButton.setIcon(icon);
		revalidate();
	}

	// Update the meter reading with new data.
	public void updateValue(double newValue) {
		// Only stores the number; nothing is displayed until setText is called.
		value = Double.toString(newValue);
	}

	/**
	 * <code>setMeterPanelToolTipText</code> sets a new tooltip on the components of this meter.
	 */
	public void setMeterPanelToolTipText(String clickAdvice) {

		this.unitLabel.setToolTipText(clickAdvice);
		this.valueLabel.setToolTipText(clickAdvice);
		this.nameLabel.setToolTipText(clickAdvice);
		// Always appends the original sensor id and range, unlike the infants-mode tooltip built
		// in the constructor. Requires s to be set.
		this.iconButton.setToolTipText("<html>" + JDiscFrame.JDFStringArray[272] + channel + " : " + this.name + "<br>" + clickAdvice + " (" + s.originalSensorId + ","
		                + s.originalSensorRange + ")</html>");

	}

	// Puts the meter reading given in the pram 'text' onto the meter panel.
	public void setText(String text) {
		try {

			// Outside the two infants modes this stays 0, so nothing below should rely on it
			// there.
			int number = 0;

			if (JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS) {
				// Anything else non-numeric makes parseDouble throw; the catch then leaves the
				// label as it was. The int cast truncates toward zero: 3.9 becomes 3 and -0.5
				// becomes 0.
				text = text.replace("<", ""); // they don't need to know about < etc signs.
				double numberToRound = Double.parseDouble(text);
				number = (int) numberToRound;
			}
			if (JDisc.GUIState == JDisc.INFANTS) {

				// The strip is rebuilt only when the whole-number part changes, not on every
				// reading.
				if (lastNumber != number) {
					valueLabel.setText(number + "");
					lastNumber = number;
					iconRepeaterPanel.removeAll();
					iconRepeaterPanel.repaint();
					iconRepeaterPanel.add(Box.createRigidArea(new Dimension(10, 0)));
					if (number > 0) {

						// Each icon is sized for about ten per strip. A strip 260 wide gives icons
						// 16 wide and full height. A strip narrower than 110 gives zero or
						// negative widths.
						Dimension d = new Dimension(iconRepeaterPanel.getSize().width / 10 - 10, iconRepeaterPanel.getSize().height / 1);

						for (int i = 0; i < number; i++) {

							JLabel label = new JLabel(s.getScaledtPrimaryImageIcon(d));
							label.setBackground(new Color(0x999999));
							label.setOpaque(false);
							label.setAlignmentY(JComponent.CENTER_ALIGNMENT);
							iconRepeaterPanel.add(label);
							iconRepeaterPanel.repaint();
							this.revalidate();
						}
					}
				}
			} else {
				// While paused, readings are dropped rather than queued, so the label jumps to the
				// newest value on resume.
				if (!pause) {
					valueLabel.setText(text);
				}
			}
			if (JDisc.GUIState == JDisc.PRIMARY && s.getHasAnimatedIcon() && s.getHasLoadedAllImages()) {

				iconButton.setIcon(s.getAnimatedImageIcon(number));
			}

			// This resets the colour on every update in standard modes, not just once.
			if (JDisc.GUIState != JDisc.PRIMARY && JDisc.GUIState != JDisc.INFANTS) {
				valueLabel.setForeground(new Color(0xFFFFFF));
			}
		} catch (Exception e) {
			System.out.println("Threw5");
			e.printStackTrace();
		}
	}

	/**
	 * Change font size for the whole meter
	 * 
	 * @param fontSize
	 */
	public void setFontSize(float fontSize) {
		// Reaches only the direct children, not the controls inside iconLabelPanel. The size is
		// truncated, so 11.7 becomes 11.
		int i = 0;
		Component c;
		for (i = 0; i < getComponentCount(); i++) {
			c = getComponent(i);
			Font f = c.getFont();
			String name = f.getName();
			int style = f.getStyle();
			Font newFont = new Font(name, style, (int) fontSize);
			c.setFont(newFont);
		}
	}

	class MyDocumentListener implements DocumentListener {
		public void insertUpdate(DocumentEvent e) {
			getTheValue(e);
		}

		public void removeUpdate(DocumentEvent e) {
			getTheValue(e);
		}

		/**
		 * Plain text documents fire this only for attribute changes, which do not alter the
		 * number.
		 */
		public void changedUpdate(DocumentEvent e) {
		}

		private void getTheValue(DocumentEvent e) {
			String userInput;
			Document whatsup = e.getDocument();
			// The "name" property is set where this listener is attached. The listener is only
			// registered on that document, so the lookup never sees null.
			if (whatsup.getProperty("name").equals("userInput")) {
				userInput = nLPUserInput.getText();
				if (userInput != null) {
					// Every insert or delete pushes the current field value straight into the
					// sensor. The cast holds because this listener is only created for a
					// DerivedSensor.
					newKVal = nLPUserInput.getValue();
					((DerivedSensor) s).setKValue(newKVal);
				}
			}
		}
	}

	/******************************************************************************
	 * a customised layout for use with the infants feedback state: icon, name, value and a strip of repeated icons.
	 * 
	 * */

	class MInfantsPanelLayout implements LayoutManager {
		public MInfantsPanelLayout() {
		}

		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {
		}

		public Dimension preferredLayoutSize(Container parent) {
			// Fixed size regardless of content; the parent's layout decides the real bounds.
			return new Dimension(300, 75);
		}

		public Dimension minimumLayoutSize(Container parent) {
			return new Dimension(100, 25);
		}

		// The actual processing for the layout. The aim here is to make it both flexible, and responsive to various
		// panel widths and heights. I'm aware that this doesn't currently take into account any minimum sizes that
		// the components may specify, but for the purposes in question it shouldn't cause a problem.
		public void layoutContainer(Container parent) {
			try {
				// Get the size of the panel given to us.
				Insets insets = parent.getInsets();
				int width = parent.getBounds().width - insets.left - insets.right;
				int height = parent.getBounds().height - insets.top - insets.bottom;

				// The idea is that we respond dynamically when given a new spec and make a basic divider of the
				// width into units. We'll then place our components at specific divider numbers, which works
				// nicely and avoids constantly having to divide by three to work out each component start point.
				int dlu = width / 50;

				// Leftover width from the division into units.
				int widthLeftovers = width - (dlu * 50);
				int dividedUps = 0;
				if (widthLeftovers > 12)
					dividedUps = widthLeftovers / 12;

				// The components to layout will be the icon, name, value and the icon repeater strip.
				parent.getComponent(0).setBounds(dlu, insets.top, dlu * 5, height); // icon, stretch to fill.
				parent.getComponent(1).setBounds(6 * dlu, insets.top, (12 * dlu) + widthLeftovers, height); // metername stretch to fill.
				parent.getComponent(2).setBounds(18 * dlu + widthLeftovers, insets.top, (6 * dlu), height); // value, not leftover-sized.
				parent.getComponent(3).setBounds(24 * dlu + widthLeftovers, insets.top, (26 * dlu), height); // icon repeater strip.
			} catch (Exception e) {
				System.out.println("Threw6");
				e.printStackTrace();
			}

		}
	}

	// attempt to make the panel scale better with changing size.
	// We will define a divider region of the panel
	// this will be used to pass all of the coordinates to the acual components
	class MPanelLayout implements LayoutManager {
		public MPanelLayout() {
		}

		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {
		}

		public Dimension preferredLayoutSize(Container parent) {
			return new Dimension(300, 75);
		}

		public Dimension minimumLayoutSize(Container parent) {
			return new Dimension(100, 25);
		}

		// The actual processing for the layout. The aim here is to make it both flexible, and responsive to various
		// panel widths and heights. I'm aware that this doesn't currently take into account any minimum sizes that
		// the components may specify, but for the purposes in question it shouldn't cause a problem.
		public void layoutContainer(Container parent) {
			try {
				// Get the size of the panel given to us.
				Insets insets = parent.getInsets();
				int width = parent.getBounds().width - insets.left - insets.right;
				int height = parent.getBounds().height - insets.top - insets.bottom;

				// The idea is that we respond dynamically when given a new spec and make a basic divider of the
				// width into units. We'll then place our components at specific divider numbers, which works
				// nicely and avoids constantly having to divide by three to work out each component start point.
				int dlu = width / 50;

				// Leftover width from the division into units.
				int widthLeftovers = width - (dlu * 50);
				int dividedUps = 0;
				if (widthLeftovers > 12)
					dividedUps = widthLeftovers / 12;

				// The components to layout will be the icon, name, value and unit.
				parent.getComponent(0).setBounds(dlu, insets.top, dlu * 5, height);
				parent.getComponent(1).setBounds(6 * dlu, insets.top, (15 * dlu) + widthLeftovers, height);
				parent.getComponent(2).setBounds(21 * dlu + widthLeftovers, insets.top, (23 * dlu), height);
				parent.getComponent(3).setBounds(44 * dlu + widthLeftovers, insets.top, (6 * dlu), height);

			} catch (Exception e) {
				System.out.println("Threw6");
				e.printStackTrace();
			}

		}
	}
}
