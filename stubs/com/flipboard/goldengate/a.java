// Stand-in for GoldenGate's result callback (ProGuard name goldengate.a): a bridge call that
// returns a value from the page's script delivers it here, on the main thread.
package com.flipboard.goldengate;

public interface a<T> {
    void a(T result);
}
