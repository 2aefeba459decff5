// PLACEHOLDER-P0809
package app.wheel;

public interface OnWheelChangedListener {
}
