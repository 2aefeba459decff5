/*
 * Holds four ints, a string and two doubles. toString formats all seven fields with the pattern z,
 * which is prepared once in the static block. b() parses that text as a JSONObject and wraps it in
 * a one-element JSONArray, returning null when the text is not valid JSON.
 */
package cn.jpush.android.a;

import cn.jpush.android.util.x_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class a_2 {
    private static final String z;
    private int a;
    private int b;
    private int c;
    private int d;
    private String e;
    private double f;
    private double g;

    // XOR-decoded at class load; used as the format in toString()
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int i = 0;
        if (length <= 1 || length > i) {
            do {
                int index = i;
                char[] target = chars;
                while (true) {
                    char ch = target[i];
                    int key;
                    // The key repeats every five characters, so characters 0 and 5 are XORed with
                    // the same value.
                    switch (index % 5) {
                    case 0:
                        key = 94;
                        break;
                    case 1:
                        key = 87;
                        break;
                    case 2:
                        key = 103;
                        break;
                    case 3:
                        key = 98;
                        break;
                    default:
                        key = 102;
                        break;
                    }
                    target[i] = (char) (key ^ ch);
                    i = index + 1;
                    // With a non-empty array the inner loop handles one character and breaks, so
                    // the outer do-while advances one character per pass until i reaches length.
                    if (length != 0)
                        break;
                    target = chars;
                    index = i;
                    i = length;
                }
            } while (length > i);
        }
        z = new String(chars).intern();
    }

    public final int a() {
        return this.a;
    }

    public final void a(int value) {
        this.a = value;
    }

    /**
     * This String overload of a sets e, not the int field a.
     */
    public final void a(String value) {
        this.e = value;
    }

    public final JSONArray b() {
        JSONArray array = null;
        array = new JSONArray();
        try {
            Object json = new JSONObject(toString());
            array.put((JSONObject) json);
        } catch (JSONException jsonException) {
            a_2.class.getSimpleName();
            jsonException.getMessage();
            x_2.f();
            // On a parse failure the caller gets null rather than an empty array.
            array = null;
        }
        return array;
    }

    public final void b(int value) {
        this.b = value;
    }

    public final void c(int value) {
        this.c = value;
    }

    public final void d(int value) {
        this.d = value;
    }

    @Override
    public String toString() {
        String str = "";
        try {
            // The argument order puts d before c, so the pattern's third slot receives d and its
            // fourth receives c.
            Object[] args = new Object[7];

            args[0] = Integer.valueOf(this.a);
            args[1] = Integer.valueOf(this.b);
            args[2] = Integer.valueOf(this.d);
            args[3] = Integer.valueOf(this.c);
            args[4] = this.e;
            args[5] = Double.valueOf(this.f);
            args[6] = Double.valueOf(this.g);
            str = String.format(z, args);
        } catch (Exception ignored) {
        }
        return str;
    }
}
