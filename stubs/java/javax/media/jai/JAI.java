/*
 * Stand-in for javax.media.jai.JAI (Java Advanced Imaging), which Maven Central does not serve.
 * Written from its one caller, data_management/ImageObject.makeThumbs. The three operations it
 * uses are done with javax.imageio and Java2D.
 */
package javax.media.jai;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JAI {

	private static final String STREAM = "stream";
	private static final String SUBSAMPLE_AVERAGE = "SubsampleAverage";
	private static final String ENCODE = "encode";

	private JAI() {
	}

	/**
	 * "stream": decodes the image read from the given stream (a SeekableStream).
	 */
	public static RenderedOp create(String opName, Object stream) throws IOException {
		if (!opName.equalsIgnoreCase(STREAM)) {
			throw new IllegalArgumentException("Unknown operation " + opName);
		}
		BufferedImage image = ImageIO.read((InputStream) stream);
		if (image == null) {
			throw new IOException("No decoder for this image stream");
		}
		return new RenderedOp(new OpImage(image));
	}

	/**
	 * "SubsampleAverage": source 0 is a RenderedOp; parameters are scale x, scale y, then the
	 * x and y translation of the result. Each result pixel is the average of the source pixels
	 * it covers.
	 */
	public static RenderedOp create(String opName, ParameterBlock args, RenderingHints hints) {
		if (!opName.equalsIgnoreCase(SUBSAMPLE_AVERAGE)) {
			throw new IllegalArgumentException("Unknown operation " + opName);
		}
		BufferedImage source = ((RenderedOp) args.getSource(0)).getRendering().getImage();
		double scaleX = args.getDoubleParameter(0);
		double scaleY = args.getDoubleParameter(1);
		double translateX = args.getDoubleParameter(2);
		double translateY = args.getDoubleParameter(3);

		int width = Math.max(1, (int) Math.round(source.getWidth() * scaleX));
		int height = Math.max(1, (int) Math.round(source.getHeight() * scaleY));
		Image averaged = source.getScaledInstance(width, height, Image.SCALE_AREA_AVERAGING);

		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = result.createGraphics();
		if (hints != null) {
			g.setRenderingHints(hints);
		}
		g.drawImage(averaged, (int) Math.round(translateX), (int) Math.round(translateY), null);
		g.dispose();
		return new RenderedOp(new OpImage(result));
	}

	/**
	 * "encode": writes the image of a RenderedOp to an OutputStream in the named format. The
	 * caller passes no encoding parameters; the writer's defaults are used.
	 */
	public static RenderedOp create(String opName, Object image, Object output, Object format,
			Object encodeParam) throws IOException {
		if (!opName.equalsIgnoreCase(ENCODE)) {
			throw new IllegalArgumentException("Unknown operation " + opName);
		}
		RenderedOp source = (RenderedOp) image;
		if (!ImageIO.write(source.getRendering().getImage(), (String) format, (OutputStream) output)) {
			throw new IOException("No encoder for " + format);
		}
		return source;
	}
}
