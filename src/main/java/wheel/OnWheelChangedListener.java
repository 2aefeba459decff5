// PLACEHOLDER-P0809
package wheel;

public interface OnWheelChangedListener {
}
