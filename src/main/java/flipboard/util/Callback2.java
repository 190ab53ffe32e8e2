/*
 * One-method callback that receives a single value of type A.
 */
package flipboard.util;

public interface Callback2<A> {
    public void accept(A isOne);
}
