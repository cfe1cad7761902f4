/*
 * Carries the bus number, numeric bus id and destination that UserReported sets before handing the
 * request to GetLocations. It has plain accessors with no checks, so null strings pass through.
 */
package com.telvavio.delhidtcbus;

public class BusLocationRequest {
	private String busNumber;
	private long busId;
	private String destination;
	public String getBusNumber() {
		return busNumber;
	}
	public void setBusNumber(String busNumber) {
		this.busNumber = busNumber;
	}
	public long getBusId() {
		return busId;
	}
	public void setBusId(long busId) {
		this.busId = busId;
	}
	public String getDestination() {
		return destination;
	}
	public void setDestination(String destination) {
		this.destination = destination;
	}
}
