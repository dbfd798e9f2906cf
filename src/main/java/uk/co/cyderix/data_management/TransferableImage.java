/*
 * Offers the held image to the clipboard under the image flavor alone; getTransferData checks each
 * request through isDataFlavorSupported before returning the image.
 */
package uk.co.cyderix.data_management;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;

/**
 * Wraps an image so it can be put on the clipboard. Only DataFlavor.imageFlavor is offered.
 */
public class TransferableImage implements Transferable {

	private BufferedImage image;

	public TransferableImage(BufferedImage image) {
		this.image = image;
	}

	public DataFlavor[] getTransferDataFlavors() {
		// A new array is built on each call, so a caller that changes it cannot affect later
		// calls.
		return new DataFlavor[] { DataFlavor.imageFlavor };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return DataFlavor.imageFlavor.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		// Any other flavor, null included, is refused here.
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		return image;
	}
}
