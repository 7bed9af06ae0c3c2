/*
 * Shows the terms and conditions screen with up navigation; its website button opens the terms
 * page in WebActivity.
 */
package nl.tortatia.android.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.OnClick;

import nl.tortatia.android.R;
import nl.tortatia.android.activities.BaseToolbarActivity;
import nl.tortatia.android.activities.WebActivity;

public class TermsActivity extends BaseToolbarActivity {

    /**
     * Starts the screen with no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, TermsActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_disclaimer);
        setTitle(R.string.terms_and_conditions);

        setHomeAsUpEnabled(true);
    }

    /**
     * Called by the debounced listener the binding class attaches to website_button.
     */
    @OnClick(R.id.website_button)
    public void onClick() {
        WebActivity.start(this, "https://www.appvendor.example/algemene-voorwaarden");
    }

}
