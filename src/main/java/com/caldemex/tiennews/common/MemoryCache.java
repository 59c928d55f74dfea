package com.caldemex.tiennews.common;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图形的内存缓冲
 * 
 * 
 */
public class MemoryCache {

    // Last argument true for LRU (access) ordering
    private static Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new LinkedHashMap<String, SoftReference<Bitmap>>(10, 1.5f, true));

    /**
     * 获取缓冲的图形
     * 
     * @param id
     * @return 图形
     */
    public static Bitmap get(String id) {
        // Presence is checked first, but a present key can still return null: the garbage
        // collector may have cleared the soft reference while the entry stays in the map, or
        // clear() may have run since the check.
        if (!cache.containsKey(id)) {
            return null;
        }
        SoftReference<Bitmap> ref = cache.get(id);
        return ref == null ? null : ref.get();
    }

    /**
     * 在缓冲中添加图形
     * 
     * @param id
     * @param bitmap
     */

    public static void put(String id, Bitmap bitmap) {
        // Entries are only held softly and are removed only by clear(), so memory pressure can
        // drop a bitmap while its id stays in the map.
        cache.put(id, new SoftReference<Bitmap>(bitmap));
    }

    /**
     * 清空缓冲
     */
    public static void clear() {
        cache.clear();
    }
}
