package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.EditText;

import com.itextpdf.text.pdf.PdfReader;
import com.vallelia.epod.beans.ImageFileDetails;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The proof PDF, the network check, and the digit filter. */
@RunWith(RobolectricTestRunner.class)
public class ProofPdfHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * get() only constructs the activity; onCreate is not run.
     */
    private final BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).get();

    /**
     * Writes a solid blue image file and returns its path. The quality of 90 matters only for
     * JPEG, because PNG is lossless.
     */
    static String image(File file, int width, int height, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
        return file.getPath();
    }

    @Test
    public void proofPdfHasTheSignaturePageAndOnePagePerImageInItsNewFolder() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "E pod");
        // The helper is expected to create this folder itself.
        assertFalse(folder.exists());
        ArrayList<ImageFileDetails> images = new ArrayList<>();
        for (String name : new String[] {"a.jpg", "b.jpg", "c.jpg"}) {
            images.add(new ImageFileDetails(name, image(tmp.newFile(name), 400, 300, Bitmap.CompressFormat.JPEG), true));
        }
        String sign = image(tmp.newFile("sign.png"), 300, 100, Bitmap.CompressFormat.PNG);

        String path = ProofPdfHelper.createProofPdf(sign, images);

        assertEquals(new File(folder, "Document.pdf").getPath(), path);
        PdfReader pdf = new PdfReader(path);
        // One signature page plus one page per image: 1 + 3 = 4.
        assertEquals(1 + images.size(), pdf.getNumberOfPages());
        pdf.close();

        // a photo that can't be read gives no path
        images.add(new ImageFileDetails("gone.jpg", new File(tmp.getRoot(), "gone.jpg").getPath(), true));
        // A single unreadable photo makes the whole call return null, even though the other three
        // are readable.
        assertNull(ProofPdfHelper.createProofPdf(sign, images));
    }

    @Test
    public void networkIsAvailableOnlyWithAConnectedNetwork() {
        ShadowConnectivityManager connectivity = shadowOf(
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Mobile is down and Wi-Fi is up; one connected network is enough.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        assertTrue(ProofPdfHelper.isNetworkAvailable(activity));
        // The network check also sets AppState.isSaved to the same answer.
        assertTrue(AppState.isSaved);

        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        assertFalse(ProofPdfHelper.isNetworkAvailable(activity));
        assertFalse(AppState.isSaved);
    }

    /**
     * Every network built here is available; only the connected state varies.
     */
    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0,
                true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void stripDigitsRemovesEveryDigit() {
        EditText field = new EditText(activity);
        field.setText("a1b2c30");
        // The field's own Editable is edited in place: "a1b2c30" becomes "abc".
        ProofPdfHelper.stripDigits(field, field.getText());
        assertEquals("abc", field.getText().toString());
    }

    @Test
    public void extractValueCutsThePaddedIdAfterTrimmingIt() {
        // After trimming, only the digits between the six-letter prefix and the two-letter suffix
        // are expected back.
        assertEquals("12345", ProofPdfHelper.extractValue(" SHIPNO12345XY "));
    }
}
