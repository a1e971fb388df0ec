/*
 * Checks that both pools hold at most their capacity, ignore nulls and repeated values, and hand
 * items back last in, first out, with MutlPools doing this per key.
 */
package ad.mobo.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PoolsTest {

    @Test
    public void singlePoolKeepsAtMostNumWithoutDuplicatesLastInFirstOut() {
        // Capacity 2: the null and the second a are dropped, c is refused once a and b fill the
        // pool, so gets return b, a, then null.
        SinglePools<String> pool = new SinglePools<>(2);
        pool.release(null);
        pool.release("a");
        pool.release("a");
        pool.release("b");
        pool.release("c");
        assertEquals("b", pool.get());
        assertEquals("a", pool.get());
        assertNull(pool.get());
    }

    @Test
    public void mutlPoolKeepsAtMostNumPerKeyWithoutDuplicatesLastInFirstOut() {
        // Per key: null key or value is dropped, the repeated 1 is ignored, 3 is refused once 1
        // and 2 fill key x, and y keeps its own count.
        MutlPools<String, Integer> pool = new MutlPools<>(2);
        assertNull(pool.get("x"));
        pool.release(null, 1);
        pool.release("x", null);
        pool.release("x", 1);
        pool.release("x", 1);
        pool.release("x", 2);
        pool.release("x", 3);
        pool.release("y", 9);
        assertNull(pool.get(null));
        assertEquals(Integer.valueOf(2), pool.get("x"));
        assertEquals(Integer.valueOf(1), pool.get("x"));
        assertNull(pool.get("x"));
        assertEquals(Integer.valueOf(9), pool.get("y"));
    }
}
