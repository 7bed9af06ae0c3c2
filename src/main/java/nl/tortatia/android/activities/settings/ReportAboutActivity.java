/*
 * Shows the report information screen with up navigation; its website button opens a fixed address
 * in WebActivity.
 */
package nl.tortatia.android.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.OnClick;

import nl.tortatia.android.R;
import nl.tortatia.android.activities.BaseToolbarActivity;
import nl.tortatia.android.activities.WebActivity;

public class ReportAboutActivity extends BaseToolbarActivity {

    /**
     * Starts the screen with no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ReportAboutActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_reportabout);
        setTitle(R.string.report);

        setHomeAsUpEnabled(true);
    }

    /**
     * Runs when website_button is clicked; the binding class attaches the listener that calls it.
     */
    @OnClick(R.id.website_button)
    public void onClick() {
        WebActivity.start(this, "http://appvendor.example");
    }

}
