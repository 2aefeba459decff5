// PLACEHOLDER-P0809
package app.datepicker;

public class ItemModel {
}
