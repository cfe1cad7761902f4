/*
 * Binds a list of StopObject rows to list_entry views, showing each stop's name and the next
 * departure after the current clock time. The direction flag picks either allTimes or inverseTimes
 * for every row, and refreshTime must run before notifyDataSetChanged for the compared time to be
 * current. isInverse, both date formats and currentDate are static, so all instances share them
 * and the latest constructor resets them.
 */
package com.telvavio.delhidtcbus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CustomArrayAdapter extends ArrayAdapter<StopObject> {

	private final Context context;
	private List<StopObject> values;
	private static boolean isInverse;
	private static SimpleDateFormat dateFormat, displayFormat;
	private static Date currentDate;
	public CustomArrayAdapter(Context context, int textViewResourceId,List<StopObject> objects) {
		super(context,textViewResourceId, objects);
		this.context = context;
		this.values = objects;
		isInverse = false;
		dateFormat = new SimpleDateFormat("HH:mm");
		displayFormat = new SimpleDateFormat("hh:mma");
		refreshTime();
	}

	/**
	 * Formats now as HH:mm and parses it back, dropping the date and seconds so it compares with
	 * bus times parsed the same way; e.g. 14:37:52 today becomes 14:37 on 1 January 1970, the same
	 * day every parsed bus time falls on.
	 */
	public void refreshTime() {
		currentDate = new Date();
		String dateString = dateFormat.format(currentDate);
		try {
			currentDate = dateFormat.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void setNewValues(List<StopObject> objects) {
		this.values = objects;
	}
	public void setInverse(boolean isInverseInput) {
		isInverse = isInverseInput;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		StopObject value = values.get(position);
		// A new row is inflated on every call and convertView is not reused.
		View rowView = inflater.inflate(R.layout.list_entry, parent, false);
		TextView stopNameView = rowView.findViewById(R.id.stopName);
		stopNameView.setText(value.stop);
		TextView stopTimeView = rowView.findViewById(R.id.stopTime);
		String timeArr[] = null;
		if (isInverse) {
			timeArr = value.inverseTimes;
		} else {
			timeArr = value.allTimes;
		}
		// The first time is shown as a fallback, then the loop overwrites it with the first time
		// later than currentDate; e.g. with times 06:00 and 18:30 at 14:37 the row shows 06:30PM,
		// and after the last bus it keeps the first, 06:00AM.
		stopTimeView.setText("");
		// An empty times array leaves the time blank and skips the loop.
		if (timeArr.length > 0) {
			try {
				Date busTime = dateFormat.parse(timeArr[0]);
				stopTimeView.setText(displayFormat.format(busTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		for (int i=0; i<timeArr.length; i++) {		
			try {
				Date busTime = dateFormat.parse(timeArr[i]);
				if (currentDate.before(busTime)) {
					stopTimeView.setText(displayFormat.format(busTime));
					break;
				}
			} catch (ParseException e) {
				// A bad entry blanks the text but the loop continues, so a later valid time can
				// still fill it.
				stopTimeView.setText("");
				e.printStackTrace();
			}
		}
		return rowView;
	}

}
