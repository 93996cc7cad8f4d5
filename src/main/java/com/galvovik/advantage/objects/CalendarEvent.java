/*
 * Plain holder for an event's details, with every value kept in a public, mutable String field.
 * The constructor copies its eight arguments without parsing or checking them, so dates,
 * occurrence and reminder stay in the caller's own text format.
 */
package com.galvovik.advantage.objects;

public class CalendarEvent {
	
	public String title;
	public String description;
	public String startdate;
	public String occurrence;
	public String enddate;
	public String reminder;
	public String location;
	public String timezone;
	
	
	public CalendarEvent(String _title, String _description, String _startdate, String _occurrence, String _enddate, String _reminder, String _location,  String _timezone){
		
		title = _title;

		description = _description;
	
		startdate = _startdate;
	
		occurrence = _occurrence;
	
		enddate = _enddate;
	
		reminder = _reminder;
		
		location = _location;
		
		timezone = _timezone;
		
	}

}
