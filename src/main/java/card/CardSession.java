package card;

/** The card in use, kept statically for the screens and transactions that follow its reading. */
public class CardSession {
    public static String cardHolderName = "";
    public static String cardNumber = "";
    public static String field62Data = "";
}
