package app.data;

/**
 * Holds the path of the video to play; the field is null until something assigns it.
 */
public class StringHolder {

	public String path = null;
}
