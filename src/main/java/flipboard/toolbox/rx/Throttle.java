/*
 * Transformer that groups source items into lists, closing each list once the source has been
 * quiet for one timeUnit.
 */
package flipboard.toolbox.rx;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

/**
 * 按固定的时间间隔对 Observable 进行节流的 Transformer.
 *
 */
public final class Throttle<T> implements Observable.Transformer<T, List<T>> {
    //时间单位
    private final TimeUnit timeUnit;
    //时间数量
    private final int intervalValue;

    //具体的构造方法.必须得提供一个时间单位.
    public Throttle(final TimeUnit timeUnit) {
        //间隔数量固定为 1
        this.intervalValue = 1;
        // No count can be passed, so a unit of SECONDS always means a one-second quiet gap.
        this.timeUnit = timeUnit;
    }

    //执行操作的地方.
    @Override
    public final Observable<List<T>> call(final Observable<T> observable) {
        // publish shares one source subscription between buffer and debounce. With SECONDS, items
        // at 0, 0.3 and 0.6 s come out as one list of all three at about 1.6 s.
        return observable.publish(new Func1<Observable<T>, Observable<List<T>>>() {
            @Override
            public final Observable<List<T>> call(final Observable<T> pieces) {
                //按 intervalValue 个 timeUnit 的时间间隔处理
                return pieces.buffer(pieces.debounce(intervalValue, timeUnit));
            }
        });
    }
}
