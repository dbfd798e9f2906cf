package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.text.Document;

import uk.co.cyderix.absensors.DerivedSensor;
import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.utils.DecimalField;
import uk.co.cyderix.utils.Utils;

/**
 * Shows a sensor's current value and unit in one label. The custom layout manager scales the font
 * to fit, and the size is fixed at meterWidth x meterHeight.
 */
public class GraphSensorPanel extends JPanel {
	private MyDocumentListener myDocumentListener;
	protected String name;
	protected String unit;
	protected String value;
	protected ImageIcon icon;
	protected JLabel valueLabel;
	protected JLabel unitLabel;
	protected JButton iconButton;
	protected int channel;
	protected Sensor sensor;
	protected String clickAdvice = "Click Icons to Maximise and Minimise";
	protected InternalFrameAdapter internalFrameAdapter;
	protected JPanel iconLabelPanel;
	protected JPanel kPromptPanel;
	protected JButton nLPInvertButton;
	protected JButton nLPSetCalButton;
	protected JLabel nLPUserInputPrompt;
	protected DecimalField nLPUserInput;
	private String userInput = "";
	String textFieldText = "";
	private static final int COLUMN_NUMBER = 0; // Use component at column
	// number 0
	private NumberFormat lengthFormat;
	private double newKVal;
	protected int meterHeight = 70;
	protected int meterWidth = 200;
	protected int numTracksInPanel = 1;
	private Color valueColor;

	// Creation and Initialisation
	public GraphSensorPanel(Sensor sensor, Color valueColor) {
		// This GridLayout is replaced by GraphSensorPanelLayoutManager before any child is added.
		super(new GridLayout(2, 1), true);
		this.setOpaque(true);
		// Null colours make the panel take its parent's colours.
		this.setBackground(null);
		this.setForeground(null);
		this.sensor = sensor;
		value = "";
		this.valueColor = valueColor;
		unit = sensor.getHTMLedUnit();
		valueLabel = new JLabel(value + " " + unit, SwingConstants.CENTER);
		valueLabel.setFocusable(false);
		valueLabel.setFont(valueLabel.getFont().deriveFont(Font.PLAIN));
		// Color(int) ignores the top byte, so 0xffffffff is opaque white.
		valueLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0,
				new Color(0xffffffff)));
		valueLabel.setOpaque(true);
		valueLabel.setForeground(new Color(0xffffffff));
		valueLabel.setBackground(new Color(0x999999));
		try {
			this.setLayout(new GraphSensorPanelLayoutManager());
			// valueLabel must be component 0: the layout manager sizes component 0 and takes its
			// font as the base size.
			this.add(valueLabel);
		} catch (Exception e) {
			System.out.println("Threw4");
			e.printStackTrace();
		}
	}

	public void setContentsVisible(boolean b) {
		valueLabel.setVisible(b);
	}

	public void setMeterPanelToolTipText(String clickAdvice) {
		valueLabel.setToolTipText(clickAdvice);
	}

	public void setHTMLedUnitText(String s) {
		// Only stores the unit. The label shows it on the next setTextInGSP call with
		// requiresUnits true.
		unit = s;
	}

	public void setTextInGSP(String s, boolean requiresUnits) {
		try {
			/*
			 * NOTE: must be <html>...</html> because the unit text may
			 * contain HTML markup
			 */

			valueLabel.setText("<html>" + s
					+ (requiresUnits ? (" " + unit) : "") + "</html>");

		} catch (Exception e) {
			System.out.println("Threw5");
			e.printStackTrace();
		}
	}

	public void setMeterSize(int width, int height) {
		meterWidth = width;
		meterHeight = height;
	}

	/**
	 * The size is truncated to whole points. The next layoutContainer call overwrites every
	 * child's font.
	 */
	public void setFontSize(float g) {
		for (int i = 0; i < this.getComponentCount(); i++) {
			Component c = this.getComponent(i);
			Font f = c.getFont();
			String fontName = f.getName();
			int style = f.getStyle();
			Font fx = new Font(fontName, style, (int) g);
			c.setFont(fx);
		}
	}

	/*
	 * Root pane accessors in the manner of a JInternalFrame
	 */
	public Component getGlassPane() {
		// getRootPane returns null when the panel has no root pane ancestor, so these accessors
		// then throw.
		return this.getRootPane().getGlassPane();
	}

	public void setGlassPane(Component c) {
		this.getRootPane().setGlassPane(c);
	}

	public Container getContentPane() {
		return this.getRootPane().getContentPane();
	}

	public void setContentPane(Container c) {
		this.getRootPane().setContentPane(c);
	}

	public void setLayeredPane(JLayeredPane layeredPane) {
		this.getRootPane().setLayeredPane(layeredPane);
	}

	public JLayeredPane getLayeredPane() {
		return this.getRootPane().getLayeredPane();
	}

	public void addInternalFrameListener(InternalFrameAdapter i) {
		// Keeps a single adapter, replacing any earlier one.
		internalFrameAdapter = i;
	}

	class MyDocumentListener implements DocumentListener {
		@Override
		public void insertUpdate(DocumentEvent e) {
			getTheValue(e);
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			getTheValue(e);
		}

		// Don't use this method in a plain text component.
		@Override
		public void changedUpdate(DocumentEvent e) {
		}

		private void getTheValue(DocumentEvent e) {
			Document whatsup = e.getDocument();
			// The document must have a "name" property, or equals is called on null. The sensor
			// must be a DerivedSensor for the cast.
			if (whatsup.getProperty("name").equals("userInput")) {
				newKVal = nLPUserInput.getValue();
				nLPUserInput.getText();
				((DerivedSensor) sensor).setKValue(newKVal);
			}

		}
	}

	class GraphSensorPanelLayoutManager implements LayoutManager {

		@Override
		public void addLayoutComponent(String name, Component comp) {
		}

		public void layoutContainer(Container parent) {
			try {
				Insets insets = parent.getInsets();
				int width = (parent.getBounds()).width - insets.left
						- insets.right;
				int height = (parent.getBounds()).height - insets.top
						- insets.bottom;

				// Width 205 gives dlu 2, a 200 measure width and 5 leftover pixels.
				int dlu = width / 100; // dlu = dialog layout unit
				/*
				 * Space left over on the left and right hand sides of the work
				 * area
				 */
				int widthLeftovers = width - 100 * dlu;
				int dividedUps = 0;
				if (widthLeftovers > 12)
					dividedUps = widthLeftovers / 2;

				// Component 0 fills the whole area inside the insets.
				parent.getComponent(COLUMN_NUMBER).setBounds(insets.left,
						insets.top, width, height);

				// Go through all the components, working out how big the
				// labels are if laid out

				int[] labWid = { 0, 0 };
				labWid[COLUMN_NUMBER] = 100 * dlu;
				int strHgt = 0;
				JLabel jl;
				FontMetrics fm;
				String s;
				// Indexed by component position, so the panel may hold at most four components.
				int[] strWid = { 0, 0, 0, 0 };
				/*
				 * Labels with empty text are skipped so they don't add to the
				 * measured size
				 */
				for (int j = 0; j < parent.getComponentCount(); j++) {
					Component c = parent.getComponent(j);
					// Only JLabels are measured
					if (c instanceof JLabel) {
						jl = (JLabel) c;
						/*
						 * Labels may have HTML in them, so strip it to measure
						 * the label's "real" width.
						 */
						s = jl.getText();
						s = Utils.removeHTML(s);
						if (!s.equals("")) {
							fm = jl.getFontMetrics((jl.getFont()));

							strWid[j] = Math.max(strWid[j],
									(fm.stringWidth(s)));
							strHgt = Math.max(strHgt, (fm.getHeight()));
						}
					}
				}
				Container panel = (Container) parent.getComponent(0);
				// Read after the setBounds above, so it is the label's new inner height. Zero
				// height leaves p at 1.
				int labHgt = panel.getBounds().height - panel.getInsets().top
						- panel.getInsets().bottom;
				/*
				 * How much can the text grow in each direction before we run out
				 * of gaps
				 */
				float p = 1.0f;
				if (labHgt != 0 && strWid[0] != 0 && strHgt != 0) {
					// Label 200x60 with text 250x20 gives ratios 0.8 and 3, so p = 0.8, then 0.76
					// after the 5% cut. A 12 point font becomes floor(9.12) = 9. Text is measured
					// in the font set by the previous layout, so repeated layouts move toward the
					// fitting size.
					float result3 = (float) labWid[COLUMN_NUMBER]
							/ (float) strWid[0];
					float result4 = (float) labHgt / (float) strHgt;
					// min of the two ratios calculated above
					p = Math.min(result4, result3);
					if (p <= 0) { // keep the scale factor positive
						p = 0.01f;
					}
				}
				// leave 5% breathing space between letters and gaps and reduce
				// the font size
				p *= 0.95f;
				Font f = ((Container) parent.getComponent(0)).getFont(); // First
				// component
				int point = (int) Math
						.floor(((double) f.getSize()) * ((double) p));
				// Never go below a 1 point font
				if (point > 0) {
					f = new Font(f.getName(), f.getStyle(), point);
				} else {
					f = new Font(f.getName(), f.getStyle(), 1);
				}

				/*
				 * SIZE THE FONT. Apply the font size computed from the scale
				 * factor ('p') to every component.
				 */
				for (int i = 0; i < parent.getComponentCount(); i++) {
					// Every child gets the same font, derived from component 0.
					parent.getComponent(i).setFont(f);
				}
			} catch (Exception e) {
				System.out.println("Threw6");
				e.printStackTrace();
			}
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			// Minimum, preferred and maximum are equal, so the meter has a fixed size.
			// setMeterSize does not revalidate, so a new size applies on the next layout pass.
			return (new Dimension(meterWidth, meterHeight));
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			return (new Dimension(meterWidth, meterHeight));
		}

		public Dimension maximumLayoutSize(Container parent) {
			return (new Dimension(meterWidth, meterHeight));
		}

		@Override
		public void removeLayoutComponent(Component comp) {
		}
	}
}
