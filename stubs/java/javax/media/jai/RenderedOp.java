/*
 * Stand-in for javax.media.jai.RenderedOp (Java Advanced Imaging), which Maven Central does not
 * serve. Written from its one caller, data_management/ImageObject.makeThumbs.
 */
package javax.media.jai;

/**
 * The result of JAI.create. The operation is done when it is created, so the rendering is
 * ready at once.
 */
public class RenderedOp {

	private final OpImage rendering;

	RenderedOp(OpImage rendering) {
		this.rendering = rendering;
	}

	public OpImage getRendering() {
		return rendering;
	}

	public int getWidth() {
		return rendering.getImage().getWidth();
	}
}
