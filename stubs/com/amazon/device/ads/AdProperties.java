// Stand-in for the Amazon Mobile Ads SDK, which no reachable registry serves; it serves no ads.
package com.amazon.device.ads;

public class AdProperties {
}
