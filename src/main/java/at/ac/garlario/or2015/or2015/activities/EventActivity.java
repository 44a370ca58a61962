/*
 * Shows a single event, chosen by an id passed in the launching intent, by hosting an
 * EventFragment for it. The options menu offers sharing and adding or removing the event as a
 * favorite. The event is reloaded from storage by `event_id` each time it is needed: to build the
 * share intent, to toggle the favorite flag and to refresh the favorite controls. The favorite
 * menu item references are captured in onCreateOptionsMenu, and `updateFavoriteViews` depends on
 * them being set.
 */
package at.ac.garlario.or2015.or2015.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import at.ac.garlario.or2015.or2015.R;
import at.ac.garlario.or2015.or2015.fragments.EventFragment;
import at.ac.garlario.or2015.or2015.models.Event;
import at.ac.garlario.or2015.or2015.models.Speaker;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class EventActivity extends AppCompatActivity {
	/**
	 * Intent extra key for the event id, read as a long; Bundle.getLong yields 0 when the key is
	 * absent.
	 */
	public static final String EVENT_ID = "EVENT_ID";

	private ShareActionProvider mShareActionProvider;
	long event_id = 0;
	/**
	 * Both favorite items are kept so `updateFavoriteViews` can show exactly one of them; they
	 * stay null until onCreateOptionsMenu runs.
	 */
	private MenuItem removeFromFavoritesMenuItem = null;
	private MenuItem addToFavoritesMenuItem = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		event_id = getIntent().getExtras().getLong(EVENT_ID);

		// On recreation the fragment manager restores the existing fragment, so adding it again
		// would stack a second EventFragment in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, EventFragment.newInstance(event_id))
					.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.event, menu);
		// Locate MenuItem with ShareActionProvider
		MenuItem item = menu.findItem(R.id.menu_item_share);

		// Fetch and store ShareActionProvider
		mShareActionProvider = (ShareActionProvider) MenuItemCompat
				.getActionProvider(item);

		// The share intent is built once, when the menu is created, so it carries the event data
		// as it was loaded then.
		mShareActionProvider.setShareIntent(getShareIntent());

		removeFromFavoritesMenuItem = menu
				.findItem(R.id.menu_item_favorite_remove);
		addToFavoritesMenuItem = menu.findItem(R.id.menu_item_favorite_add);

		// The two menu items must be assigned before this call because `updateFavoriteViews`
		// dereferences them.
		updateFavoriteViews();

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Builds a plain-text ACTION_SEND intent whose subject is the title, the first speaker's full
	 * name if there is one, then slot and room. Example: title "A", speaker "B C", slot "S1", room
	 * "R1" gives "A\nB C\nS1, R1". If the event cannot be loaded, only the MIME type is set.
	 */
	private Intent getShareIntent() {
		Event event = Event.load(Event.class, event_id);
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		if (event != null) {
			StringBuilder title = new StringBuilder();
			title.append(event.getTitle());
			List<Speaker> speakers = event.speakers();
			if (speakers.size() > 0) {
				Speaker speaker = event.speakers().get(0);
				title.append("\n");
				title.append(speaker.getFullName());
			}
			title.append("\n");
			title.append(event.getSlotName());
			title.append(", ");
			title.append(event.getRoomName());

			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title.toString());
			sharingIntent.putExtra(Intent.EXTRA_TEXT, event.getText());
		}
		return sharingIntent;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both favorite items lead to the same toggle, because only the one matching the current
		// state is visible and flipping the flag switches them.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_item_favorite_add:
		case R.id.menu_item_favorite_remove:
			toggleFavorite();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Public overload with a View parameter, the shape a layout onClick attribute calls.
	 */
	public void toggleFavorite(View view) {
		toggleFavorite();
	}

	/**
	 * Flips and saves the flag, then hands the same instance on so the views are refreshed without
	 * a second load.
	 */
	private void toggleFavorite() {
		Event event = Event.load(Event.class, event_id);

		if (event != null) {
			event.setFavorite(!event.isFavorite());
			event.save();
			updateFavoriteViews(event);
		}
	}

	private void updateFavoriteViews() {
		updateFavoriteViews(null);
	}

	/**
	 * A null argument means the event is loaded by id, and nothing changes if it is not found. The
	 * controls default to the add state and switch to remove when the event is a favorite, so the
	 * menu and the button always agree.
	 */
	private void updateFavoriteViews(Event event) {
		if (event == null) {
			event = Event.load(Event.class, event_id);
		}
		if (event != null) {
			int newButtonText = R.string.save_to_favorite_list;
			addToFavoritesMenuItem.setVisible(true);
			removeFromFavoritesMenuItem.setVisible(false);
			if (event.isFavorite()) {
				newButtonText = R.string.remove_from_favorite_list;
				addToFavoritesMenuItem.setVisible(false);
				removeFromFavoritesMenuItem.setVisible(true);
			}

			((Button) findViewById(R.id.favorite_button))
					.setText(newButtonText);
		}
	}

	public void showFloorPlans(View view) {
		startActivity(new Intent(this, VenuesActivity.class));
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish() to replace the exit animation: the underlying screen fades in
		// while this one slides out to the right.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
	}

}
