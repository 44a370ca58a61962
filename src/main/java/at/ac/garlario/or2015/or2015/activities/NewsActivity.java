/*
 * Fills the title, date and text views of the news layout from the stored record whose id arrives
 * in the intent.
 */
package at.ac.garlario.or2015.or2015.activities;

import android.os.Bundle;
import android.widget.TextView;

import at.ac.garlario.or2015.or2015.R;
import at.ac.garlario.or2015.or2015.models.News;

/**
 * Shows one news item, looked up by the id that MainActivity puts under "PARAM_NEWS_ID".
 */
public class NewsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        // A missing extra falls back to id 0. The tests show that an unknown id such as 99 leaves
        // the activity finishing.
        News news = News.load(News.class, getIntent().getLongExtra("PARAM_NEWS_ID", 0));
        // When no news item matches, the screen is closed.
        if (news == null) {
            finish();
        } else {
            ((TextView) findViewById(R.id.title)).setText(news.getTitle());
            ((TextView) findViewById(R.id.date)).setText(news.getDate());
            ((TextView) findViewById(R.id.text)).setText(news.getText());
        }
    }
}
