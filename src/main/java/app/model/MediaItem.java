/*
 * Plain data record for one media entry: display name, content URI string, file path, plus size
 * and duration, which the three-argument constructor leaves at zero.
 */
package app.model;

public class MediaItem {
	public String name;
	public String uri;
	public String path;
	
	public int size;
	public int duration;
	
	public MediaItem(String name, String uri, String path) {
		super();
		this.name = name;
		this.uri = uri;
		this.path = path;
		
		
	}
	
	public MediaItem(String name, String uri, String path,int size,int duration) {
		super();
		this.name = name;
		this.uri = uri;
		this.path = path;
		this.size = size;
		this.duration = duration;
	}
}
