/*
 * Holds run state shared within the process: the enabled flag, the seconds left, and flags for
 * user presence and screen on. getInstance creates the single object on its first call and returns
 * that same object afterwards. As a result, ReloaderService's ticks and whatever reads them after
 * its local broadcast work on one set of values.
 */
package com.cylezo.autoreloader;

public class ReloaderState {
	private static ReloaderState instance = null;

	private int secondsRemaining;
	private boolean enabled;
	private boolean userPresent;
	private boolean screenOn;

	private ReloaderState() {
	}

	public static ReloaderState getInstance() {
		if (instance == null) {
			instance = new ReloaderState();
		}
		return instance;
	}

	public void setSecondsRemaining(int secondsRemaining) {
		this.secondsRemaining = secondsRemaining;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setUserPresent(boolean userPresent) {
		this.userPresent = userPresent;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setScreenOn(boolean screenOn) {
		this.screenOn = screenOn;
	}

	public boolean isUserPresent() {
		return userPresent;
	}

	public boolean isScreenOn() {
		return screenOn;
	}

	public int getSecondsRemaining() {
		return secondsRemaining;
	}
}
