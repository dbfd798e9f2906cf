package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

/**
 * A grid that lays out only the visible children. A hidden child takes no cell, so the visible
 * ones close up and share the whole container. For example, with (0, 1, 0, 10) and three graphs
 * of which one is hidden, the other two each take half the height, less the 10 pixel gap.
 */
public class VisibleGridLayout extends GridLayout
{
	public VisibleGridLayout(int rows, int cols, int hgap, int vgap) {
		super(rows, cols, hgap, vgap);
	}

	/**
	 * The visible children, in container order.
	 */
	protected List<Component> getVisibleComponents(Container parent) {
		List<Component> visible = new ArrayList<Component>();
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			if (c.isVisible()) {
				visible.add(c);
			}
		}
		return visible;
	}

	/**
	 * Rows and columns for a number of cells, worked out as GridLayout does: a non-zero row count
	 * wins and the columns follow from it. For example, 0 rows and 1 column with 3 cells give 3
	 * rows of 1.
	 */
	protected int[] getRowsAndColumns(int ncomponents) {
		int nrows = getRows();
		int ncols = getColumns();
		if (nrows > 0) {
			ncols = (ncomponents + nrows - 1) / nrows;
		} else {
			nrows = (ncomponents + ncols - 1) / ncols;
		}
		return new int[] { nrows, ncols };
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		synchronized (parent.getTreeLock()) {
			List<Component> visible = getVisibleComponents(parent);
			int[] rc = getRowsAndColumns(visible.size());
			int w = 0;
			int h = 0;
			for (Component c : visible) {
				Dimension d = c.getPreferredSize();
				w = Math.max(w, d.width);
				h = Math.max(h, d.height);
			}
			return layoutSize(parent, rc, w, h);
		}
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		synchronized (parent.getTreeLock()) {
			List<Component> visible = getVisibleComponents(parent);
			int[] rc = getRowsAndColumns(visible.size());
			int w = 0;
			int h = 0;
			for (Component c : visible) {
				Dimension d = c.getMinimumSize();
				w = Math.max(w, d.width);
				h = Math.max(h, d.height);
			}
			return layoutSize(parent, rc, w, h);
		}
	}

	/**
	 * The size of a grid of equal cells plus gaps and insets. With no visible child the size is
	 * the insets alone.
	 */
	protected Dimension layoutSize(Container parent, int[] rc, int cellWidth, int cellHeight) {
		Insets insets = parent.getInsets();
		int nrows = rc[0];
		int ncols = rc[1];
		if (nrows == 0 || ncols == 0) {
			return new Dimension(insets.left + insets.right, insets.top + insets.bottom);
		}
		return new Dimension(insets.left + insets.right + ncols * cellWidth + (ncols - 1) * getHgap(),
				insets.top + insets.bottom + nrows * cellHeight + (nrows - 1) * getVgap());
	}

	@Override
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			List<Component> visible = getVisibleComponents(parent);
			int ncomponents = visible.size();
			if (ncomponents == 0) {
				return;
			}
			Insets insets = parent.getInsets();
			int[] rc = getRowsAndColumns(ncomponents);
			int nrows = rc[0];
			int ncols = rc[1];
			boolean ltr = parent.getComponentOrientation().isLeftToRight();

			// Spare pixels that do not divide evenly are split between the two sides, as in
			// GridLayout.
			int totalGapsWidth = (ncols - 1) * getHgap();
			int widthWOInsets = parent.getWidth() - (insets.left + insets.right);
			int widthOnComponent = (widthWOInsets - totalGapsWidth) / ncols;
			int extraWidthAvailable = (widthWOInsets - (widthOnComponent * ncols + totalGapsWidth)) / 2;

			int totalGapsHeight = (nrows - 1) * getVgap();
			int heightWOInsets = parent.getHeight() - (insets.top + insets.bottom);
			int heightOnComponent = (heightWOInsets - totalGapsHeight) / nrows;
			int extraHeightAvailable = (heightWOInsets - (heightOnComponent * nrows + totalGapsHeight)) / 2;

			for (int i = 0; i < ncomponents; i++) {
				int r = i / ncols;
				int c = i % ncols;
				int x;
				if (ltr) {
					x = insets.left + extraWidthAvailable + c * (widthOnComponent + getHgap());
				} else {
					x = parent.getWidth() - insets.right - widthOnComponent - extraWidthAvailable
							- c * (widthOnComponent + getHgap());
				}
				int y = insets.top + extraHeightAvailable + r * (heightOnComponent + getVgap());
				visible.get(i).setBounds(x, y, widthOnComponent, heightOnComponent);
			}
		}
	}
}
