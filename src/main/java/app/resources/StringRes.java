// PLACEHOLDER-P0809
package app.resources;

public class StringRes {
}
