/*
 * Declares an empty final class with no fields or methods.
 */
package flipboard.abtest.testcase;

public final class SplashScreenTest {
}
