/*
 * Shows the social program layout and starts TextActivity for the button that was clicked.
 */
package at.ac.garlario.or2015.or2015.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import at.ac.garlario.or2015.or2015.R;

/**
 * The social program's pages; each button opens the TextActivity page mapped to its id.
 */
public class SocialProgramActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_program);
    }

    public void openTextActivity(View view) {
        Intent intent = new Intent(this, TextActivity.class);
        // The clicked view's id is what TextActivity receives, so each button's id in the layout
        // picks the page.
        intent.putExtra(TextActivity.PARAM_FILENAME_ID, view.getId());

        startActivity(intent);
    }
}
