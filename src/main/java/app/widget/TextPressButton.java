// PLACEHOLDER-P0809
package app.widget;

public class TextPressButton {
}
