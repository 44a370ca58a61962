/*
 * Start screen that adds a NewsFragment and opens NewsActivity for the news item the user selects,
 * passing its id. Each time the screen resumes, including returns from other screens, it starts an
 * event sync through EventUpdateService.
 */
package at.ac.garlario.or2015.or2015.activities;

import android.content.Intent;
import android.os.Bundle;

import at.ac.garlario.or2015.or2015.R;
import at.ac.garlario.or2015.or2015.fragments.NewsFragment;
import at.ac.garlario.or2015.or2015.models.News;
import at.ac.garlario.or2015.or2015.services.EventUpdateService;

public class MainActivity extends MenuActivity implements NewsFragment.OnNewsSelectedListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, NewsFragment.newInstance())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventUpdateService.startSync(getApplicationContext());
    }

    @Override
    protected int getNavigationPosition() {
        // Index 0 among the navigation positions the MenuActivity screens return; Venues uses 4
        // and More uses 5.
        return 0;
    }

    @Override
    public void OnNewsSelected(News news){
        Intent intent = new Intent(this, NewsActivity.class);
        // The id is passed under a literal key, not a shared constant.
        intent.putExtra("PARAM_NEWS_ID", news.getId());

        startActivity(intent);
    }
}
