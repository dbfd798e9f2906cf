package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import uk.co.cyderix.data_management.TransferableImage;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;

/**
 * Panel that holds one graph. It can print itself as a single page and copy its on-screen pixels
 * to the system clipboard. It owns the right-click menu that starts the copy.
 */
public class GraphHolder extends JPanel
		implements
			Printable,
			ClipboardOwner {

	/**
	 * Java printing measures in 1/72 inch, so 72 units make an inch and the margin is 36 units
	 * (half an inch).
	 */
	protected double inchAsPixels = 72d;
	protected double margin = inchAsPixels * 0.5;
	protected String title;
	protected GraphHolderPopupMenu pmenu;

	public GraphHolder(LayoutManager lm, String title) {
		super(lm);
		this.title = "Graph of " + title;
		pmenu = new GraphHolderPopupMenu();
		addMouseListener(pmenu);
	}

	public void setTitle(String s) {
		title = "Graph of " + s;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public void lostOwnership(Clipboard clip, Transferable trans) {
		System.out.println("Lost Clipboard Ownership");
	}

	/**
	 * The copy is a screen capture, not a repaint into an image. The panel must be showing, and
	 * whatever is drawn over it on screen is copied too. If Robot cannot be created, nothing is
	 * copied and only the trace is printed.
	 */
	public void copyToClipboard() {
		try {
			pmenu.setVisible(false);
			repaint();
			revalidate();
			Robot robot = new Robot();
			// Create an image of the screen area of the GraphHolder.
			// Convert from in-component locations to on-screen locations.
			Point p = new Point(0, 0);
			// createScreenCapture takes screen coordinates, so the panel's origin is converted
			// first.
			SwingUtilities.convertPointToScreen(p, this);
			Rectangle screen = new Rectangle(p, this.getSize());
			// Create an image containing pixels read from the frame buffer.
			BufferedImage i = robot.createScreenCapture(screen);
			// Put the image on the system clipboard
			TransferableImage trans = new TransferableImage(i);
			Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
			// Passing this as owner makes lostOwnership run when another program takes the
			// clipboard.
			c.setContents(trans, this);
		} catch (AWTException x) {
			x.printStackTrace();
		}
	}

	@Override
	public int print(Graphics gr, PageFormat pf, int page)
			throws PrinterException {
		if (page > 0) { /* We have only one page, and 'page' is zero-based */
			System.out.println("GraphHolder() called 2 page = " + page);
			return NO_SUCH_PAGE;
		}
		/*
		 * User (0,0) is typically outside the imageable area, so we must
		 * translate by the X and Y values in the PageFormat to avoid clipping
		 */
		Graphics2D g2d = (Graphics2D) gr;
		double stringHeight = g2d.getFontMetrics().getHeight();
		double stringWidth = g2d.getFontMetrics().stringWidth(title);
		g2d.translate(pf.getImageableX(), pf.getImageableY());
		// Saved after the imageable-area translate, so the graph, like the title, is placed in the
		// imageable area.
		AffineTransform transform = g2d.getTransform();
		double screenWidth = getSize().getWidth();
		double screenHeight = getSize().getHeight();
		double availablePgeWidth = pf.getImageableWidth() - 2 * margin;// *2
		// because of margins on both sides
		double availablePgeHeight = pf.getImageableHeight() - (2 * margin
				+ 2 * stringHeight);// *2 because of margins and space for Title
		double scaleWidth = 1.0;
		double scaleHeight = 1.0;
		// Give the Graph a Title
		g2d.drawString(title,
				(int) ((pf.getImageableWidth() - stringWidth) / 2d),
				(int) (margin + stringHeight / 2d));
		// Scaling only ever shrinks, never enlarges. The smaller of the two ratios is used for
		// both axes so the graph keeps its shape. An 800x400 panel into 396x552 gives 0.495 on
		// both axes.
		if (screenWidth > availablePgeWidth)
			scaleWidth = availablePgeWidth / screenWidth;
		if (screenHeight > availablePgeHeight)
			scaleHeight = availablePgeHeight / screenHeight;
		// The graph starts below the top margin plus two title line heights.
		transform.translate(margin, margin + 2 * stringHeight);
		g2d.setTransform(transform);
		g2d.scale((scaleWidth < scaleHeight ? scaleWidth : scaleHeight),
				(scaleWidth < scaleHeight ? scaleWidth : scaleHeight));
		this.printAll(g2d);
		System.out.println("GraphHolder() called 3 page = " + page);
		return PAGE_EXISTS;
	}

	/**
	 * Returns the i-th child and throws for an index outside 0..count-1. This is an overload,
	 * separate from getComponentAt(x, y).
	 */
	public Component getComponentAt(int i) {
		return super.getComponents()[i];
	}

	public class GraphHolderPopupMenu extends JPopupMenu
			implements
				MouseListener {

		JMenuItem copyMenuItem = new JMenuItem("Copy", new ImageIcon(
				JDiscFrame.class.getResource("Copy24.gif")));

		Component parent;

		public GraphHolderPopupMenu() {
			copyMenuItem.setToolTipText("Copy the Graph to the Clipboard");
			this.add(copyMenuItem);
			copyMenuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The item is hidden while the capture runs and shown again afterwards.
					copyMenuItem.setVisible(false);
					repaint();
					revalidate();
					copyToClipboard();
					copyMenuItem.setVisible(true);
					System.out
							.println("popupmenu item e.getActionCommand() = "
									+ e.getActionCommand()
									+ " e.paramString() = " + e.paramString());
				}
			});
		}

		@Override
		public void mousePressed(MouseEvent e) {
			System.out.println("mousePressed in GraphHolderPopupMenu");
			// The popup trigger is checked on both press and release because platforms differ on
			// which event carries it.
			if (e.isPopupTrigger()) {
				// Show the menu ourselves and remember the component it was
				// invoked on.
				show(e.getComponent(), e.getX(), e.getY());
				parent = e.getComponent();
			}
		}

		@Override
		public void mouseEntered(MouseEvent e) {
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			System.out.println("mouseReleased in GraphHolderPopupMenu");
			if (e.isPopupTrigger()) {
				show(e.getComponent(), e.getX(), e.getY());
				parent = e.getComponent();
			}
		}

		@Override
		public void mouseExited(MouseEvent e) {
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getButton() == MouseEvent.BUTTON3) {
			}
		}
	}
}
