package unnamed;

import android.os.Environment;

/**
 * Where the app keeps its files: the same folder ProofPdfHelper writes the proof PDF into.
 */
public class StoragePaths {

	/** Ends with '/', because ProofPdfHelper.saveBytes appends the file name directly. */
	public static String imageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/E pod/";
}
