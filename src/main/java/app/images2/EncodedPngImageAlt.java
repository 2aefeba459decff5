package app.images2;

/**
 * Holder of one image as Base64 PNG text (the image of the original is not in the tree: this holds
 * a small plain placeholder image).
 */
public class EncodedPngImageAlt {
    public final String pngData = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAE0lEQVR4nGM4c+bMf3yYYWQoAAC3adjBU81U4QAAAABJRU5ErkJggg==";
}
