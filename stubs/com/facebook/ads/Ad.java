// Stand-in for Facebook Audience Network's Ad: any ad the network can load.
package com.facebook.ads;

public interface Ad {
}
