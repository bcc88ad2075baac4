// Stands in for Fresco's native JPEG transcoder (libimagepipeline) under Robolectric: scales, rotates and re-encodes with the JDK's ImageIO.
package com.welmelin.welmelin.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

@Implements(className = "com.facebook.imagepipeline.nativecode.JpegTranscoder", isInAndroidSdk = false)
public class ShadowJpegTranscoder {

	/**
	 * Empty, so loading this class never loads the native library, as the real class's static
	 * initializer does.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}

	/** scaleNumerator is over 8, as in libjpeg; rotationAngle is clockwise. */
	@Implementation
	protected static void nativeTranscodeJpeg(InputStream in, OutputStream out, int rotationAngle, int scaleNumerator, int quality) throws IOException {
		BufferedImage src = ImageIO.read(in);
		if (src == null) {
			throw new IOException("not a decodable JPEG");
		}
		int w = (src.getWidth() * scaleNumerator + 7) / 8;
		int h = (src.getHeight() * scaleNumerator + 7) / 8;
		boolean quarterTurn = rotationAngle == 90 || rotationAngle == 270;
		BufferedImage dst = new BufferedImage(quarterTurn ? h : w, quarterTurn ? w : h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = dst.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.translate(dst.getWidth() / 2.0, dst.getHeight() / 2.0);
		g.rotate(Math.toRadians(rotationAngle));
		g.translate(-w / 2.0, -h / 2.0);
		g.drawImage(src, 0, 0, w, h, null);
		g.dispose();

		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(quality / 100f);
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		writer.setOutput(ios);
		writer.write(null, new IIOImage(dst, null, null), param);
		ios.flush();
		writer.dispose();
	}
}
