package com.evveza.ad.macro;

/**
 * Controllers compare site ids by value, so changing a number breaks existing matches. Ids 4, 29
 * and 35 to 37 are unused.
 */
public interface AdSite {

    //通用联盟
    int commonPool = 666;


    //开屏广告
    int splash = 1;

    //书架banner
    int bookShelfBanner = 2;

    //章末
    int chapterEnd = 3;

    //阅读界面banner
    int readPageBanner = 5;

    //Resume拉起 开屏
    int resumeSplash = 6;

    //书架底icon
    int bookShelfBottomIcon = 7;

    //启动截屏弹窗
    int startPopupWindow = 8;

    //topbar icon
    int topBarIcon = 9;

    //阅读界面 返回中间图
    int readPageMiddle = 10;

    //书架封面banner
    int bookShelfCover = 11;

    //新用户活动截屏弹窗
    int newUserPopWindow = 12;

    //书架top banner
    int bookShelfHeader = 13;

    //阅读页激励视频
    int rewardVideo = 14;

    //底部截屏弹窗
    int readPageScreen = 15;

    //推啊渠道拉起截屏弹窗
    int startPopupWindowForTuiA = 16;

    //H5全局banner
    int webBanner = 17;

    //签到页激励视频
    int signRewardVideo = 18;

    //解锁章节激励视频
    int unlockChapterRewardVideo = 19;

    //小游戏激励视频
    int gameRewardVideo = 20;

    //抽奖页面激励视频
    int raffleRewardVideo = 21;

    //听书激励视频
    int listenRewardVideo = 22;

    //任务页激励视频
    int taskRewardVideo = 23;

    //时长奖励激励视频
    int timePrizeRewardVideo = 24;

    //画剧激励视频
    int drawingsRewardVideo = 25;

    //游戏插屏
    int gameInsertScreen = 26;

    //游戏banner
    int gameBanner = 27;

    //全屏幕视频广告
    int fullScreenVideo = 28;

    //多合一接入广告
    int successionVideo = 30;

    //悬浮广告
    int floatingIcon = 31;

    //插屏(CPC)
    int insertScreen = 32;

    //游戏中心插屏
    int gameCenterInsertScreen = 33;

    //游戏中心banner
    int gameCenterBanner = 34;


    //----------------------------

    //书城大图
    int bookStoreBigImg = 38;

    //书城大图(右边图)
    int bookStoreRightImg = 39;

    //书城三图
    int bookStoreThreeImg = 40;

    //签到页
    int welfareSignIn = 41;

    //阅读界面打开式广告
    int readPageOpen = 42;

    //书架功能入口
    int bookShelfListSite = 43;

    //红包界面
    int bookRedPacketSite = 44;

    //宝箱界面
    int treasureBoxSite = 45;

    //抽奖结果界面
    int lotteryResultSite = 46;

    //福利插屏
    int welfareInsertScreen = 47;

    //激励视频下载
    int rewardDownloadVideo = 48;

    //激励视频新书任务
    int rewardNewBookTask = 49;

    //阅读页面弹窗
    int readScreenPop = 50;

    //主界面弹窗
    int mainScreenPop = 51;

    //历史推送Banner
    int pushBanner = 52;

    //历史推送Icon
    int pushIcon = 53;

    //热点推弹窗
    int hotScreenPop = 54;

    //----------------
    //错误标识
    int errorFlag = 0xFF0000;
}
