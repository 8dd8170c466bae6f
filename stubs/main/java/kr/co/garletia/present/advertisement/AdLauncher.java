package kr.co.garletia.present.advertisement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad SDK, which can't be had here: MainActivity opens each ad through it, and it
 * shows a placeholder ad screen for the kind asked, which the user closes with its 닫기 button.
 */
public class AdLauncher extends Activity {

    private static final String EXTRA_TYPE = "type";

    /** Opens the placeholder screen of an ad of the given kind. */
    public static void show(Activity from, AdType type) {
        from.startActivity(new Intent(from, AdLauncher.class).putExtra(EXTRA_TYPE, type.name()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView placeholder = new TextView(this);
        placeholder.setText("광고 " + getIntent().getStringExtra(EXTRA_TYPE));
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.DKGRAY);
        Button close = new Button(this);
        close.setText("닫기");
        close.setOnClickListener(view -> finish());
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(placeholder, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        screen.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(screen);
    }
}
