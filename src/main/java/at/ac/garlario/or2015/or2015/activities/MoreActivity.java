/*
 * Screen that hosts MoreFragment and routes its item clicks through a single handler keyed on the
 * clicked view's id. The social program opens its own activity and restaurants opens a bundled
 * PDF. Every other id goes to TextActivity, which maps the id to an HTML asset.
 */
package at.ac.garlario.or2015.or2015.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import at.ac.garlario.or2015.or2015.R;
import at.ac.garlario.or2015.or2015.fragments.MoreFragment;
import at.ac.garlario.or2015.or2015.helper.AssetHelper;

public class MoreActivity extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, MoreFragment.newInstance())
                    .commit();
        }


    }

    public void openTextActivity(View view){
        int id = view.getId();
        switch (id) {
            case R.id.social_program:
                startActivity(new Intent(this, SocialProgramActivity.class));
                break;
            case R.id.restaurants_and_lunch:
                AssetHelper.showPDF(this, "texts/Venue_Restaurants_und_Cafes.pdf");
                break;
            default:
                Intent intent = new Intent(this, TextActivity.class);
                // The clicked view's id itself is the lookup key. TextActivity maps it to a
                // filename and finishes at once if the id has no mapping.
                intent.putExtra(TextActivity.PARAM_FILENAME_ID, id);

                startActivity(intent);
        }
    }

    @Override
    protected int getNavigationPosition() {
        // Navigation index 5 for this screen.
        return 5;
    }
}
