// Stand-in for Play services' Scope: an OAuth scope asked for by a GoogleApiClient.
package com.google.android.gms.common.api;

public final class Scope {

	public Scope(String uri) {
	}
}
