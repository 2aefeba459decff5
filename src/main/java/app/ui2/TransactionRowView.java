// PLACEHOLDER-P0809
package app.ui2;

public class TransactionRowView {
}
