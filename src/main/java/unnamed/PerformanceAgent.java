package unnamed;

import android.content.Context;

/**
 * Named timing intervals plus switches for recording and suspension.
 */
public interface PerformanceAgent {
	
	/**
	 * Start an interval with the name 'id'
	 */
	public void startInterval(String id, OperationType type);

	/**
	 * Ends the interval with the name 'id'
	 */
	public void stopInterval(String id);
	
	/**
	 * Returns interval with the name 'id'
	 */
	public Reportable getInterval(String name);
	
	/**
	 * Activate performance measurement for the application context. 
	 * 
	 * @param ctx current application context
	 */
	public void start(Context ctx);
	
	/**
	 * Deactivate performance measurement. 
	 */
	public void disable();
	
	/**
	 * Activate performance measurement. 
	 */
	public void enable();
	
	/**
	 * Returns whether performance measurement is enabled or not. 
	 */
	public boolean isEnabled();
	
	/**
	 * Resume the measurement after a suspension. 
	 */
	public void resume();

	/**
	 * Returns whether measurement is currently suspended.
	 */
	public boolean isSuspended();
}
