// PLACEHOLDER-P0809
package app.ui;

public class ImageStateButton {
}
