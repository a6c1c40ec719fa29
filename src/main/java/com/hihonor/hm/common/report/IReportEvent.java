package com.hihonor.hm.common.report;

import java.util.Map;

/**
 * 自定义事件类型接口
 */
public interface IReportEvent {

    /**
     * 获取事件ID
     *
     * @return 事件ID
     */
    String getEventId();


    /**
     * 获取上报周期的日期字符串
     *
     * @return 日期字符串
     */
    String getDateStr();

    /**
     * 获取埋点数据
     *
     * @return 埋点数据
     */
    Map<String, ?> getCustomData();
}
