package com.welvevo.naviafleet.reality;

/** 
 * Class to keep (UI) event type and payload. 
 */
class UIEvent {
	/** Click event. */
	public static final int CLICK = 0;
	/** Key event. */
	public static final int KEY = 1;
	/** Type of event this instance holds. */
 	public int type;

}
