package app.data;

/**
 * Holds one title string; the field is null until something assigns it.
 */
public class StringHolder {

	public String title = null;
}
