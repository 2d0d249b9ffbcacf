/*
 * Read-only view of an event identified by name, id and timestamp.
 */
package unnamed;

public interface IdentifiedEvent {
    String getName();
    String getId();
    long getTimestamp();
}
