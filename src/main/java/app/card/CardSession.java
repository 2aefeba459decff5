package app.card;

/** The card in use on the void screens (the card number of the chosen transaction). */
public class CardSession {
    public static String cardNumber = "";
}
