/*
 * Issues 64-bit ids from one shared instance whose nextId is synchronized. Each id holds the
 * milliseconds since EPOCH shifted left 22 bits, a fixed worker id of 1 in bits 12 to 21, and a
 * 12-bit sequence within the millisecond.
 */
package cn.gallatec.ott.util;

/**
 * 雪花算法id：时间戳 + 机器号 + 序列号
 */
public class SnowflakeIdUtil {

    /**
     * 起始时间 2020-01-01
     */
    private static final long EPOCH = 1577836800000L;

    private static final long WORKER_ID = 1L;

    private static final long SEQUENCE_MASK = (1L << 12) - 1;

    private static final SnowflakeIdUtil INSTANCE = new SnowflakeIdUtil();

    private long lastTimestamp = -1L;

    private long sequence = 0L;

    private SnowflakeIdUtil() {
    }

    /**
     * 单例
     */
    public static SnowflakeIdUtil getSnowflakeIdUtil() {
        return INSTANCE;
    }

    /**
     * 下一个id，唯一且递增（时钟回拨或同一毫秒序列用完时沿用/借用后一毫秒）
     */
    public synchronized long nextId() {
        // Taking the larger of the clock and lastTimestamp means that if the clock steps back, the
        // last used millisecond is reused, so ids keep increasing.
        long timestamp = Math.max(System.currentTimeMillis(), lastTimestamp);
        if (timestamp == lastTimestamp) {
            // After 4096 ids in one millisecond, 4095 + 1 masks to 0 and the id moves on to the
            // next millisecond.
            sequence = (sequence + 1) & SEQUENCE_MASK;
            if (sequence == 0) {
                timestamp++;
            }
        } else {
            sequence = 0L;
        }
        lastTimestamp = timestamp;
        return ((timestamp - EPOCH) << 22) | (WORKER_ID << 12) | sequence;
    }
}
