// PLACEHOLDER-P0809
package app.receipt;

public class StatusFlipper {
}
