package app.media;

/**
 * Turns an image location as the backend stores it (an image id) into a URL: a location without
 * a scheme ("//host/path") gets https.
 */
public class ImageUrls {

    /** The URL of the location, or null for null. */
    public static String toUrl(String location) {
        if (location == null) {
            return null;
        }
        return location.startsWith("//") ? "https:" + location : location;
    }

    public static String resolve(String location) {
        return toUrl(location);
    }

    public static String forImageId(String imageId) {
        return toUrl(imageId);
    }
}
