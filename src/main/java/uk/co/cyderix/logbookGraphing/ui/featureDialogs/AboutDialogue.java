/*
 * A modal About dialog shows the product name, software version and licence type over a painted
 * icon, with an OK button that hides it. The licence text is chosen by comparing JDisc.licence
 * against fixed strings. The Xively_Advanced licence also puts the AppConfig feed ID on the system
 * clipboard as soon as the dialog is built, shows the ID, and adds tooltips saying so. The class
 * implements ClipboardOwner so it can be passed as the clipboard owner. Size is fixed and the
 * dialog is centred over the parent frame.
 */
package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import com.xively.client.AppConfig;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;

public class AboutDialogue extends JDialog  implements ClipboardOwner {
	/**
	 * Kept for the final positioning step, which reads the parent's bounds.
	 */
	private JDiscFrame parent2;
	private boolean running;
	public JLabel
	versionLabel,
	copyrightLabel,
	licencedLabel;
	private JPanel
	holder;
	private Toolkit
	toolkit;
	private Font
	font;

	public AboutDialogue(JDiscFrame parent) {
		super(parent, JDisc.applicationName, true);

		parent2 = parent;
		toolkit = Toolkit.getDefaultToolkit();
		font = new Font("Arial", Font.PLAIN, 16);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		//Borders
		Border raisedbevel = BorderFactory.createRaisedBevelBorder();
		Border loweredbevel = BorderFactory.createLoweredBevelBorder();
		Border compound = BorderFactory.createCompoundBorder(raisedbevel, loweredbevel);
		// Default when JDisc.licence matches none of the strings below; JDisc.licence must not be
		// null, since equals is called on it.
		String localGUIState="Primary Licence";
		//populate strings
		if (JDisc.licence.equals("Infants"))	localGUIState="Infants Licence";
		else if (JDisc.licence.equals("Secondary")) localGUIState="Secondary Licence";
		else if (JDisc.licence.equals("Advanced"))	localGUIState="Advanced Licence";
		else if (JDisc.licence.equals("DataServer")) localGUIState="Logbook Data Server Licence";
		else if (JDisc.licence.equals("DynaKar")) localGUIState="DynaKar Graphing Licence";
		else if (JDisc.licence.equals("Xively_Advanced"))	{
			localGUIState="Advanced Licence for ISOTP Feed";
			Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
			// Appending an empty string turns the feed ID into text whatever type getFeedID
			// returns.
			StringSelection selection = new StringSelection((AppConfig.getInstance().getFeedID())+"");
			c.setContents(selection, this);
		}

		//load up icon, labels, and add to image panel
		Image image = toolkit.getImage("icons/fractal.ico");
		versionLabel = new JLabel("Acme Instruments Graphical Data software");
		versionLabel.setHorizontalAlignment(SwingConstants.CENTER);
		copyrightLabel = new JLabel("Version "+JDisc.softwareVersion+". Northwind Studio \u00A9 2014");
		licencedLabel = new JLabel("Installed under a "+localGUIState);
		copyrightLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// Swaps in a two-line HTML label that also shows the feed ID; it must run before the fonts
		// are set below, or the replacement would keep the default font.
		if (JDisc.licence.equals("Xively_Advanced"))	licencedLabel = new JLabel("<html>Installed under an "+localGUIState+"<br>The Feed ID is "+(AppConfig.getInstance().getFeedID())+"</html>");
		licencedLabel.setHorizontalAlignment(SwingConstants.CENTER);

		versionLabel.setFont(font);
		copyrightLabel.setFont(font);
		licencedLabel.setFont(font);

		ImagePanel imagePanel = new ImagePanel(image, versionLabel, licencedLabel, copyrightLabel);
		imagePanel.setBorder(compound);

		Container contentPane = getContentPane();
		contentPane.add(imagePanel, BorderLayout.CENTER);

		if (JDisc.licence.equals("Xively_Advanced")) {
			imagePanel.setToolTipText("<html>The Feed ID is now in the clipboard,<br>and can be pasted elsewhere using Ctrl+V</html>");
		}
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.setBorder(compound);
		JButton ok = new JButton(JDiscFrame.JDFStringArray[289]);
		buttons.add(ok);
		contentPane.add(buttons, BorderLayout.SOUTH);
		if (JDisc.licence.equals("Xively_Advanced")) {
			imagePanel.setToolTipText("<html>The Feed ID is now in the clipboard,<br>and can be pasted elsewhere using Ctrl+V</html>");
			buttons.setToolTipText("<html>The Feed ID is now in the clipboard,<br>and can be pasted elsewhere using Ctrl+V</html>");
			ok.setToolTipText("<html>The Feed ID is now in the clipboard,<br>and can be pasted elsewhere using Ctrl+V</html>");
		}

		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only hides the dialog; closing from the title bar disposes it through
				// DISPOSE_ON_CLOSE.
				setVisible(false);
			}
		});

		// The size must be set before setLocation reads getSize(); a 1280x800 parent gives
		// offsets of (1280-480)/2 = 400 and (800-270)/2 = 265 from the parent's corner.
		setSize(new Dimension(480,270));
		setLocation(parent2.getX() + (parent2.getSize().width - this.getSize().width)/2, parent2.getY() + (parent2.getSize().height - this.getSize().height)/2);

	}

	class ImagePanel extends JPanel {
		Image image;
		JLabel message1, message2, message3;

		/**
		 * Two-row variant; message3 stays null.
		 */
		public ImagePanel(Image image, JLabel message1, JLabel message2) {
			super(new GridLayout(2, 1));

			this.image = image;
			this.message1 = message1;
			this.message2 = message2;

			add(message1);
			add(message2);
		}

		public ImagePanel(Image image, JLabel message1, JLabel message2, JLabel message3) {
			super(new GridLayout(3, 1));

			this.image = image;
			this.message1 = message1;
			this.message2 = message2;
			this.message3 = message3;

			add(message1);
			add(message2);
			add(message3);
		}


		@Override
		public void paintComponent(Graphics g) {
			// The image is drawn at 50x50, offset by a fraction of the panel size: a 448x200 panel
			// places it at (32, 20). Swing paints the child labels after this method, so the text
			// sits over the image. Passing the panel as observer repaints it once Toolkit has
			// loaded the image.
			super.paintComponent(g);

			//Paint the picture
			g.drawImage(image, this.getWidth()/14, this.getHeight()/10, 50, 50, this);
		}
	}

	/**
	 * Nothing needs releasing when another owner takes the clipboard.
	 */
	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}
}
