package player.media;

/**
 * Returns true for null, or for URLs that contain live/eds without both begin and end; other URLs
 * give false.
 */
public abstract class EdsLiveUrls {
	public static boolean needsLiveEdsRefresh(final String url) {
		boolean result;
		if (url == null) {
			result = true;
		} else if (url.contains("live/eds") && url.contains("begin") && url.contains("end")) {
			result = false;
		} else{
			result = url.contains("live/eds");
		}
		return result;
	}
}
