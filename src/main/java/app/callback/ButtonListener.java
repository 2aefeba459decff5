package app.callback;

/** Told when the button of a single-button dialog is tapped. */
public interface ButtonListener {
    void onButtonClick();
}
