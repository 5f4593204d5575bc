// Stand-in for Google Play services' Api (play-services-base is not served); own code:
// a marker for Drive.API, nothing more.
package com.google.android.gms.common.api;

public class Api {
}
