// Stand-in for firebase-perf's Trace (not served by Maven Central): does nothing.
package com.google.firebase.perf.metrics;

public class Trace {
	public void start() {
	}

	public void stop() {
	}

	public void putAttribute(String attribute, String value) {
	}
}
