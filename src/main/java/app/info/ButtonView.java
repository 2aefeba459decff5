// PLACEHOLDER-P0809
package app.info;

public class ButtonView {
}
