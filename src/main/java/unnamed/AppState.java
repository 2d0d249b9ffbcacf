/*
 * Holds process-wide values in static fields, so every class reads and writes one shared copy; the
 * initial values here remain until some caller assigns new ones.
 */
package unnamed;

import com.vallelia.epod.beans.ImageFileDetails;

import java.util.ArrayList;

public class AppState {

	public static boolean isReady = false;

	public static String headerText;
	public static String footerText;
	
	public static boolean isSaved = false;
	
	public static ArrayList<ImageFileDetails> images = new ArrayList<ImageFileDetails>();
	public static String remarks = "";
	public static String documentType = "Document";
	public static String validationMessage = "Actual Received Qty should not be less than ( Cut & Torn Qty + Sweeping Qty)";
	public static String receiverName = "";
	public static String appId = "EPOD";
	public static boolean isOffline = false;
	
	
}
