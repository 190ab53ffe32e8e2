/*
 * Tests Bucketer.isInBucket with first argument 67, partition 100 and user names user0 up to
 * user199.
 */
package flipboard.abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BucketerTest {

    /** Each user falls in exactly one of the ten groups that split a partition of 100. */
    @Test
    public void everyUserFallsInExactlyOneGroup() {
        for (int user = 0; user < 200; user++) {
            int groups = 0;
            // lower takes 1, 11 and so on up to 91, so the ranges 1-10 through 91-100 cover 1 to
            // 100 with no gap or overlap.
            for (int lower = 1; lower <= 100; lower += 10) {
                if (Bucketer.isInBucket(67, "user" + user, 100, lower, lower + 9)) {
                    groups++;
                }
            }
            assertEquals("user" + user, 1, groups);
        }
    }

    /** A range that reaches past the partition size never matches, even when it covers every bucket. */
    @Test
    public void rangeBeyondPartitionNeverMatches() {
        for (int user = 0; user < 50; user++) {
            // Upper bound 101 exceeds the partition of 100, so no user matches.
            assertFalse(Bucketer.isInBucket(67, "user" + user, 100, 1, 101));
        }
    }
}
