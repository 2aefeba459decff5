// PLACEHOLDER-P0809
package app.callback;

public interface ButtonListener {
}
