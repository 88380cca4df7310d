package com.tech.recordcaller;

import java.util.Observable;

/**
 * Tells the open screens what changed: 1 the record-only list, 2 the recordings, 3 the language.
 * Observers run on the thread that publishes.
 */
public class StatusNotifier extends Observable {

	private static StatusNotifier instance;

	public static synchronized StatusNotifier getInstance() {
		if (instance == null) {
			instance = new StatusNotifier();
		}
		return instance;
	}

	public void publish(Object status) {
		setChanged();
		notifyObservers(status);
	}
}
