/*
 * Stand-in for javax.media.jai.OpImage (Java Advanced Imaging), which Maven Central does not
 * serve. Written from its one caller, data_management/ImageObject.makeThumbs.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;

/**
 * The rendered result of a RenderedOp: a decoded image held whole in memory.
 */
public class OpImage {

	private final BufferedImage image;

	/**
	 * The image is held whole, not in tiles, so there is no tile cache to use; the caller's
	 * choice (null: none) is only kept.
	 */
	private Object tileCache;

	OpImage(BufferedImage image) {
		this.image = image;
	}

	BufferedImage getImage() {
		return image;
	}

	public void setTileCache(Object tileCache) {
		this.tileCache = tileCache;
	}
}
