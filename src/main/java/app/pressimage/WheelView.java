// PLACEHOLDER-P0809
package app.pressimage;

public class WheelView {
}
