/*
 * Keeps a capped stack of reusable objects behind one lock: release adds a non-null object that is
 * not already held while below the cap, and get removes and returns the one added last, or null
 * when empty.
 */
package ad.mobo.pool;

import java.util.ArrayList;

public class SinglePools<T> {
    private int num = 2;//可以容纳的最大数量
    private volatile ArrayList<T> caches;

    /**
     * Values of 1 or less keep the default cap of 2.
     */
    public SinglePools(int num){
        if (num > 1) {
            this.num = num;
        }
        caches = new ArrayList<T>(this.num);
    }

    public synchronized void release(T t){
        if (t == null){
            return;
        }
        if (caches.size() >= num){
            //容量已经到达上限
            return;
        }
        if (caches.contains(t)){
            //已经存储,没必要再存储
            return;
        }
        caches.add(t);
    }

    public synchronized T get(){
        if (caches.isEmpty()){
            return null;
        }
        int pos = caches.size() - 1;
        T t = caches.get(pos);
        caches.remove(pos);
        return t;
    }
}
