package unnamed;

/**
 * 
 * Stores the coordinates of the location (latitude, longitude)
 * 
 */
public class Coordinates {

	/**
	 * Static fields, so there is only one location for the whole app, and it is 0,0 until
	 * something assigns it.
	 */
	public static double latitude;
	public static double longitude;
}
