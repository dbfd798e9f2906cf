package uk.co.cyderix.utils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

import uk.co.cyderix.data_management.ImageObject;

/**
 * File chooser accessory that shows a thumbnail of the selected picture. Each picture previewed
 * is loaded once as an ImageObject, which reads its EXIF date, and these are kept so the caller
 * can reuse them instead of loading the chosen pictures again.
 */
public class ImagePreview extends JComponent implements PropertyChangeListener {

	private static final long serialVersionUID = 1L;

	protected ImageIcon thumbnail = null;
	protected File file = null;
	/** The pictures loaded while previewing, in the order they were first shown. */
	protected Vector<ImageObject> ioVector = new Vector<ImageObject>();
	protected int previewWidth = 170;
	protected int previewHeight = 130;

	protected boolean debug = false;

	public ImagePreview(JFileChooser fc) {
		setPreferredSize(new Dimension(previewWidth, previewHeight));
		fc.addPropertyChangeListener(this);
	}

	/**
	 * @return the ImageObjects loaded while previewing; an empty array when none was shown
	 */
	public ImageObject[] getIOA() {
		return ioVector.toArray(new ImageObject[ioVector.size()]);
	}

	/**
	 * Loads the selected file as an ImageObject, or finds it among those already loaded, and
	 * makes its thumbnail. The thumbnail stored in the picture's EXIF data is used when there is
	 * one; otherwise the picture itself is scaled down.
	 */
	public void loadImage() {
		if (file == null) {
			thumbnail = null;
			return;
		}
		ImageObject io = null;
		for (int i = 0; i < ioVector.size(); i++) {
			if (file.getPath().equals(ioVector.elementAt(i).path)) {
				io = ioVector.elementAt(i);
			}
		}
		if (io == null) {
			if (debug) {
				System.out.println("ImagePreview loading " + file.getPath());
			}
			io = new ImageObject(file);
			ioVector.addElement(io);
		}
		if (io.thumbnailPicture == null) {
			String exifThumbnailPath = io.getExifThumbnailPath();
			ImageIcon tmpIcon;
			if (io.fileForSmallThumbnail != null) {
				tmpIcon = new ImageIcon(exifThumbnailPath);
			} else {
				tmpIcon = new ImageIcon(file.getPath());
			}
			Image image = tmpIcon.getImage();
			// Scaled to fit the preview, keeping the picture's proportions. For example, a 640 by
			// 480 picture becomes 160 by 120 in a 170 by 130 preview, less the margins.
			int w = tmpIcon.getIconWidth();
			int h = tmpIcon.getIconHeight();
			if (w > 0 && h > 0) {
				double scale = Math.min((double) (previewWidth - 10) / w, (double) (previewHeight - 10) / h);
				if (scale < 1) {
					image = image.getScaledInstance((int) (w * scale), (int) (h * scale), Image.SCALE_DEFAULT);
				}
			}
			io.thumbnailPicture = image;
		}
		thumbnail = new ImageIcon(io.thumbnailPicture);
	}

	public void propertyChange(PropertyChangeEvent e) {
		boolean update = false;
		String prop = e.getPropertyName();

		if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(prop)) {
			// A new folder clears the preview.
			file = null;
			update = true;
		} else if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop)) {
			file = (File) e.getNewValue();
			update = true;
		}

		if (update) {
			thumbnail = null;
			// Nothing is loaded while the chooser is hidden; paintComponent loads it when shown.
			if (isShowing()) {
				loadImage();
				repaint();
			}
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (thumbnail == null) {
			loadImage();
		}
		if (thumbnail != null) {
			// centre the thumbnail
			int x = getWidth() / 2 - thumbnail.getIconWidth() / 2;
			int y = getHeight() / 2 - thumbnail.getIconHeight() / 2;
			if (y < 0) {
				y = 0;
			}
			if (x < 5) {
				x = 5;
			}
			thumbnail.paintIcon(this, g, x, y);
		}
	}
}
