/*
 * Robolectric tests that drive the whole activity. They fix the wall clock through the default
 * time zone, start MainActivity, then read back the bus field, the two route ends and each
 * timetable row as a "stop time" line. The expected stops and departures come from the route data
 * the app loads for 100EXT, 511A and GL32, so any change to that data changes these strings.
 * choose types a bus and waits on the main looper until the filtered drop-down holds it, then
 * fires the item click a user would make.
 */
package com.telvavio.delhidtcbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String ROUTE_100EXT = "Kashmere Gate ISBT 02:00PM\nRed Fort 02:10PM\n"
			+ "ITO 02:20PM\nNizamuddin Railway Station 02:40PM\n";
	/**
	 * Captured when JUnit makes the instance for each test, before setLocalTime changes the zone,
	 * so restoreZone can put the original back.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Makes the local time of day hh:mm:ss now, through the default time zone. */
	static void setLocalTime(int hour, int minute, int second) {
		// The offset is the target time of day minus the current UTC time of day. At 09:30:00 UTC
		// (34,200,000 ms) with a target of 12:00:00 (43,200,000 ms) it is +9,000,000 ms, so local
		// time reads noon. At 23:00 UTC with a target of 01:00 it is -79,200,000 ms, which still
		// gives the right clock. Real time keeps running from there on.
		long offset = ((hour * 60 + minute) * 60 + second) * 1000L - new Date().getTime() % 86400000L;
		// The offset always lies within about ±86,400,000 ms, so the cast to int cannot overflow.
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
	}

	static MainActivity start() {
		// setup runs the activity through create, start, resume and visible, so the fragments'
		// views exist when a test reads them.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The rows of the timetable: stop and the departure shown. */
	static String rows(MainActivity activity) {
		ListView list = activity.findViewById(android.R.id.list);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// With no recycled view, getView builds each row fresh, so rows can be read even
			// though the ListView is never laid out.
			View row = list.getAdapter().getView(i, null, list);
			rows.append(text(row, R.id.stopName)).append(' ').append(text(row, R.id.stopTime)).append('\n');
		}
		return rows.toString();
	}

	static String ends(MainActivity activity) {
		View view = activity.getWindow().getDecorView();
		return text(view, R.id.startValue) + " - " + text(view, R.id.endValue);
	}

	/** Runs the main looper until done, for ten seconds at most. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// 500 passes of 20 ms make the ten seconds. If done never becomes true this returns
		// quietly, and the caller's assertion then fails.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			// Runs what has been posted to the main looper, such as filter results, between
			// checks.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Types busNo and picks it from the filtered drop-down, as a click on it does. */
	@SuppressWarnings("unchecked")
	static void choose(MainActivity activity, String busNo) throws InterruptedException {
		AutoCompleteTextView busField = activity.findViewById(R.id.autoCompleteTextView1);
		ArrayAdapter<String> busNumbers = (ArrayAdapter<String>) busField.getAdapter();
		busField.setText(busNo);
		// ArrayAdapter filtering runs on a worker thread, so the adapter lists the typed bus only
		// after its results are posted back.
		idleUntil(() -> busNumbers.getPosition(busNo) >= 0);
		// This list is built only to be the parent the listener receives, carrying the filtered
		// adapter.
		ListView dropDown = new ListView(activity);
		dropDown.setAdapter(busNumbers);
		int position = busNumbers.getPosition(busNo);
		// The filtered position is passed as both the position and the id.
		busField.getOnItemClickListener().onItemClick(dropDown, null, position, position);
	}

	@Test
	public void startShowsSavedBusWithNextDepartures() {
		// At noon every 100EXT stop still has a later departure that day.
		setLocalTime(12, 0, 0);
		MainActivity activity = start();
		assertEquals("100EXT", text(activity.getWindow().getDecorView(), R.id.autoCompleteTextView1));
		assertEquals("Kashmere Gate ISBT - Nizamuddin Railway Station", ends(activity));
		assertEquals(ROUTE_100EXT, rows(activity));
	}

	@Test
	public void choosingBusLoadsItsRouteAndNextStartRestoresIt() throws InterruptedException {
		setLocalTime(12, 0, 0);
		// The choice is made in one activity and checked in a second start, so the chosen bus must
		// outlive the activity that picked it.
		choose(start(), "511A");
		MainActivity activity = start();
		assertEquals("511A", text(activity.getWindow().getDecorView(), R.id.autoCompleteTextView1));
		assertEquals("Badarpur Border - Ashram", ends(activity));
		assertEquals("Badarpur Border 04:00PM\nSarita Vihar 04:15PM\nAshram 04:30PM\n", rows(activity));
	}

	@Test
	public void routeFileFollowsFirstCharacterElseOutTxt() throws InterruptedException {
		setLocalTime(12, 0, 0);
		MainActivity activity = start();
		choose(activity, "GL32");
		assertEquals("Kalkaji - Okhla", ends(activity));
		// Each row keeps its own next time: Kalkaji shows 06:00PM while the later stops show
		// 12:15PM and 12:30PM.
		assertEquals("Kalkaji 06:00PM\nNehru Place 12:15PM\nOkhla 12:30PM\n", rows(activity));
		choose(activity, "101");
		// Choosing 101 after GL32 leaves no rows, so the earlier route's rows are not kept.
		assertEquals("", rows(activity));
	}

	@Test
	public void switchReversesRouteWithOtherDirectionTimes() {
		setLocalTime(12, 0, 0);
		MainActivity activity = start();
		// One click lists the stops in reverse with the other direction's times, and a second
		// click restores the first order and times.
		activity.findViewById(R.id.switchDirection).performClick();
		assertEquals("Nizamuddin Railway Station - Kashmere Gate ISBT", ends(activity));
		assertEquals("Nizamuddin Railway Station 03:00PM\nITO 03:20PM\nRed Fort 03:30PM\n"
				+ "Kashmere Gate ISBT 03:40PM\n", rows(activity));
		activity.findViewById(R.id.switchDirection).performClick();
		assertEquals(ROUTE_100EXT, rows(activity));
	}

	@Test
	public void refreshTakesTheTimeAgain() throws InterruptedException {
		start(); // the first start of a run loads the classes: the next one is quick
		// Three seconds before the 02:00PM departure from Kashmere Gate ISBT, so that time still
		// shows at start.
		setLocalTime(13, 59, 57);
		MainActivity activity = start();
		assertEquals(ROUTE_100EXT, rows(activity));
		// After 3.5 s the clock is past 14:00:00, so a refresh moves the first stop on to 06:00PM
		// while the other stops keep their times.
		Thread.sleep(3500);
		activity.findViewById(R.id.refreshImage).performClick();
		assertEquals(ROUTE_100EXT.replace("02:00PM", "06:00PM"), rows(activity));
	}

	@Test
	public void departureIsFirstOfDayAfterTheLastAndEmptyWhenUnreadable() {
		// At 20:00 the 18:00 time has passed, so the row wraps to the day's first time, 06:00,
		// shown as 06:00AM. "6 pm" cannot be read and leaves the time empty.
		setLocalTime(20, 0, 0);
		MainActivity activity = start();
		ArrayList<StopObject> stops = new ArrayList<StopObject>();
		stops.add(new StopObject("Late", new String[] {"06:00", "18:00"}, new String[0], false));
		stops.add(new StopObject("Unreadable", new String[] {"6 pm"}, new String[0], false));
		CustomArrayAdapter adapter = new CustomArrayAdapter(activity, 0, stops);
		ListView list = new ListView(activity);
		assertEquals("06:00AM", text(adapter.getView(0, null, list), R.id.stopTime));
		assertEquals("", text(adapter.getView(1, null, list), R.id.stopTime));
	}
}
