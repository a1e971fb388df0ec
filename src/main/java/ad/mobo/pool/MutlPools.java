/*
 * Keeps a capped stack of reusable values for each key. release pushes a value under its key
 * unless the key or value is null, the value is already stored, or that key's list is full, and
 * get pops the value released most recently for the key. Both methods hold the pool's lock, and
 * the map is created on the first release.
 */
package ad.mobo.pool;

import java.util.ArrayList;
import java.util.HashMap;

public class MutlPools<T, U> {
    private int num;//每个T可以存放的U的最大数量
    private HashMap<T, ArrayList<U>> cacheMap;

    public MutlPools(int num){
        if (num > 1) {
            this.num = num;
        }
    }

    public synchronized void release(T t, U u){
        if (t == null || u == null){
            return;
        }
        if (cacheMap == null){
            cacheMap = new HashMap<T, ArrayList<U>>();
        }
        ArrayList<U> list = cacheMap.get(t);
        if (list == null){
            list = new ArrayList<U>(num);
            cacheMap.put(t, list);
        }
        if (list.contains(u)){
            //已经存储,没必要再存储
            return;
        }
        // Values beyond the cap are dropped, not queued.
        if (list.size() < num){
            list.add(u);
        }
    }

    public synchronized U get(T t){
        if (t == null){
            return null;
        }
        if (cacheMap== null || cacheMap.isEmpty()){
            return null;
        }
        ArrayList<U> list = cacheMap.get(t);
        if (list == null || list.isEmpty()){
            return null;
        }
        int pos = list.size() - 1;
        U value = list.get(pos);
        list.remove(pos);
        return value;
    }
}
