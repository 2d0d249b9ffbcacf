/*
 * Read-only view of an event with a count, label and duration.
 */
package unnamed;

public interface CountedEvent {
    int getCount();

    String getLabel();

    long getDuration();
}
