// PLACEHOLDER-P0809
package app.wheel;

public class TextWheelAdapter {
}
