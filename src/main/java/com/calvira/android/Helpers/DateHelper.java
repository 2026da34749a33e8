/*
 * Turns a Unix timestamp in seconds into a short age relative to now, in the largest unit that
 * keeps the value below its next step.
 */
package com.calvira.android.Helpers;

import java.util.Calendar;

public class DateHelper {

	public static String getSimpleTimeSinceUnixTimestamp(long unixtimeStamp){
		String timeStamp = "";
		Calendar c = Calendar.getInstance();
		// Example: 7,500 seconds ago becomes 125 minutes, then 2 hours, giving "2h". Months count
		// as 30 days and years as 12 such months.
		long time_diff = (c.getTimeInMillis() / 1000) - unixtimeStamp;
		
		if(time_diff<60){
			timeStamp = time_diff+"s";
		} else {
			time_diff = time_diff/60;
			if(time_diff< 60){
				timeStamp = time_diff +"m";
			} else {
				time_diff = time_diff/60;
				if(time_diff<24){
					timeStamp = time_diff + "h";
				} else {
					time_diff = time_diff/24;
					if(time_diff<30){
						timeStamp = time_diff + "d";
					} else {
						time_diff = time_diff/30;
						if(time_diff<12){
							timeStamp = time_diff + "M";
						} else {
							time_diff = time_diff/12;
							timeStamp = time_diff + "y";
						}
					}
				}
			}
		}
		return timeStamp;
	}
}
