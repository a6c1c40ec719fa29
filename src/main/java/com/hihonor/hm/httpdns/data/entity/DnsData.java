/*
 * Immutable DNS resolution record for one host, holding its IP list, TTL in seconds, type, source,
 * lookup timestamp and whether it came from cache. Records are built through Builder, which raises
 * any TTL below DEFAULT_TTL, and toBuilder turns a record back into a builder to make a changed
 * copy. getStatus ages the record against the wall clock: OK until three quarters of the TTL has
 * passed, NEED_UPDATE until the TTL ends, then EXPIRE. Equality and hashCode use only the host, so
 * two records for the same host are equal whatever their IPs.
 */
package com.hihonor.hm.httpdns.data.entity;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Objects;

/**
 * dns数据
 */
public class DnsData implements Cloneable {
    /**
     * 最小有效时间dns
     */
    public static final int DEFAULT_TTL = 60;

    /**
     * 主机
     */
    @NonNull
    private final String host;

    /**
     * IP列表
     */
    private final List<String> ips;

    /**
     * ttl, 单位秒
     */
    private final long ttl;

    /**
     * 类型
     */
    private final int type;

    /**
     * 是否从缓存获取
     */
    private final boolean fromCache;

    /**
     * 时间
     */
    private final long timestamp;

    /**
     * 来源
     */
    private final String source;

    /**
     * 解析结果状态
     */
    public enum DnsStatus {
        /**
         * dns有效
         */
        OK(0),

        /**
         * dns过期,后台需要主动更新
         */
        NEED_UPDATE(1),

        /**
         * dns过期
         */
        EXPIRE(2);

        private final int stateValue;

        DnsStatus(int stateValue) {
            this.stateValue = stateValue;
        }

        public int getStateValue() {
            return stateValue;
        }
    }

    /**
     * 建造者
     */
    public static class Builder {
        /**
         * 主机名称
         */
        private final String host;

        /**
         * IP列表
         */
        private List<String> ips;

        /**
         * ttl
         */
        private long ttl;

        /**
         * 类型
         */
        private int type;

        /**
         * 是否从缓存查询到
         */
        private boolean fromCache;

        /**
         * 查询时间
         */
        private long timestamp;

        /**
         * 解析源
         */
        private String source;

        /**
         * 构造函数
         *
         * @param host 主机
         */
        public Builder(String host) {
            // Defaults are type 0 and TTL DEFAULT_TTL. The timestamp stays 0, and ips and source
            // stay null, unless set.
            this.host = host;
            this.type = 0;
            this.ttl = DEFAULT_TTL;
        }

        /**
         * 设置是否从缓存获取
         *
         * @param fromCache 是否从缓存获取
         * @return {@link Builder}
         */
        public Builder setFromCache(boolean fromCache) {
            this.fromCache = fromCache;
            return this;
        }

        /**
         * 设置IP列表
         *
         * @param ips IP列表
         * @return {@link Builder}
         */
        public Builder setIps(List<String> ips) {
            this.ips = ips;
            return this;
        }

        /**
         * 设置时间
         *
         * @param timestamp 时间
         * @return {@link Builder}
         */
        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * 设置来源
         *
         * @param source 来源
         * @return {@link Builder}
         */
        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        /**
         * 设置ttl
         *
         * @param ttl ttl
         * @return {@link Builder}
         */
        public Builder setTtl(long ttl) {
            // Floors the TTL at DEFAULT_TTL: setTtl(0) and setTtl(30) give 60, while setTtl(300)
            // keeps 300.
            this.ttl = Math.max(DEFAULT_TTL, ttl);
            return this;
        }

        /**
         * 设置类型
         *
         * @param type 类型
         * @return {@link Builder}
         */
        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * These static readers let the private DnsData constructor pull each builder field.
         */
        private static String getHost(Builder builder) {
            return builder.host;
        }

        private static int getType(Builder builder) {
            return builder.type;
        }

        private static List<String> getIps(Builder builder) {
            return builder.ips;
        }

        private static long getTtl(Builder builder) {
            return builder.ttl;
        }

        private static boolean isFromCache(Builder builder) {
            return builder.fromCache;
        }

        private static long getTimestamp(Builder builder) {
            return builder.timestamp;
        }

        private static String getSource(Builder builder) {
            return builder.source;
        }

        public DnsData build() {
            return new DnsData(this);
        }
    }

    /**
     * The ips reference is taken as-is, so the record and the builder share one list object.
     */
    private DnsData(@NonNull Builder builder) {
        this.host = Builder.getHost(builder);
        this.type = Builder.getType(builder);
        this.ips = Builder.getIps(builder);
        this.ttl = Builder.getTtl(builder);
        this.fromCache = Builder.isFromCache(builder);
        this.source = Builder.getSource(builder);
        this.timestamp = Builder.getTimestamp(builder);
    }

    /**
     * 创建dns数据
     *
     * @param host 主机
     * @param type 类型
     * @return {@link DnsData}
     */
    @NonNull
    public static DnsData create(String host, int type) {
        // Yields a record with no IPs and timestamp 0. Its expiry time therefore lies in the past,
        // and getStatus reports EXPIRE at once.
        return new Builder(host).setType(type).setFromCache(false).build();
    }

    @NonNull
    @Override
    public DnsData clone() {
        try {
            // Object.clone makes a shallow copy, so the clone shares the ips list. Because the
            // class implements Cloneable, the catch branch only falls back to returning this.
            return (DnsData) super.clone();
        } catch (CloneNotSupportedException e) {
            return this;
        }
    }

    /**
     * 是否来自缓存
     *
     * @return 是否来自缓存
     */
    public int getFromCacheFlag() {
        // Encodes fromCache as 1 or 0.
        return this.fromCache ? 1 : 0;
    }

    @NonNull
    public String getHost() {
        return host;
    }

    public List<String> getIps() {
        return ips;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        DnsData dnsData = (DnsData) obj;
        // Only the host is compared, which matches hashCode. Records that differ in IPs or TTL are
        // still equal.
        return this.host.equals(dnsData.host);
    }

    public String getSource() {
        return source;
    }

    /**
     * 获取当前dns有效状态
     *
     * @return dns状态
     * @see DnsStatus
     */
    public DnsStatus getStatus() {
        // The multiplication happens before the division, in long arithmetic. For ttl 60 and
        // timestamp T, updateExpire is T+45000 and expire is T+60000. For ttl 61, updateExpire is
        // T+45750.
        long updateExpire = this.timestamp + 1000L * this.ttl * 3 / 4;
        long expire = this.timestamp + 1000L * this.ttl;
        long currentTime = System.currentTimeMillis();
        // Continuing ttl 60: at T+30000 the record is OK, at T+50000 it is NEED_UPDATE, and at
        // exactly T+60000 it is EXPIRE, because the comparison is strict.
        if (expire > currentTime) {
            if (updateExpire <= currentTime) {
                return DnsStatus.NEED_UPDATE;
            } else {
                return DnsStatus.OK;
            }
        } else {
            return DnsStatus.EXPIRE;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(host);
    }

    public long getTtl() {
        return ttl;
    }

    public int getType() {
        return type;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public boolean isUpdateNeeded() {
        final DnsData.DnsStatus status = getStatus();
        // True for both the stale-but-usable state and the expired state.
        return status == DnsData.DnsStatus.NEED_UPDATE || status == DnsData.DnsStatus.EXPIRE;
    }

    /**
     * 是否有IP
     *
     * @return 是否有IP
     */
    public boolean hasIps() {
        // A null or empty list both count as having no IPs.
        return ips != null && ips.size() > 0;
    }

    /**
     * 转换为建造者
     *
     * @return builder
     */
    @NonNull
    public Builder toBuilder() {
        // Round-trips every field. setTtl raises the TTL again, which changes nothing because a
        // stored TTL is already at least DEFAULT_TTL.
        return new Builder(host)
                .setType(type)
                .setIps(ips)
                .setTtl(ttl)
                .setFromCache(fromCache)
                .setSource(source)
                .setTimestamp(timestamp);
    }
}
