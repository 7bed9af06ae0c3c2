/*
 * Shows the static info screen with the toolbar's up arrow enabled, and opens the company website
 * in WebActivity when the website button is tapped.
 */
package nl.tortatia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.OnClick;

import nl.tortatia.android.R;

public class InfoActivity extends BaseToolbarActivity {

    /**
     * Starts the screen from any Context.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, InfoActivity.class);
        context.startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_info);
        setTitle(R.string.info);
        setHomeAsUpEnabled(true);
    }

    @OnClick(R.id.website_button)
    public void onClick() {
        WebActivity.start(this,"http://company.example");
    }
}
