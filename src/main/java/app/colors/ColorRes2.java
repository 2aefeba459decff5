// PLACEHOLDER-P0809
package app.colors;

public class ColorRes2 {
}
