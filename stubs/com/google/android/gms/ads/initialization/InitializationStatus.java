// Stand-in for the ad service's start-up status; nothing reads it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
