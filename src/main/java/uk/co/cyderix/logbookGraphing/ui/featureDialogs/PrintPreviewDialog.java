package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrame;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.AllGraphsAndToolBarsPanel;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.GraphHolder;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.MeterFrame;

/**
 * Frame that previews the selected graph of a RecordingFrame on a white page with A4 proportions.
 * It offers orientation switching, and Print forwards to the owner's print action.
 */
public class PrintPreviewDialog 
extends JFrame 
{
	
	private static final long serialVersionUID = 30L;

	/** Indicates that the wizard is not finished. */
	public static final int WIZARD_IN_PROG = -1;

	/** Indicates that the wizard was successful. */
	public static final int WIZARD_SUCCESS = 1;

	/** Indicates that the wizard was canceled. */
	public static final int WIZARD_FAILURE = 0;

	/** The gap between the container and the panel. */
	private static final int GAP = 5;  

	/** Scale applied to page images in the preview. */
	private double previewScale = .1;

	JRadioButton portrait;
	JRadioButton landscape;
	JPanel orientationHolder;
	JButton print;
	JButton close;

	JInternalFrame activeFrame;
	JDiscFrame owner;
	/**
	 * Width divided by height for the page. For a 400 px portrait height this gives a width of
	 * about 282.8.
	 */
	double widthToHeightForAFour = 0.7070707070707071;//width divided by height
	int PORTRAIT = 0;
	int LANDSCAPE = 1;
	//orientation set to portrait initially
	int orientation = PORTRAIT;

	double heightToPrint;
	double widthToPrint;

	double orginalHeightToWidthRatio;

	GraphHolder jcomponent = null;
	/** The graph on screen, which Print prints and the page image shows. */
	GraphHolder printed = null;

	JPanel headerPanel = new JPanel();
	JPanel innerHolder = new JPanel();
	JPanel outerHolder = new JPanel();
	JLabel headerLabel = new JLabel();

	public PrintPreviewDialog(JDiscFrame owner, JInternalFrame activeFrame, String title) 
	{
		super(title);

		try
		{
			 
			this.owner = owner;

			this.activeFrame = activeFrame;
			
			// Called here so heightToPrint is set before the frame is sized. jcomponent is still
			// null, so only innerHolder's size is set.
			setOrientation();

			// The frame is square, 100 px larger than the page height. A 400 px page gives a
			// 500×500 frame.
			super.setSize((int)(heightToPrint + 100), (int)(heightToPrint + 100));
			super.setLocation((int)(owner.screenDim.width - heightToPrint)/2,
					(int)(owner.screenDim.height - heightToPrint)/2);

			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

			setResizable(false);

			// Create the content pane.
			{
				JPanel contentPanel = new JPanel();
				contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				setContentPane(contentPanel);	     
			}

			getContentPane().setLayout(new BorderLayout());

			print = new JButton("Print");
			close = new JButton("Close");

			ButtonGroup group = new ButtonGroup();

			orientationHolder = new JPanel();

			portrait = new JRadioButton("Portrait");
			portrait.setSelected(true);


			group.add(portrait);
			orientationHolder.add(portrait);

			landscape = new JRadioButton("Landscape");
			group.add(landscape);
			orientationHolder.add(landscape);

			orientationHolder.setVisible(true);

			JPanel buttonPanel = new JPanel();

           buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

			buttonPanel.add(orientationHolder);
			buttonPanel.add(print);
			buttonPanel.add(close);			


			setEnabledStates(true, true, true);

			Component selectedPane = null;

			// Only a RecordingFrame supplies a tab to preview. For any other frame selectedPane
			// stays null and no page is built.
			if (activeFrame instanceof RecordingFrame)
			{
				JTabbedPane tPane = ((RecordingFrame)activeFrame).getJTabbedPane();
				selectedPane = tPane.getSelectedComponent();
			}

			if (selectedPane instanceof AllGraphsAndToolBarsPanel)
			{
				AllGraphsAndToolBarsPanel tempAGTP = (AllGraphsAndToolBarsPanel)selectedPane;

				// Height/width of the on-screen graph holder, used to keep the preview's aspect
				// ratio. A zero width gives an infinite or NaN ratio.
				orginalHeightToWidthRatio = 
						(double)tempAGTP.getGraphHolder().getSize().height / (double)tempAGTP.getGraphHolder().getSize().width;

				System.out.println("GraphHolder.orginalHeightToWidthRatio = " + orginalHeightToWidthRatio);

				jcomponent = ((AllGraphsAndToolBarsPanel)selectedPane).getClonedGraphHolder();
				printed = tempAGTP.getGraphHolder();

				jcomponent.setPreferredSize(new Dimension(50,50));

				jcomponent.setMaximumSize(new Dimension(50,50));
				jcomponent.setBounds(0, 0, 50, 50);

				for (int i = 0; i <  jcomponent.getComponentCount(); i++)
				{
					jcomponent.getComponentAt(i).setPreferredSize(new Dimension(50,50));

					jcomponent.getComponentAt(i).setMaximumSize(new Dimension(50,50));
					jcomponent.getComponentAt(i).setBounds(0, 0, 50, 50);
					System.out.println("Component changed i = " + i);
				}

				jcomponent.setBackground(Color.white);

				// The graph fills 88% of the page width at the on-screen aspect ratio. For
				// example, 282.8 × 0.88 ≈ 248 px wide, and with a ratio of 0.5 it is about 124 px
				// high.
				jcomponent.setPreferredSize(new Dimension((int)(widthToPrint*0.88), (int)(widthToPrint*orginalHeightToWidthRatio*0.88)));

				//header showing the component title
				headerLabel.setText(jcomponent.getTitle());

				// The header is 6% of the page width tall, about 16 px on a 282.8 px page.
				headerPanel.setPreferredSize(new Dimension((int)(widthToPrint*0.88), (int)(widthToPrint*0.06) ));

				headerPanel.setBackground(Color.white);

				headerPanel.add(headerLabel);

				innerHolder.setBackground(Color.white);
				innerHolder.setBorder(BorderFactory.createLineBorder(Color.black));

				//innerHolder represents the page
				innerHolder.add(headerPanel);
				outerHolder.add(innerHolder);
				this.getContentPane().add(outerHolder, java.awt.BorderLayout.CENTER);

				jcomponent.setVisible(true);
				innerHolder.setVisible(true);
				outerHolder.setVisible(true);
			}
			else if (selectedPane instanceof MeterFrame)
			{
			}
			
			 // This second call runs after jcomponent is set, so it now builds the page image and
			 // sizes the page.
			 setOrientation();

			ActionListener buttonListener = new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{

					if (e.getSource() == landscape)
					{
						orientation = LANDSCAPE;

						setOrientation();
					}
					else if (e.getSource() == portrait)
					{
						orientation = PORTRAIT;
					    
						setOrientation();
					}
					else if (e.getSource() == print)
					{
						// Print is disabled after one press, so each preview sends the owner's
						// print action at most once.
						setEnabledStates(false, false, true);
						owner.printA.actionPerformed(new ActionEvent(owner.printA, 1, orientation == LANDSCAPE ? "Landscape" : ""));
					}
					else
					{
						setEnabledStates(false, false, false);
						setVisible(false);
						dispose();
					}
				}
			};

			landscape.addActionListener(buttonListener);
			portrait.addActionListener(buttonListener);

			print.addActionListener(buttonListener);
			close.addActionListener(buttonListener);

			this.getContentPane().add(buttonPanel, BorderLayout.NORTH);
			buttonPanel.setVisible(true);

			setVisible(true);

		}

		catch (Throwable t)
		{
			t.printStackTrace();
			System.out.println("Throwable caught " + t.getMessage());
		}
	}

	/**
	 * Builds a panel that shows the page image scaled by previewScale inside a GAP border, and
	 * puts it on the page. A 595×842 image at 0.45 scales to 267×378, giving a preferred size of
	 * 277×388.
	 */
	private void addPage(Image pageImage)
	{
		System.out.println("add Page() called");

		JPanel p = new JPanel()
		{
			Image scaled = null;
			Dimension scaledSize = new Dimension();

			public Dimension getPreferredSize() 
			{
				int w = (int) (pageImage.getWidth(null) * previewScale);
				int h = (int) (pageImage.getHeight(null) * previewScale);

				// The image is rescaled only when the target size changes, because
				// getPreferredSize is called on every layout pass.
				if (scaledSize.width != w || scaledSize.height != h) 
				{
					Image image = pageImage;
					scaledSize.width = w;
					scaledSize.height = h;
					scaled = image.getScaledInstance(w, h, Image.SCALE_SMOOTH);

					setPreferredSize(new Dimension(scaledSize.width + GAP*2, scaledSize.height + GAP*2));
				}
				System.out.println("add Page() called getPreferredSize " 
						+ (scaledSize.width + GAP*2) + " " + (scaledSize.height + GAP*2));

				return super.getPreferredSize();
			}

			// Minimum and maximum sizes equal the preferred size, so layouts keep the page
			// thumbnail at a fixed size.
			public Dimension getMinimumSize() 
			{
				return getPreferredSize();
			}

			public Dimension getMaximumSize() 
			{
				return getPreferredSize();
			}

			public void paintComponent(Graphics g)
			{
				System.out.println("paintComponent called d.width " + scaledSize.width + " d.height " + scaledSize.height);
				g.setColor(innerHolder.getBackground());
				g.fillRect(0, 0, scaledSize.width + GAP*2, scaledSize.height + GAP*2);

				g.setColor(java.awt.Color.WHITE);
				g.fillRect(GAP, GAP, scaledSize.width, scaledSize.height);

				if (scaled != null) 
				{
					System.out.println("paintComponent called 1 " + scaledSize.toString());
					g.drawImage(scaled, GAP, GAP, scaledSize.width, scaledSize.height, null);
				}
			}
		};

		p.setVisible(true);
		// The page image takes the place of the page's contents.
		innerHolder.removeAll();
		innerHolder.add(p);
		innerHolder.revalidate();
		innerHolder.repaint();
	}

	/**
	 * Renders successive pages of the graph on the printer's page in the orientation chosen,
	 * scaled to the preview's page. It stops when print reports no page, print throws, or the
	 * thread is interrupted. Each page goes to addPage on the event thread.
	 */
	private void generatePreview() 
	{
		System.out.println("generatePreview() called 1 widthToPrint " + widthToPrint
				+ " heightToPrint " + heightToPrint);

		Printable printable = printed;

		PageFormat pageFormat = PrinterJob.getPrinterJob().defaultPage();
		pageFormat.setOrientation(orientation == LANDSCAPE ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
		// The page image, with its gap, fits within the page panel's own gaps.
		previewScale = (heightToPrint - 4 * GAP) / pageFormat.getHeight();

		int width = (int) pageFormat.getWidth();
		int height = (int) pageFormat.getHeight();

		System.out.println("generatePreview() called 2");

		int n = 0;
		while (!Thread.currentThread().isInterrupted()) 
		{
			System.out.println("generatePreview() called 3 "
					+ " width " + width
					+ " height " + height);

			// A fresh image is made for each page because the invokeLater task holds a reference
			// to it. Reusing one image would overwrite pages before they are shown.
			final Image pageImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics g = pageImage.getGraphics();
			g.setColor(Color.black); // as a printer's page draws, where an image's draws white
			try 
			{
				if (printable.print(g, pageFormat, n) != Printable.PAGE_EXISTS)
				{
					break;
				}
			}
			catch (Exception e) 
			{
				break;
			}

			SwingUtilities.invokeLater(new Runnable() 
			{
				public void run() 
				{
					System.out.println("generatePreview() called 4");
					addPage(pageImage);
				}
			});

		  n++;
		  
		}
	}
	
	public void setOrientation()
	{
		if (orientation == PORTRAIT)
		{
			System.out.println("setOrientation() owner.screenDim.height " + 
			owner.screenDim.height);
			heightToPrint = owner.screenDim.height - 400;
			
			// Portrait height ends at a fixed 400 px, and the width follows the A4 ratio, 400 ×
			// 0.707 ≈ 282.8.
			heightToPrint = 400;
			
			widthToPrint = heightToPrint * widthToHeightForAFour;
			
			if (jcomponent != null)
			{
				System.out.println("setOrientation() PORTRAIT jcomponent != null " + widthToPrint);
				// The page image for the orientation replaces the page's contents. innerHolder is
				// re-added so validate lays the page out at its new size.
				innerHolder.remove(jcomponent);
	
				jcomponent.setPreferredSize(new Dimension((int)(widthToPrint*0.88), (int)(widthToPrint*orginalHeightToWidthRatio*0.88) ));
			 
	
				generatePreview();
				outerHolder.remove(innerHolder);
				innerHolder.setPreferredSize(new Dimension((int)(widthToPrint), (int)(heightToPrint) ));
				
				      outerHolder.add(innerHolder);

				 this.repaint();
	              this.validate();
			}
			else
			{
				innerHolder.setPreferredSize(new Dimension((int)(widthToPrint), (int)(heightToPrint) ));
				
			}
		 
		}
		else
		{
			// Landscape width is the screen height minus 400. On a 1080 px screen that gives 680
			// wide and about 481 high.
			widthToPrint = owner.screenDim.height - 400;
			heightToPrint = widthToPrint * widthToHeightForAFour;
		 
		
		if (jcomponent != null)
		{
			innerHolder.remove(jcomponent);
 
			jcomponent.setPreferredSize(new Dimension((int)(widthToPrint*0.88), (int)(widthToPrint*orginalHeightToWidthRatio*0.88) ));
			 
			generatePreview();
			outerHolder.remove(innerHolder);
			innerHolder.setPreferredSize(new Dimension((int)(widthToPrint), (int)(heightToPrint) ));
			outerHolder.add(innerHolder);

			 this.repaint();
             this.validate();
		}
	}
		// The frame holds the page in either orientation: 100 px wider and taller than it, and
		// square in portrait.
		setSize((int) Math.max(widthToPrint, heightToPrint) + 100, (int) heightToPrint + 100);
	}

	public void setEnabledStates(boolean first, boolean printEnabled, boolean closeEnabled)
	{
		print.setEnabled(printEnabled);

		close.setEnabled(closeEnabled);

	}

}
