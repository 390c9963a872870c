/*
 * Stand-in for the maker's rating library (not served): a screen that shows the calling app's icon
 * and name and asks for a rating. "Rate" opens the app's store page and answers 1, "Uninstall"
 * answers 2, both as RESULT_OK with the int extra RESULT_BUTTON_EXTRA; Back leaves it cancelled.
 */
package com.ralnevel.ratingdialoglib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RatingActivity extends Activity {

    public static final String RESULT_BUTTON_EXTRA = "RESULT_BUTTON_EXTRA";
    private static final String ICON_EXTRA = "ICON_RES";
    private static final String NAME_EXTRA = "APP_NAME";
    private static final String PACKAGE_EXTRA = "APP_PACKAGE";

    public static Intent createIntent(Context context, int iconRes, String appName) {
        return new Intent(context, RatingActivity.class)
                .putExtra(ICON_EXTRA, iconRes)
                .putExtra(NAME_EXTRA, appName)
                .putExtra(PACKAGE_EXTRA, context.getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        column.setPadding(32, 32, 32, 32);

        ImageView icon = new ImageView(this);
        icon.setImageResource(getIntent().getIntExtra(ICON_EXTRA, 0));
        column.addView(icon);
        TextView question = new TextView(this);
        question.setText("Do you like " + getIntent().getStringExtra(NAME_EXTRA) + "? Please rate it.");
        column.addView(question);
        column.addView(button("Rate", 1));
        column.addView(button("Uninstall", 2));
        setContentView(column);
    }

    private Button button(String text, final int answer) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answer == 1) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + getIntent().getStringExtra(PACKAGE_EXTRA))));
                }
                setResult(RESULT_OK, new Intent().putExtra(RESULT_BUTTON_EXTRA, answer));
                finish();
            }
        });
        return button;
    }
}
