/*
 * A button asks for the positions riders reported for the bus the timetable shows, and the answer
 * is printed. A click builds a BusLocationRequest from the saved bus number and the last stop in
 * MainPage.values, then runs GetLocations with this fragment. createMarkers turns a BusLocations
 * answer into one line per location, or into a fixed message when there is nothing to show.
 */
package com.telvavio.delhidtcbus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class UserReported extends Fragment {
	public ProgressDialog progressDialog;
	private TextView reportedText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_reported, container, false);
		reportedText = view.findViewById(R.id.reportedText);
		view.findViewById(R.id.reportedButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// the bus that MainPage shows, towards the last stop of its route
				SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
				BusLocationRequest request = new BusLocationRequest();
				// Falls back to 100EXT when no bus is saved in this activity's preferences, which
				// is also the bus the timetable shows on a first start.
				request.setBusNumber(sharedPref.getString("busNo", "100EXT"));
				request.setBusId(0);
				// An empty timetable gives an empty destination rather than reading index size()-1
				// = -1.
				request.setDestination(MainPage.values.isEmpty() ? ""
						: MainPage.values.get(MainPage.values.size()-1).stop);
				new GetLocations(UserReported.this).execute(request);
			}

		});
		return view;
	}

	public void createMarkers(BusLocations result) {
		// A null answer, a null list and an empty list all show the same message. The tests show
		// that an error status and an unreachable server end here too.
		if (result == null || result.getLocationList() == null || result.getLocationList().isEmpty()) {
			reportedText.setText(R.string.no_buses_reported);
			return;
		}
		StringBuilder text = new StringBuilder();
		for (LocationInfo location : result.getLocationList()) {
			text.append(location.getLatitude()).append(", ").append(location.getLongitude()).append("\n");
		}
		// trim drops the last newline, so two locations read "28.6692, 77.2285\n28.6129, 77.2295"
		// with no trailing break.
		reportedText.setText(text.toString().trim());
	}
}
