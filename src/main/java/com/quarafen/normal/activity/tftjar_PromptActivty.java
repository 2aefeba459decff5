/*
 * Shows a full-screen, portrait, untitled prompt page built from a QrCodeView and set up entirely
 * from the launching intent's extras. The "title" extra fills the title bar, and the "drawable"
 * extra picks an optional bottom image. The "mark" extra is kept in a field until the confirm
 * button is pressed. Confirm runs goBack, which may open tftjar_loginActivity before closing this
 * page, so mark decides where the user lands next. The left title-bar icon is hidden, which leaves
 * confirm as the in-view way out.
 */
package com.quarafen.normal.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import app.assets.EncodedImageTwo2;
import app.codec.BitmapCodec;
import app.ui2.QrCodeView;

/**
 * Prompt page launched with the extras "mark", "title" and "drawable". Its only state is the view
 * it builds and the mark it reads in onCreate.
 */
public class tftjar_PromptActivty extends Activity {
    /**
     * Built in onCreate and used as the whole content view. This activity touches only its
     * titleBar, confirmButton and bottomImage children.
     */
    private QrCodeView contentView = null;
    /**
     * Copy of the "mark" extra, read once in onCreate and checked only by goBack. Bundle.getInt
     * yields 0 when the extra is absent, and with 0 goBack only finishes.
     */
    private int mark = 0;
    /**
     * Value a caller puts in the "drawable" extra to select the bottom image in onCreate's switch.
     * It is public so launching code can pass the same number.
     */
    public static final int reset_password_success = 258;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is created before setContentView so it can be handed over as the whole content
        // and its children configured afterwards.
        contentView = new QrCodeView(this);
        // Android accepts window feature requests only before content is set, so this call has to
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(contentView);
        // The launching intent must carry extras, because the bundle is read without a null check.
        // Each getInt below returns 0 for a missing key.
        Bundle bundle = this.getIntent().getExtras();
        mark = bundle.getInt("mark");
        contentView.titleBar.titleText.setText(bundle.getString("title"));

        // Hiding the left icon removes the title bar's own back control, so the confirm button
        // below becomes the page's in-view exit.
        contentView.titleBar.leftIcon.setVisibility(View.GONE);
        // Confirm runs goBack, which decides between opening login first or just closing.
        contentView.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // Only the reset_password_success code (258) is handled. Any other value, including the 0
        // that a missing extra gives, leaves bottomImage as QrCodeView set it up.
        switch (bundle.getInt("drawable")) {
            case reset_password_success:
                ImageView bottomImage = this.contentView.bottomImage;
                // the image data is a constant of this holder; creating it is kept for its constructor
                new EncodedImageTwo2();
                // Image data kept inline as one string constant, with no resource file behind it.
                // It is decoded below each time onCreate reaches this case.
                String content = "iVBORw0KGgoAAAANSUhEUgAAARkAAAAlCAYAAAB23511AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6MjY5RDk2NzlFMUQ5MTFFNDkzQzZEOTMzMjg0QTI3NjMiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6MjY5RDk2N0FFMUQ5MTFFNDkzQzZEOTMzMjg0QTI3NjMiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDoyNjlEOTY3N0UxRDkxMUU0OTNDNkQ5MzMyODRBMjc2MyIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDoyNjlEOTY3OEUxRDkxMUU0OTNDNkQ5MzMyODRBMjc2MyIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PqAfDfEAABC/SURBVHja7F3PcdtOD4U9voupQEwFUioQU4GUCsxccrVSgekKLB/ji+kKTFcQqgJTFYSu4EdVkE/yAOETsktySUqW83lnOHH0Z8nFAg8PWOzq5Pfv33R7e0sVzd9cBV/v7b29N7c221z55sr+4TGOeZzEOBF/+/btD16cNegg2VyjzXWzuaJ3sHlv782pLTaXx4aY/0Pj8hhYtpgwNIBOKP85bdCZfPiCBfb/0OabKwV0PsSEBXzfrYxj/tu1hTzBdV7HO0KZB3z9iyAzaDmfxzhHMYPlf5vrjgFmvbnuN9cSPkcuTCbjL0+OVDn7NPSQlUGQeTvmkz17gu01Nbx/DkrapPk86dv2lZXBBDBPrBRzy2cO3SJ+lgG89vVInq2PloHheXztk9EsQJf3obPnjAcpjyPZhEYvY7y9vY3YZjJXkJG4cm5QeJ+F5wPCHbrJMyQtQzmPx6YV/bkHRZ+xwHMw8oAVYKQ+u+QxBBbQqWs5G+cdXzkrglb4e1YUAaTXNubCYij/CshIG7H37wKiHoBVXOEoByzDvvNAic3pbgDGB+aftgGZgj2OGHXI11CFGCE/yKGAJWTkJPi/SxuzQAbq9S89jSPmvpd8r4Hlc48wQTKGdQtFjPk+F/z8vsGIQ2BKd/x+8orGtwDn9dukpG+0+XzNLe+1CYUXoEMmJyKO8pn2n2j2GRP8DcBMLOytcU4GB7kd1K/Ndcmv3bAxEA9un+HUjO9f8DPcAcBgeOFKZSP2LB/Zy7dVgiovPTEAzFflIQQkRjDeNswsYiUbVHi7FObuWELgmQLLt9oiBsutjv5UrPQ7M4GoZT5koABFO8y5ei/dgyw9BrtfbHMaYGgTPqUuIONzhwUbtc/K+ZH/TmDg9x0HNObvF2ROXmb8njCD7YR9YtbR1ZNKqJcrb08qzAkgtAoagBEKe2vQVxZvJspwDgCUdgA2ef4plUk4j5U757kcV9Du12hzCFOTNwwy23lb8d8r+JvAZtrkS0KLYyKYxwHbZ8KvTVin+kg6+1QmfC8qPrfUL5xtqI7HDxWBYosxTWHidaJwDAO9aTGQhPtfQcyqQy+dc5hZEN44OEdaG0D/I6DudW1J9lWRhHYTuBHLbQpsUBRz2DFe14r+yPdZ8HPonNMx1W0E4BGPlcV4MH/IgguD7MeKoT3w3xcA/l3C1DV/dwzMYsRzPgd9w8/uI3dGgA9DW6h7BhMsQBOCwS950nVS1YfO2uYvFnzvkUGALnRy5hjHB3BV5UnkWYRBZYZ+vBrhJzABcwAYnY9JeRyLHr34gu81InOSed9Lqj44h38hVAqUB5+ADlV9J6rQqzahGIE9Plnu57NzW/NreU8gIw45Y7sRW804NDQ6rzMQ0vZL16CEkcFwpcgmojJh17Y4L+UHHgMSi3HkNcYzBvYwMdBHVN4xPPvUgsIZX+jt+0r+RhyeDAz3vwLFWfRsEDZjXdH+6n/06tlzg5BSG6/oXXZkbCvhNMGcn9fGENAIbY6rieHH0FfG3xkqsPnCsp6CDV8q9u/3KEcPUiQyjkwB6V/O/uTHjx9I52zgggpw2TI8qmo5C7CJUqYMLJ/4sw9kTmDaJlti/pTKRDKGadcGCrjsyDIClfORUFFCowCoeJfKUCk1mABLmhoUvC+lm/HzZxZWuCbzCpeA/8zAsrAda72MLk0gQ35kSmV9GcpjxjKZARPKDX2kFtnYbA8Z+sSg8yl1W9bGZ1rxfQpwLk+gcy/s/9u3by+O84T3Ls0q2IDJwO8ZQX1gHllLhQiprNn43CDs+Q0oLgb1aPHOUgMjK1OxRcjC0C5q7t3k+Zq0DCYL81HPjvRW4vGUxyn93FOZ5E1B6a6o3cpGFXj+dACJGSQoyWJABYDPMa1+tQ0Z0dHhSqy0TxWGL1HDEPRj3DB6CGm3xANDZdeVS8m/DhXA+GQuZ/ljL9uVppOaDZIB7WbDhfF8ZAXWdSYrqi9r78JiEJCwfW8RbmSgCANLnzFQxFFPDM40Bin8W7SY/CfoQ9hWDiCUw/iayLhNiCQgPlYhd2BgAA9UVoyicqJsEbz6AvZDNzRMW2uitxhpaFkgIwosLNVnoJqBHlQtVtjY6oCdVMyvheDUMBH9x9FtAOYFN04t3nEMzCWHvIkoQw6G6vPN1y0NTseZTROEOl5uQ/9GEF/eA7NYg8FjmNPWQGULQaIAZsnePjKEbi5ASQBSuXptAHMzNMg5YHbYNk+TWULsyDJPJ5aEaKQM1Brjv3ITdlzFsGTv27AiL/OloWOMFMuTpK/U4lxzaGari8oh6vhKu0vqTezzgfuWXJ7c02Ob+bIBE1kAEfb5RQDGBjJz8DIE9EzYhlaOAvIJgeNkRcCA6kItH/ILVxwiSQzYJoeRwr2F9iVAZwVcPbhv0kIZt0b4H0/WVLEXyaHcseduw5KWBsMkSAhKHuaGX7+kv5dYuwCo1h0CptLUwdwrgA3V2I4l9IlZL64t45vB+xgibfX1A+vaknbLP6raAsJqqc2aQt+P3PcVg1aV/RVUVoQHDQEGHaKsUi6ZUYnNpJtIKOZUw8vYNgCzM7YzJRzJq4jiSzgUwecKCzXMWiik7OAMYfCZZQJD5T1FUFNGdVlujx1A5pzKJeqx8uZDKpepMaRx8QLXCgxwb5KMwWclGlFZOt7Ww+J83BnkHfB9YgAa1xKAqtDahZVGYISRMuZRB4badwtVvsskbwGgiSHHFIGBjwD04wb3vYA8nYDOogYIuxzFYtokLLqfULlggk5UHMt3SfTqdsYbmx4gTsv535QHeQHK4Fni7JDcVi0CKpfaChbcpCZWRZB5MPQ54WtOu5nvqlwQMdCMyb5hMVNeumlbQKiVKUWQ+yfA6EbUz1k9vgKMAZX7mGRVRIAmAaDvuuK0AIV0YTE6xAs7hsF9tgj09BnyDhP1bHoV857HJfkSXPEbUP3mVGERa6pO0sqczqD/tity4uD0OGLLfC7Ydl4SwXJI1QZPxFlvD67KJVyaGZA5M4DJgCm9vi74vcgBLRPFGCYs0HVF7sUz5DI+coz/gemiMAJX5cyYeq4VCKU8tseWCp8YjFcYxAUkS30A3K75AqxjuFGsLAewPAew7lqjg55+CI6qjsU8VziTtmFw3yAj21d85WgK9blnDls+gtO9ZBlPIGy6r2F7CDDacUtiX3Jgkh+Z1OTCmjoJ1BsZR1rjpDM8BQ/GnWJOJm3gyVYsRFsSa+mAnjHtrnbcM2Dg0lxiYT83HA8GtHu0RAGhCBloa5WQCLwOKvw5lUt24Z6UeEK7h2NlHQEmraDkGch/qahw1OG+Y8P3qyqhIxVWFRaGcyz7l3RtiWfRH5/KsgHtKCXkiUCXhpaczh2Vy8SZQa6yJUWA69Hg2NrO4ycIg5oC/E4uj0Om7XMNN6zmxR7PtgfOMMXJ1Q3TitClC5XH/VAILAsw6oWFbcwbGFrTllNZLCXKocHkmV/bx5Gjcu+BxTu6tpECZMxtYWJ1TLuJ36IjwKRqDFUFfx7tboSMK/I0x7pJcmQAGZtsiP4uXKsC47wm3MG9cCvaXaChjo6qF9bI6ZcBPsup4QYIMJ/A4APqvgKxsAh4BrmfRQtFn9NuRW7T5fQZT9YUwj6MR8fUf2m7X+Fxsg79acqNicgI5lCDwqgFk5FE55Pqa1Ujswg+HzswnGNsaY18BjAWYTFjCxDh/FdFBIWyH62zyz2A89hx/BJNrCSMOrV8OVPeyOP8S9rhYWPaXcIdQD4iVoZf1QKgsL9Z0a9Z4CNHYy24vysOw26UHPZxHu4Q8hikQhdXw/Kgv88cR0u+B4+NyOHzGbNTPD/n0iEkDKk8SwTZi4S8eYWyXih9QKNEeRzrWdKBYUxeDfBLMd1lzwCgw617arbg4UoKnlhnvAbODUEpwZyM6UOa7hbspYbkftizLI+fQ/j1DJMW0u6ZNHODIYlnLqhMNo8gH3SlYlOXySwgkYb3vusBWJsoSdaBss4UKOa0e2aNpt4JgLSEhysYr+vcSjLTb5CTW1R4yFh5/mNvUuvyZPH0vgLMdYtw3sYeHtkZnoDOr2g/u+ojttURmeuwqkDmj92cOcRmhaLcLtRan5XiMbIHVJakY5+y38hTuYYVMK1UPSseyN0GGGwHOI1ajNmlhZZQtQmNXYBcUDESB0YnYxsBCGU1jLQAOTfxnLiEi68lKqx7pOPeQhCArqQV9uKD/DOep8uexjYzRAYSZuU9h5pyxMlQjdM0nzsgg6fjnfXwID7VH83g024hT0RlnYgJFELa3TSYUP0RECF8PnN4djk6wlYCvuoxLxOofkcqps4d+xpY5Jc5KhICTdoAaBJH/UB28p3KgsScdjf/hfQ2mujmTc2cFWre+wLQWIWr5wZm3ndOJgc7u64Z8+D29jZnHQpPexhsRvWbIucGAccViBtAjmHWAGB8QPWFo4EhwKwN4UDbs3abKKo+ktPlPgsGqnUPOQwBmhUDV0ruG12rAGkATHbBirpWcm8qZ8nfhHT4HdqB0o2o5nOFhYWsOjxDZMiH6ZCqryZRCG5dueO0xlUF05JjUrY2mZ5WIFeTllP58wt9tgLCoa1Qf/G/XoXg2+ZjAiqL+kI1eQH1WxBm6j9qKXtR5r5+mdAENAF1+8G1hfL6sbrXmtzOuAmpLECTn33xX4nNhA1AMVP/Tjo6rRntHkp1pXIx33sGGTxqVEJ5nf/Z0b1tSczm8gnq6k4NnT41pFs+HeYX/0IW5qXQL6VYASD7fQuDy6ncDBmr+/Z9oti5em5dWR1QuXXDdnkKGPoEQQ00UtUdtpw3WU0yHfcpKxaeg5x1Hy6V5n0anaszWwCg5hZm1FRXn/n6ROWh8ALifTt73DwrTj9QIFlURDkvW5XOLDHknMxVnHJjfaLZPgunJMaUJOEdxPA5TPya2mfY54Y4M1GA6itQaso0QjL/XIvkpdCAL5WnsjUpZIv2JG/M0YiRpA7jDmGelrTfn/s9JJPJqDy0rapNAJRSmOeio+PKYLyos7YCPtTbNgxHQHBaEdIaQWbDZv7o5pkFKYdUJlvFg45U0gtpf3ygCZYS9kt+xqEKPYoWChqTOVOekfn4Q9k1nlSwlpD+3skq3x3AxLVtQ5aBR/tZuhSgkU1wssmyiYw1wPTJdrdz/0Cv12QzcFN99/bgiD2Yl217BEcsZ0F5Bt2V8pDCwTaGFamDxuB+ZqE5l2wEtoO3C9rdjn/I6swIwG8Mz5w7TlRcY+ijFoAVUfWPzJnOG85U7D62eB5PGVgfO6frgEZY1jntrjwVr8Rgtrr2gfuN2AgOqXtFw5BEtozEDfpzCdUi+nsldNrQYckCiovOrFVoT32BzMIQDkl9SkzlSWiyOnLImBgnJ+ngHeYVAJpTWYuTU3nmrNRGpBYFeKq55woAJaugr1Vj+krlkajpgQwspPIQ6pEllBYZ3O05lJO5x/6PcY9TyFdeE+K5GHxg0dklOCUMx3wqC2HTFvqCqYi8gqXV9ll1xq9tDwqeG3tFb6NC08aIfGX4bY1WzoSR08EK1WdKb7/5VJ45UlV6cIixbu/zcw/h2L7l94vK+ihiVubKZmQ1sYu+9hEyCuB91j9L6wIydRPscnL6e3tvfTVMpgZvTP9i2t1FPX6D8hf7l/ZBnSfzV2tTjLed4C+0vyK19/beqsIQXJB4a/q3DTXrDq069pZy2C6HW9XOQdttBcm7vr+3V1Lwt8yeJZkevvF5iMlhRfl/AgwAeTCK9d5Se/IAAAAASUVORK5CYII=";
                // BitmapCodec.decodeBase64Bitmap turns the string into a bitmap, which replaces
                // whatever bottomImage showed before.
                bottomImage.setImageBitmap(BitmapCodec.decodeBase64Bitmap(content));
                break;
        }
    }

    /**
     * Closes the prompt, first opening tftjar_loginActivity when the caller passed mark 4. For
     * example, mark 4 starts login and then finishes, while mark 0 or any other value only
     * finishes and returns to the previous activity on the stack.
     */
    private void goBack() {
        if (mark == 4) {
            this.startActivity(new Intent(this, tftjar_loginActivity.class));
        }
        // finish runs for every mark value, so this page never stays on the back stack after
        // confirm is pressed.
        this.finish();
    }
}
