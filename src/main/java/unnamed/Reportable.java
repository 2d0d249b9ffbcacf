/*
 * Renders an object as a header line and a matching data row.
 */
package unnamed;

public interface Reportable {
	public String toRow();
	public String toHeader();
}
