package unnamed;

/**
 * Implemented by the activity that holds both list fragments, so a change made in one list can
 * reload the other.
 */
public interface AppListHost {
    void refreshInstalled();

    void refreshArchived();
}
