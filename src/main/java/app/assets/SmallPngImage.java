package app.assets;

/**
 * Holder of one image as Base64 PNG text (the image of the original is not in the tree: this holds
 * a small plain placeholder image).
 */
public class SmallPngImage {
    public final String green0xFF = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEklEQVR4nGMwnmn8Hx9mGBkKAIMXf4H9DA04AAAAAElFTkSuQmCC";
}
