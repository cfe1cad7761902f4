/*
 * Robolectric tests of the reported-buses button against a local HTTP server from the stubs
 * folder. Each test sets the address through the busloc.address system property, presses the
 * button and waits for text in reportedText. The cases are a listed answer, a path the server does
 * not serve and a port nothing listens on. The property is cleared after each test.
 */
package com.telvavio.delhidtcbus;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import bustracker.BusTrackerServer;

import java.net.ServerSocket;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserReportedTest {

	@After
	public void clearAddress() {
		System.clearProperty("busloc.address");
	}

	static void pointAt(int port) {
		System.setProperty("busloc.address", "http://127.0.0.1:" + port + "/api/buses/busloc");
	}

	/** Starts the app, presses the button and waits for the answer on screen. */
	static String pressShowReported() throws InterruptedException {
		MainActivity activity = MainActivityTest.start();
		TextView reported = activity.findViewById(R.id.reportedText);
		activity.findViewById(R.id.reportedButton).performClick();
		// The answer reaches the screen through the main looper, so this idles it until text
		// appears, for up to ten seconds.
		MainActivityTest.idleUntil(() -> reported.length() > 0);
		return reported.getText().toString();
	}

	@Test
	public void buttonShowsLocationsReportedForTheShownBus() throws Exception {
		// Port 0 lets the server take a free port, which port() reads back. The data path is
		// relative to the working directory.
		BusTrackerServer server = new BusTrackerServer(0, Paths.get("stubs/bustracker/reports.txt"));
		try {
			pointAt(server.port());
			// The expected lines are the reports in reports.txt for the default bus 100EXT towards
			// its last stop, Nizamuddin Railway Station, in file order.
			assertEquals("28.6692, 77.2285\n28.6129, 77.2295", pressShowReported());
		} finally {
			server.stop();
		}
	}

	@Test
	public void errorStatusShowsNoBusesReported() throws Exception {
		BusTrackerServer server = new BusTrackerServer(0, Paths.get("stubs/bustracker/reports.txt"));
		try {
			// No context is created for /api/buses/none, so the JDK server answers 404 and the
			// screen shows the fallback message.
			System.setProperty("busloc.address", "http://127.0.0.1:" + server.port() + "/api/buses/none");
			assertEquals("No buses reported", pressShowReported());
		} finally {
			server.stop();
		}
	}

	@Test
	public void unreachableServerShowsNoBusesReported() throws Exception {
		int port;
		// Opening and closing a socket on port 0 gives a port that was free a moment ago and has
		// no listener now.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		pointAt(port);
		assertEquals("No buses reported", pressShowReported());
	}
}
