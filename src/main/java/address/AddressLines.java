/*
 * Plain mutable holder; both fields stay null until a caller assigns them.
 */
package address;

/**
 * The two display lines of a position, such as latitude and longitude, or a zone and its grid
 * reference.
 */
public final class AddressLines {
    public String first;
    public String second;
}
