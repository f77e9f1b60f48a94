package org.teldanix.framwork.net.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 *         自定义key过期的ConcurrentHashMap
 */
public class KeyExpiryMap extends ConcurrentHashMap {  
    private static final int DEFAULT_CONCURRENCY_LEVEL = 16; 
  
    private static final long serialVersionUID = 1L;  
  
    /** 
     * 构造方法 
     */  
    public KeyExpiryMap() {   
    	
    }    
  
    /** 
     * 构造方法 
     * @param initialCapacity 
     */  
    public KeyExpiryMap(int initialCapacity) {   
        super(initialCapacity);   
  
    }  
      
    /** 
     * 构造方法 
     * @param initialCapacity 
     * @param loadFactor 
     */  
    public KeyExpiryMap(int initialCapacity, float loadFactor) {   
        super(initialCapacity, loadFactor,DEFAULT_CONCURRENCY_LEVEL);   
   
    }   
  
    /** 
     * 构造方法 
     * @param initialCapacity 
     * @param loadFactor 
     * @param concurrencyLevel 
     */  
    public KeyExpiryMap(int initialCapacity, float loadFactor,    
            int concurrencyLevel) {   
        super(initialCapacity, loadFactor, concurrencyLevel);   
   
    }   
  
    /**
     * Synchronized so a clear cannot interleave with the check-then-act steps in containsKey, get
     * and put.
     */
    public synchronized void clear() {   
        super.clear();   
    }   
  
    /** 
     * @Title: containsKey  
     * @Description: 重写containsKey方法，查询key是否存在。当key的时间过期时，返回false  
     * @param key
     * @return  
     */ 
    public synchronized boolean containsKey(Object key) {   
        // Stored values must be Longs holding an expiry time in epoch milliseconds; any other
        // value type fails this cast.
        Long expiryTime = (Long) super.get(key);    
        // An entry expires at its exact expiry instant: with an expiry of 1000 and now 1000, the
        // key is already absent. Expired keys are removed as a side effect of this lookup.
        if ((null == expiryTime) || (System.currentTimeMillis()>=expiryTime)) {    
            remove(key);    
            return false;   
        }    
        return true;   
    }   
  
    /** 
     * @Title: get  
     * @Description: 重写get方法，查询key的value。  当时间过期时，key和value都只返回null
     * @param key
     * @return  
     */  
    public synchronized Long get(Object key) {   
        // Absent and expired keys both give null, and an expired key is purged here through
        // containsKey.
        if(containsKey(key)){   
            return (Long) super.get(key);    
        }    
        return null;   
    }   
  
    /** 
     * @Title: put  
     * @Description: 把实体加入集合中去  
     * @param split
     * @param expiry
     * @return  
     */  
    public synchronized Long put(Object split, Long expiry) {   
        // Any existing entry, live or expired, is removed first, so this always returns null
        // rather than the previous expiry.
        if (containsKey(split)) {    
            remove(split);   
        }    
        return (Long) super.put(split, expiry);   
    }  
    
    @Override
    public Object put(Object key, Object value) {
    	// Routes map-typed puts through the expiry-aware overload. A non-Long value throws
    	// ClassCastException.
    	return put(key , (Long) value);
    }
  
    /** 
     * @Title: remove  
     * @Description: 删除key和value的映射指将  
     * @param key
     * @return the removed expiry time, or null
     */  
    public synchronized Long remove(Object key) {   
        return (Long) super.remove(key);   
    }   
}
