/*
 * Groups a single action-name string constant under the nested Action interface.
 */
package com.tordevia.vlc.util;

public class FusionCode {

	public interface Action {

		String ALARM_LOCATION = "com.tordevia.vlc.action.ALARM_LOCATION";
	}

}
