package callback;

import java.util.Map;

/** What the trade presenter asks of its screen: show a text, and query the server for a card's transactions. */
public interface QueryCallback {
    void showMessage(String message);

    void showToast(String message);

    void onQueryCrd(Map<String, String> params);
}
