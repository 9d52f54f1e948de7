// Stand-in for firebase-perf's FirebasePerformance (not served by Maven Central): its traces record nothing.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {
	private static final FirebasePerformance s_instance = new FirebasePerformance();

	public static FirebasePerformance getInstance() {
		return s_instance;
	}

	public Trace newTrace(String name) {
		return new Trace();
	}
}
