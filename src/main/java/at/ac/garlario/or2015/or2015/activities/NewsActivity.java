package at.ac.garlario.or2015.or2015.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import at.ac.garlario.or2015.or2015.R;
import at.ac.garlario.or2015.or2015.models.News;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows one news item, looked up by the id that MainActivity puts under "PARAM_NEWS_ID".
 */
public class NewsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
    }
}
