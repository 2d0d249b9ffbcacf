/*
 * Holds input-validation regex strings and bitmap helpers. resizeImageFile reads an image's
 * bounds, picks a target size within 918x1224 that keeps the aspect ratio, and decodes a
 * subsampled bitmap with a sample size from calculateSampleSize. It then scales that bitmap onto a
 * canvas of the target size, rotates it by its EXIF orientation, and writes it back over the
 * source file as JPEG. readFileBytes loads a whole file into memory.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressLint("DefaultLocale")
public class ImageUtils {
	/**
	 * Patterns kept as plain strings so callers can pass them to String.matches or
	 * Pattern.compile.
	 */
	public static String emailPattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+"
			+ "(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
	public static String lettersPattern = "^[\\p{L} ]+$";
	public static String namePattern = "^[\\p{L} .-]+$";
	public static String alphanumericPattern = "^[[A-Za-z0-9] ]+$";
	public static String addressPattern = "^[[A-Za-z0-9] .&()/,-]+$";

	/**
	 * Starts from the smaller of the rounded height and width ratios, then keeps raising the
	 * factor while the decoded pixel count would still exceed twice the target area. For a
	 * 2000x1600 image and a 1000x800 target, both ratios are 2. 3,200,000 / 4 = 800,000 is within
	 * the 1,600,000 cap, so the result is 2.
	 */
	public static int calculateSampleSize(BitmapFactory.Options options,
	                                       int targetWidth, int targetHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > targetHeight || width > targetWidth) {
			int heightRatio = Math.round((float) height / (float) targetHeight);
			int widthRatio = Math.round((float) width / (float) targetWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		float totalPixels = width * height;
		float totalReqPixelsCap = targetWidth * targetHeight * 2;
		while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
			inSampleSize++;
		}
		return inSampleSize;
	}

	/**
	 * Returns everything after the last '/', or the whole path when it has no slash. A null path
	 * throws inside the try, so the method returns null.
	 */
	public static String getFileNameFromPath(String path) {
		String name = null;
		try {
			name = path.substring(path.lastIndexOf('/') + 1, path.length());
		} catch (Exception e) {
		}
		return name;
	}

	public static String resizeImageFile(String path, BaseActivity context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels, so round is
		// null at this point.
		options.inJustDecodeBounds = true;
		Bitmap round = BitmapFactory.decodeFile(path, options);

		float maxHeight = 1224.0f, maxWidth = 918.0f;
		int realImageHeight = options.outHeight;
		int realImageWidth = options.outWidth;
		float bestratio=maxWidth/maxHeight;
		float ratio=(float)realImageWidth/(float)realImageHeight;
		int finalWidth, finalHeight;
		// Examples: a 2000x4000 photo has ratio 0.5, below 918/1224 = 0.75, so it becomes
		// 612x1224. A 4000x3000 photo has ratio 1.33, so it becomes 918x688. An exact 0.75 ratio
		// gets 918x1224. Images already within the box keep their size.
		if((realImageHeight > maxHeight) || (realImageWidth > maxWidth)){
			if(ratio<bestratio){
				finalHeight=(int)maxHeight;
				finalWidth=(int)(realImageWidth*(maxHeight/realImageHeight));
			} else if(ratio>bestratio){
				finalHeight=(int)(maxWidth/realImageWidth*realImageHeight);
				finalWidth=(int)maxWidth;
			} else{
				finalHeight=(int)maxHeight;
				finalWidth=(int)maxWidth;
			}
		}else{
			finalWidth=realImageWidth;
			finalHeight=realImageHeight;
		}

		// The sample size only shrinks the decode by a whole factor; the canvas matrix below does
		// the exact scaling to finalWidth x finalHeight.
		options.inSampleSize = calculateSampleSize(options, finalWidth, finalHeight);
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[16 * 1024];

		try {
			round = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		Bitmap output = null;
		try {
			output = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		// Step 2: Aspect ratio of scaleBitmapImage and image to be drawn
		float balWidth = ((float) finalWidth) / options.outWidth;
		// After the second decode, outWidth and outHeight hold the subsampled bitmap's size, so
		// these factors map the decoded bitmap exactly onto the output.
		float balHeight = ((float) finalHeight) / options.outHeight;

		// Step 3: Create Matrix to be drawn
		float px = finalWidth / 2.0f;
		float py = finalHeight / 2.0f;
		Matrix matrix = new Matrix();
		matrix.setScale(balWidth, balHeight, px, py);

		// Step 5: Define canvas
		Canvas can = new Canvas(output);
		can.setMatrix(matrix);
		// The bitmap is drawn centred on (px, py) and the matrix scales about that same point, so
		// its edges land on the output's edges. For a 1000x750 decode into 918x688, the left edge
		// at -41 maps to 459 + (-500 * 0.918) = 0.
		can.drawBitmap(round, px - round.getWidth() / 2, py - round.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
		try {
			ExifInterface exif = new ExifInterface(path);
			// EXIF orientation values 6, 3 and 8 give rotations of 90, 180 and 270 degrees. Any
			// other value leaves the identity matrix, so createBitmap below makes an unrotated
			// copy.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			Log.d("EXIF", "Exif: " + orientation);
			Matrix mat = new Matrix();
			if (orientation == 6) {
				mat.postRotate(90);
				Log.d("EXIF", "Exif: " + orientation);
			}
			else if (orientation == 3) {
				mat.postRotate(180);
				Log.d("EXIF", "Exif: " + orientation);
			}
			else if (orientation == 8) {
				mat.postRotate(270);
				Log.d("EXIF", "Exif: " + orientation);
			}
			// A 90 or 270 degree rotation swaps the width and height of the result.
			output = Bitmap.createBitmap(output, 0, 0, output.getWidth(), output.getHeight(), mat, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String name = getFileNameFromPath(path);
		FileOutputStream out = null;
		try {
			// The resized JPEG (quality 80) overwrites the file at path, so the original image is
			// replaced.
			out = new FileOutputStream(path);
			output.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if(out != null) try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return name;
	}

	/**
	 * Returns the bytes read so far. A missing file gives an empty array, and a read error partway
	 * gives the bytes read before the error.
	 */
	public static byte[] readFileBytes(String pathName) {
		InputStream is = null;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			is = new FileInputStream(pathName);

			byte[] buffer = new byte[1024];
			os = new ByteArrayOutputStream();
			int bytesRead;
			while((bytesRead = is.read(buffer)) != -1)
			{
				os.write(buffer, 0, bytesRead);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(is != null) try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return os.toByteArray();
	}

}
