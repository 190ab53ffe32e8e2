// Stand-in for Facebook Audience Network's Ad under its ProGuard name (a_2), as the listener
// callbacks of c receive it.
package com.facebook.ads;

public interface a_2 extends Ad {
}
