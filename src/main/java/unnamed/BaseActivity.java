package unnamed;

import android.app.Activity;

/**
 * The app's base screen: an Activity that helpers such as ImageUtils.resizeImageFile take.
 */
public class BaseActivity extends Activity {
}
