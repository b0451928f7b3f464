package unnamed;

/**
 * One row of the details screen.
 */
public class InfoItem {
    public final String key;
    public final String value;

    public InfoItem(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
