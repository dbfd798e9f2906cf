/*
 * Provides a JToolBar that keeps a reference to a recording and can take focus, plus a layout
 * manager that scales its children. The layout manager splits the parent's inner width into 50
 * equal units. It places the first three children in 6, 28 and 16 of those units, and centres any
 * spare width when more than 12 pixels are left over. It then shrinks the fonts so the label text
 * in columns 1 and 2 fits. Component 1 gets a larger bold font, and component 0 keeps its own
 * font.
 */
package uk.co.cyderix.logbookGraphing.ui.tablePanels;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JLabel;
import javax.swing.JToolBar;

import uk.co.cyderix.recording.Recording;

public class MyJToolBar extends JToolBar {

	protected Recording recording;

	/**
	 * x is passed straight to JToolBar(int) as the orientation.
	 */
	public MyJToolBar (int x,Recording recording) {
		super(x);
		this.recording = recording;
		this.setFocusable(true);
	}

	@Override
	public String toString() {
		return "MyJToolBar";
	}

	/**
	 * Needs at least three children, and child 0 must be a Container, because the code casts it
	 * and reads its bounds after placing it.
	 */
	class MyJToolBarLayoutManager implements LayoutManager {
		@Override
		public void addLayoutComponent(String name, Component comp) {
		}

		@Override
		public void layoutContainer(Container parent) {
			try {
				Insets insets = parent.getInsets();
				int width = parent.getBounds().width - insets.left - insets.right;
				int height = parent.getBounds().height - insets.top - insets.bottom;
				// Example: an inner width of 530 gives dlu 10 and 30 pixels left over. Since 30 >
				// 12, dividedUps is 15, so the title starts at x 75 with width 280 and the graphic
				// at x 355 with width 160. The button always starts at x 0, not insets.left.
				int dlu = width / 50; //Dialogue Layout unit.
				int widthLeftovers = width - (50*dlu);
				int dividedUps = 0;
				if (widthLeftovers > 12) {
					dividedUps = widthLeftovers/2;
				}
				parent.getComponent(0).setBounds(0, insets.top, 6*dlu, height); // button.
				parent.getComponent(1).setBounds(6*dlu + dividedUps, insets.top, 28*dlu, height); // title.
				parent.getComponent(2).setBounds(34*dlu + dividedUps, insets.top, 16*dlu, height); // graphic.

				int labWid[] = {0, 0, 0};
				labWid[0] = 6*dlu;
				labWid[1] = 28*dlu;
				labWid[2] = 16*dlu;

				int strHgt = 0;
				int strWid[] = {0, 0, 0, 0};

				// Records the text width of each non-empty JLabel under its component index, and
				// the tallest line height among them.
				for (int j = 0; j < (parent.getComponentCount()); j++) {
					// find the maximum string width
					Component c = parent.getComponent(j);

					if (c instanceof JLabel) {
						JLabel jl = (JLabel)c;
						String s = jl.getText();

						if (! s.equals("")) {
							FontMetrics fm = jl.getFontMetrics(jl.getFont());
							strWid[j] = Math.max(strWid[j], fm.stringWidth(s));
							strHgt = Math.max(strHgt, fm.getHeight());
						}
					}
				}
				// now find the ratios

				//Must be calculated for component #0 i.e. the button component.
				//and only the button!
				Container panel = ((Container)(parent.getComponent(0)));
				int labHgt = panel.getBounds().height - panel.getInsets().top - panel.getInsets().bottom;
				float ratioHeight, ratioCol1, ratioCol2, p;

				p = 1.0F;

				// Each ratio is available space over needed space, and the smallest one wins so
				// the text fits. Example: 280/350 gives 0.8, 160/100 gives 1.6 and 30/15 gives
				// 2.0, so p is 0.8. A zero text width gives a float Infinity rather than an
				// exception, so that column does not limit the size. If labHgt is 0, p stays 1.
				if (labHgt != 0) {
					ratioCol2 = (float)labWid[2] / (float)strWid[2];
					ratioCol1 = (float)labWid[1] / (float)strWid[1];
					ratioHeight = (float)labHgt / (float)strHgt ;
					p = Math.min(ratioHeight, Math.min(ratioCol1, ratioCol2));

					if (p <= 0) {
						p = 0.01F;
					}
				}
				// Example: p 0.8 becomes 0.64. A 12-point font then gives 12 * 0.64 = 7.68,
				// floored to 7, and the larger font is (int)(7 * 1.2) = 8.
				p *= 0.8F;
				Font f = ((Container)(parent.getComponent(1))).getFont();
				int point = (int)Math.floor((double)f.getSize() * p);
				int largerPoint = (int)(point * 1.2);
				Font largerFont;
				// A computed size of zero or less falls back to 1 point for both fonts, because a
				// Font cannot usefully have a size of 0.
				if (point > 0) {
					f = new Font(f.getName(), f.getStyle(), point);
					largerFont = new Font(f.getName(), Font.BOLD, largerPoint);
				} else {
					f = new Font(f.getName(), f.getStyle(), 1);
					largerFont = new Font(f.getName(), Font.BOLD, 1);
				}
				for (int i = 0; i < parent.getComponentCount(); i++) {
					if (i == 1) {
						parent.getComponent(i).setFont(largerFont);
					} else {
						if (i != 0) {
							parent.getComponent(i).setFont(f);
						}
					}
				}
			} catch (Exception e) {
				System.out.println("Threw6");
				e.printStackTrace();
			}
		}

		/**
		 * Both sizes are fixed and do not depend on the children.
		 */
		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return new Dimension(100, 25);
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			return new Dimension(300, 75);
		}

		@Override
		public void removeLayoutComponent(Component comp) {
		}
	}
}
