package app.bank;

/** A transaction type to query by: its code (empty for all) and its name. */
public class TradeItem {
    private final String type;
    private final String name;

    public TradeItem(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
