package unnamed;

/**
 * What an ad shows: a still image or a video.
 */
public enum AdType {
    AD_TYPE_IMAGE,
    AD_TYPE_VIDEO
}
