/*
 * Hands out notification ids from fixed, non-overlapping ranges keyed by purpose, through one
 * shared instance. The ranges live in a static map filled once at class load, and next advances a
 * range's counter, wrapping back to its minimum.
 */
package com.zalvafen.echo.util;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 通知栏id管理类
 */
public class NotificationIds {

    // 自增长Id
    private static class Range{
        
        public Range(int minId, int maxId) {
            this.min = minId;
            this.max = maxId;
            this.current = minId; 
        }
        
        /**
         * current starts at min, so the first next returns min plus 1.
         */
        int min; // 分段最小的id
        int max; // 分段最大的id
        int current; // 当前已经使用到的最大id
    }

    public static final String KEY_PUSH = "key_push"; // 推送通知
    public static final String KEY_FIRST_RUN = "key_first_run"; // 首次运行

    private final static NotificationIds INSTANCE = new NotificationIds();
    private static final Map<String, Range> rangeMap = new HashMap<String, Range>();
    static {
        rangeMap.put(KEY_PUSH, new Range(1000, 1999));
        rangeMap.put(KEY_FIRST_RUN, new Range(2000, 2000));
    }

    private NotificationIds() {
    }

    public static NotificationIds getInstance() {
        return INSTANCE;
    }

    public int getCurrent(String key) {
        Range range = rangeMap.get(key);
        return range == null ? 0 : range.current;
    }

    public int next(String key) {
        int nextid = 0;
        Range range = rangeMap.get(key);
        if (range != null) {
            // KEY_PUSH gives 1001, 1002 and so on up to 1999, then 1000; KEY_FIRST_RUN, a
            // one-value range, always gives 2000. Unknown keys give 0 and change nothing.
            nextid = range.current + 1;
            if (nextid > range.max) {
                // 如果超过了最大值了则从最小的那个重新来起
                nextid = range.min;
            }
            range.current = nextid;
        }
        return nextid;
    }
}
