/*
 * Tests image resizing in ImageUtils and the byte file helpers of ProofPdfHelper and ImageUtils,
 * using files in a per-test temporary folder.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Image resizing and the byte helpers. */
@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * inJustDecodeBounds reads only the image header, so the width and height come back without
     * decoding any pixels.
     */
    private static int[] size(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[] {options.outWidth, options.outHeight};
    }

    @Test
    public void resizeImageFileScalesALargeImageDownAndKeepsASmallOne() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).get();
        String large = ProofPdfHelperTest.image(tmp.newFile("large.jpg"), 2000, 1000, Bitmap.CompressFormat.JPEG);
        String small = ProofPdfHelperTest.image(tmp.newFile("small.jpg"), 300, 200, Bitmap.CompressFormat.JPEG);

        // resizeImageFile returns the bare file name and rewrites the file in place. The 2000x1000
        // image comes back as 918x459, keeping its 2:1 ratio, while the 300x200 image is left at
        // its size.
        assertEquals("large.jpg", ImageUtils.resizeImageFile(large, activity));
        ImageUtils.resizeImageFile(small, activity);

        assertArrayEquals(new int[] {918, 459}, size(large));
        assertArrayEquals(new int[] {300, 200}, size(small));
    }

    @Test
    public void savedBytesReadBackAndAMissingFileReadsEmpty() {
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) {
            // The byte cast wraps i * 7 modulo 256, so neighbouring positions hold different
            // values and a shifted read would not match.
            data[i] = (byte) (i * 7);
        }
        ProofPdfHelper.saveBytes(data, "sign.bin");

        // saveBytes records the full path, the image directory plus the name, in AppState.remarks.
        // Both readers must return the same bytes from that path.
        assertEquals(StoragePaths.imageDirectory + "sign.bin", AppState.remarks);
        assertArrayEquals(data, ProofPdfHelper.readFileBytes(AppState.remarks));
        assertArrayEquals(data, ImageUtils.readFileBytes(AppState.remarks));
        // A path that does not exist reads as an empty array rather than throwing.
        assertEquals(0, ProofPdfHelper.readFileBytes(new File(tmp.getRoot(), "missing").getPath()).length);
    }
}
