package app.images2;

/**
 * Holder of one image as Base64 PNG text (the image of the original is not in the tree: this holds
 * a small plain placeholder image).
 */
public class PngImageDataSecond {
    public final String btn_three_press = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAE0lEQVR4nGOYOXPmf3yYYWQoAADqHbKB3umBfQAAAABJRU5ErkJggg==";
}
