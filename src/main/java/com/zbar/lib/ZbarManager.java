package com.zbar.lib;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * Decodes a QR code or bar code in a greyscale (Y plane) frame, within the crop rectangle when
 * one is given, with ZXing. Returns the text, or null when nothing is found.
 */
public class ZbarManager
{
	public String decode(byte[] data, int width, int height, boolean isCrop, int x, int y, int cwidth, int cheight)
	{
		// A zero crop width or height falls back to the whole frame. Only the first width*height
		// bytes (the Y plane) are read, and the crop must lie inside the frame.
		PlanarYUVLuminanceSource source = isCrop && cwidth > 0 && cheight > 0
				? new PlanarYUVLuminanceSource(data, width, height, x, y, cwidth, cheight, false)
				: new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try
		{
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		}
		catch (NotFoundException e)
		{
			// Nothing found is the normal result for most frames, so it is not treated as an
			// error.
			return null;
		}
	}
}
