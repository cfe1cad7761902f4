/*
 * Holds one bus's number, id and list of LocationInfo entries, which Gson fills from the server's
 * JSON reply in GetLocations before they go to createMarkers; toString prints all three fields,
 * with the list rendered through its own toString.
 */
package com.telvavio.delhidtcbus;

import java.util.ArrayList;

public class BusLocations {
	private String busNumber;
	private ArrayList<LocationInfo> locationList;
	private long busId;
	public String getBusNumber() {
		return busNumber;
	}
	public void setBusNumber(String busNumber) {
		this.busNumber = busNumber;
	}
	public ArrayList<LocationInfo> getLocationList() {
		return locationList;
	}
	public void setLocationList(ArrayList<LocationInfo> locationList) {
		this.locationList = locationList;
	}
	public long getBusId() {
		return busId;
	}
	public void setBusId(long busId) {
		this.busId = busId;
	}
	@Override
	public String toString() {
		return "BusLocations [busNumber=" + busNumber + ", busId=" + busId
				+ ", locationList=" + locationList + "]";
	}
	
	


}
