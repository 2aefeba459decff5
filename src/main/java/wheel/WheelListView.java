// PLACEHOLDER-P0809
package wheel;

public class WheelListView {
}
