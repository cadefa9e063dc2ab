// Stand-in for Play services: an OAuth scope that sign-in asks for.
package com.google.android.gms.common.api;

public class Scope {
    public Scope(String uri) {
    }
}
