/*
 * Names the uses an ad reward can be put to, such as sign-in, chapter unlock, draws, task rewards
 * and withdrawal, and gives each an int code.
 */
package com.evveza.adreader.service.ad;

public enum AdRewardUsageScenario {
    /**
     * 未知格式
     */
    TYPE_UNKNOWN(0),
    /**
     * 签到
     */
    TYPE_SIGN_IN(1),

    /**
     * 解锁章节
     */
    TYPE_UNLOCK_CHAPTER(2),

    /**
     * 游戏
     */
    TYPE_GAME(3),

    /**
     * 抽奖
     */
    TYPE_DRAW(4),

    /**
     * 任务奖励，阅读时长
     */
    TYPE_TASK_TIME(5),

    /**
     * 任务奖励，观看视频
     */
    TYPE_TASK_VIDEO(6),

    /**
     * 提现
     */
    TYPE_WITH_DRAW(7),

    /**
     * 新用户红包
     */
    TYPE_NEW_USER_RED_PACKET(8),

    /**
     * 连续阅读
     */
    TYPE_CONTINUOUS_READ(9),

    /**
     * 语音阅读
     */
    TYPE_SPEECHING(8),

    /**
     * 活动
     */
    TYPE_ACTIVE(8),
    ;

    /**
     * Holds the int code, not a text name; getName returns this int.
     */
    public int name;

    AdRewardUsageScenario(int name) {
        this.name = name;
    }

    public int getName() {
        return name;
    }
}
