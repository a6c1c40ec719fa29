/*
 * Builds the request URLs for backend calls. getUrl maps an ActionType to an endpoint constant,
 * and signUrl then adds shared query parameters plus an encrypted, signed block. signUrl reads
 * device, channel, user and session values from app helpers and preferences. It puts platform,
 * app, channel, version, source channel, time and an MD5 of device and user id in clear, and packs
 * the remaining fields into "_p". The "sign" inside "_p" is an HMAC-SHA256 from getSignForUrl over
 * the URL path, the clear query, the other "_p" fields and, when present, the sorted post
 * parameters from getSignStrOfPostParams.
 */
package com.evveza.adreader.service.api.action;

import android.content.Context;
import android.net.Uri;

import com.blankj.utilcode.util.EncryptUtils;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.AppUtils;
import com.evveza.adreader.util.CipherKeys;
import com.evveza.adreader.util.DesCipher;
import com.evveza.adreader.util.cache.AppInfoHolder;
import com.evveza.adreader.wxapi.WechatApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Description: 各种事件的url拼接逻辑，都放在这个文件来，不要耦合在业务里.
 */
public class ActionUrl {

    /**
     * Not final, unlike the other base URLs. URL_AD_VIP and URL_AD_VIP_WITH_CALLBACK are
     * concatenated from it once, when the class is initialised, so assigning a new value here
     * later does not change those two fields.
     */
    public static String URL_AD_VIP_BASE = "https://h5.app.example/privilegeVIP";
    /**
     * Holds the same text as URL_AD_VIP_BASE at start-up but is final, so the two "_NEW" VIP URLs
     * built from it cannot drift if URL_AD_VIP_BASE is reassigned.
     */
    public static final String URL_AD_VIP_BASE_NEW = "https://h5.app.example/privilegeVIP";
    public static final String URL_BENEFIT = "https://h5.app.example/benefit";

    /**
     * Host roots. Each endpoint below is either one of these roots plus a path or a full H5 or
     * partner address written out in place.
     */
    public static final String BI_URL_BASE = "https://bi.app.example";
    public static final String DL_URL_BASE = "https://dl.app.example";
    public static final String GOTUI_URL_BASE = "https://goway.app.example";
    /**
     * Same string as GOTUI_URL_BASE; every endpoint in this class that uses that host is built on
     * GOTUI_URL_BASE rather than on this field.
     */
    public static final String URL_BASE_GOWAY = "https://goway.app.example";
    public static final String URL_BASE_AD = "https://ads.app.example";
    /**
     * Reader host. getUrl replaces this prefix with URL_BASE_AD for the three ad-configuration
     * constants, so those requests leave on the ad host even though the constants are written
     * against this one.
     */
    public static final String URL_BASE = "https://reader2.app.example";

    /**
     * Among the endpoints on the BI host, only NEW_USER_TURN_PAGE is returned by getUrl; the rest
     * are not mapped to any ActionType here.
     */
    public static final String URL_INNER_ERROR_LOG = BI_URL_BASE + "/api/errLog/create.do";
    public static final String URL_ADVERTISEMENT = BI_URL_BASE + "/api/advertisement/createBatch";
    public static final String URL_ALIVE = BI_URL_BASE + "/app/alive/alive2";
    public static final String URL_LEAD_SCHEME = BI_URL_BASE + "/app/evt/deeplink/create";
    public static final String NEW_USER_TURN_PAGE = BI_URL_BASE + "/api/turnPage/create";
    public static final String URL_TTS_REPORT = BI_URL_BASE + "/api/tts/button/creat";
    /**
     * Concatenated at class initialisation, so it reflects URL_AD_VIP_BASE only as it was then.
     * Because it already holds "?", signUrl keeps its flags and joins its own parameters after
     * them with "&".
     */
    public static String URL_AD_VIP = URL_AD_VIP_BASE + "?YYFullScreen=1";
    public static String URL_AD_VIP_WITH_CALLBACK = URL_AD_VIP_BASE + "?recharge_and_buy=1&YYFullScreen=1";
    public static final String URL_AD_VIP_NEW = URL_AD_VIP_BASE_NEW + "?YYFullScreen=1";
    public static final String URL_AD_VIP_WITH_CALLBACK_NEW = URL_AD_VIP_BASE_NEW + "?recharge_and_buy=1&YYFullScreen=1";
    public static final String URL_BOOK_CLASSIFY_TAG_SECOND_PAGE = GOTUI_URL_BASE + "/goway/goread/app/classify/getNavTab";
    public static final String URL_BOOT_RANK_LIST_CONFIG = GOTUI_URL_BASE + "/goway/goread/app/rank/index";
    public static final String URL_BOOK_VAULT_RANK_LIST_NEW = GOTUI_URL_BASE + "/goway/goread/app/rank/searchBook";
    public static final String URL_BOOK_CLASSIFY_TAG_SECOND_PAGE_SEARCH = GOTUI_URL_BASE + "/goway/goread/app/classify/v352/search";
    public static final String URL_BOOK_STORE_TREE_BOOK_BY_RANKID = GOTUI_URL_BASE + "/goway/goread/app/rank/getTreeWithBookByRankId";
    public static final String URL_MAIN_BOOK_CLASSIFY = GOTUI_URL_BASE + "/goway/goread/app/classify/v352/index";
    public static final String URL_BOOK_VAULT_CONDITION_SEARCH = GOTUI_URL_BASE + "/goway/goread/app/classify/search";
    public static final String URL_BOOK_VAULT_CONDITION = GOTUI_URL_BASE + "/goway/goread/app/classify/getCondition";
    public static final String URL_BOOK_VAULT_RECOMMEND = GOTUI_URL_BASE + "/goway/goread/app/classify/index";
    public static final String URL_BOOK_VAULT_RANK_LIST = GOTUI_URL_BASE + "/goway/goread/app/rank/bookList";
    public static final String URL_BOOK_STORE_RANK_LIST = GOTUI_URL_BASE + "/goway/goread/app/section/book/list";
    public static final String URL_BOOK_STORE_RECOMMEND = GOTUI_URL_BASE + "/goway/goread/app/section/recommend/list";
    public static final String URL_BOOK_STORE_TOGGLE = GOTUI_URL_BASE + "/goway/goread/app/bookStore/toggle";
    public static final String URL_BOOK_STORE_MAIN = GOTUI_URL_BASE + "/goway/goread/app/bookStore/getMain";
    public static final String URL_BOOK_STORE_FEED_MODULE = GOTUI_URL_BASE + "/goway/goread/app/feed/getFeedModuleInfo";
    public static final String URL_BOOK_STORE_FEED_CLICK = GOTUI_URL_BASE + "/goway/goread/app/feed/click";
    public static final String URL_SHELF_BOOK_PULL = GOTUI_URL_BASE + "/goway/goread/app/shelf/pullBook";
    /**
     * Private, so within this code it is reached only through the bookStorePageSignle case of
     * getUrl.
     */
    private static final String URL_BOOK_STORE_PAGE_SINGLE = GOTUI_URL_BASE + "/goway/goread/app/bookStore/getSingle";
    public static final String URL_GET_BOOK_DETAIL = GOTUI_URL_BASE + "/goway/goread/app/shelf/getBookDetail";
    public static final String URL_GET_BOOK_DETAIL_FULL = GOTUI_URL_BASE + "/goway/goread/app/book/detail";
    /**
     * Built on the reader host rather than GOTUI_URL_BASE, like the other URL_BASE endpoints such
     * as URL_GET_BOOK and URL_RECHARGE_CHECKING.
     */
    public static final String URL_UPLOAD_BOOKID = URL_BASE + "/api/shelf/book/ids_push";
    public static final String URL_GET_BUILDIN_NEW = GOTUI_URL_BASE + "/goway/goread/app/shelf/getBookList";
    public static final String URL_LOGIN = GOTUI_URL_BASE + "/assemble/app/auth/autoLogin";
    public static final String URL_USER_CHECK_BIND = GOTUI_URL_BASE + "/goway/uc/app/user/bind/checkBind";
    public static final String URL_WECHAT_LOGIN = GOTUI_URL_BASE + "/goway/uc/app/user/login/loginByWechatCode";
    public static final String URL_WECHAT_BIND = GOTUI_URL_BASE + "/goway/uc/app/user/bind/bindWechatByCode";
    public static final String URL_CHECK_APP_UPDATE = GOTUI_URL_BASE + "/goway/goinfra/app/pkg/checkAppUpdate";
    /**
     * Written against URL_BASE, but getUrl serves it, URL_AD_CONTENT_NEW and URL_AD_CONTENT_V2
     * only after swapping that prefix for URL_BASE_AD.
     */
    public static final String URL_AD_CONTENT = URL_BASE + "/api/ad/conf/list";
    public static final String URL_EVVEZA_GET_AD = URL_BASE_AD + "/api/ad/info/get";
    public static final String URL_AD_CONTENT_NEW = URL_BASE + "/api/ad/conf/new_list";
    public static final String URL_AD_CONTENT_V2 = URL_BASE + "/api/ad/conf/getAdResult";
    public static final String URL_UPDATE_SEX = GOTUI_URL_BASE + "/goway/uc/app/user/updateSex";
    public static final String URL_KUXUN_AD = "https://www.adpartner.example/pipi/newList";
    public static final String URL_LIUJIANFANG = "https://m.6.cn/e/bdgo?src=YOUR_SRC_ID";
    public static final String URL_GET_USER_READ_CONFIG = GOTUI_URL_BASE + "/assemble/app/read/getInitCfg";
    public static final String URL_GET_USER_READ_TASK_CONFIG = GOTUI_URL_BASE + "/goway/act/app/assemble/getReadCfg";
    public static final String URL_GET_READ_TASK_CONF = GOTUI_URL_BASE + "/goway/act/app/task/getReadTask";
    public static final String URL_GET_BOOK_DETAIL_RECOMMEND_LIST = URL_BASE + "/api/book/detailRecomList";
    public static final String URL_ADD_READ_TIMER_RECORD = GOTUI_URL_BASE + "/goway/act/app/task/addTimerRcd";
    /**
     * Holds a %d placeholder for the book id, so it must be formatted with a number before it is
     * opened or passed to signUrl.
     */
    public static final String URL_RECOMMEND_END_PAGE = "https://h5.app.example/endpage?YYFullScreen=1&book_id=%d";
    public static final String URL_USER_GET_VIP_INFO = GOTUI_URL_BASE + "/assemble/app/read/getVipInfo";
    public static final String URL_GO_TUI_REGISTER = GOTUI_URL_BASE + "/goway/tui/app/user/register";
    public static final String URL_BOOK_CHAPTER_CONS_RECORD_LIST = GOTUI_URL_BASE + "/assemble/app/asset/getBookDetailList";
    public static final String URL_FIRST_BOOK = GOTUI_URL_BASE + "/goway/goread/app/shelf/reportFirstBookEvent";
    public static final String URL_OPEN_GET_AUTH_CODE = GOTUI_URL_BASE + "/goway/open/app/user/getAuthCode";
    public static final String URL_APP_BASIC_INFO = GOTUI_URL_BASE + "/assemble/app/basic/getAppInfo";

    /**
     * The four chapter-download endpoints sit on the DL host, and each has its own case in getUrl.
     */
    public static final String URL_DOWNLOAD_CHAPTER = DL_URL_BASE + "/userCenter/v310/downloadChapter";
    public static final String URL_DOWNLOAD_BATCH_CHAPTER = DL_URL_BASE + "/userCenter/batchDLChapter";
    public static final String URL_DOWNLOAD_BATCH_CHAPTER_GZIP = DL_URL_BASE + "/userCenter/v342/batchDLChapter";
    public static final String URL_DOWNLOAD_CHAPTER_LIST = DL_URL_BASE + "/userCenter/downloadChapterList";

    /**
     * Of the cloud-shelf endpoints, only save and delete are mapped in getUrl, through
     * updateCloudyBook and deleteCloudyBook.
     */
    public static final String URL_CHECK_CLOUDY_BOOK_PROGRESS = GOTUI_URL_BASE + "/goway/uland/app/cloudyShelf/get";
    public static final String URL_UPDATE_CLOUDY_SHELF = GOTUI_URL_BASE + "/goway/uland/app/cloudyShelf/save";
    public static final String URL_DELETE_CLOUDY_SHELF = GOTUI_URL_BASE + "/goway/uland/app/cloudyShelf/delete";
    public static final String URL_PULL_CLOUDY_SHELF = GOTUI_URL_BASE + "/goway/uland/app/cloudyShelf/pull";
    public static final String URL_QUERY_CLOUDY_SHELF = GOTUI_URL_BASE + "/goway/uland/app/cloudyShelf/query";

    public static final String URL_READ_TASK_GOLD_RECEIVE = GOTUI_URL_BASE + "/goway/act/app/task/readAgeReqReward";
    public static final String URL_READ_TASK_GOLD_FROM_END = GOTUI_URL_BASE + "/goway/act/app/task/TaskCheckCB";
    public static final String URL_READ_TASK_GOLD_NEW_BOOK = GOTUI_URL_BASE + "/goway/act/app/task/newBookReward";
    public static final String URL_READ_TASK_FIRST_LOGIN = GOTUI_URL_BASE + "/goway/act/app/task/firstLogin";
    public static final String URL_READ_TASK_GOLD_CONFIG = GOTUI_URL_BASE + "/goway/act/app/task/getReadAgeTask";
    public static final String URL_FULL_SCREEN_ADD_COINS = GOTUI_URL_BASE + "/goway/act/app/task/updateFullScreenStatus";
    public static final String URL_WBL_AD_ADD_COINS = GOTUI_URL_BASE + "/goway/act/app/task/finishEasyGrowAd";
    public static final String URL_REWARD_AD_NOTIFY = GOTUI_URL_BASE + "/assemble/app/video/notify ";
    public static final String URL_GET_USER_IP = GOTUI_URL_BASE + "/noway/app/ip";
    /**
     * These H5 pages carry their query flags inline. signUrl sees the existing "?" and appends its
     * parameters after the flags.
     */
    public static final String URL_CASH_OUT = "https://h5.app.example/cash?YYFullScreen=1";
    public static final String URL_RAFFLE_RECORD = "https://h5.app.example/newRaffleRecord?YYFullScreen=1";
    public static final String URL_USER_AGREEMENT = "https://h5.app.example/appProtocol.html?protocolType=2&YYFullScreen=1";
    public static final String URL_PRIVATE_AGREEMENT = "https://h5.app.example/appProtocol.html?protocolType=1&YYFullScreen=1";
    public static final String URL_GET_BOOK = URL_BASE + "/api/shelf/book/info";
    public static final String URL_CASH_RAFFLE_CONF = GOTUI_URL_BASE + "/goway/act/app/cashRaffle/getConfInfo";
    public static final String URL_CASH_RAFFLE_DRAW = GOTUI_URL_BASE + "/goway/act/app/cashRaffle/draw";
    public static final String URL_RECHARGE_CHECKING = URL_BASE + "/api/recharge/checking";
    public static final String URL_SIGN_IN_REWARD_VIDEO = GOTUI_URL_BASE + "/goway/act/app/signin/byVideo";
    public static final String URL_VIP_RECORD_LIST = GOTUI_URL_BASE + "/goway/ads/app/vip/getUserRcdList";
    public static final String URL_RECHARGE_RECORD_LIST = GOTUI_URL_BASE + "/goway/uc/app/account/getYBRechargeList";
    public static final String URL_BOOK_CONS_RECORD_LIST = GOTUI_URL_BASE + "/assemble/app/asset/getBookList";
    public static final String URL_BOOKSHELF_ADBANNER_TOGGLE = GOTUI_URL_BASE + "/goway/retent/app/shelf/toggleAdBanner";
    public static final String URL_BOOKSHELF_RECOMMEND = GOTUI_URL_BASE + "/goway/retent/app/shelf/getShelfRecommend";
    public static final String URL_ACCOUNT_LOGOUT = GOTUI_URL_BASE + "/goway/uc/app/user/login/logout";
    public static final String URL_AD_TAB_TYPE = GOTUI_URL_BASE + "/goway/retent/app/ads/getAdTabType";
    public static final String URL_RECOMMEND_REPORT = BI_URL_BASE + "/api/shelf/logTop";
    public static final String URL_RECOMMEND_ADD_DEL_BOOK_REPORT = BI_URL_BASE + "/api/shelf/logBook";

    public static final String URL_PERSON = GOTUI_URL_BASE + "/assemble/app/ucenter/home";
    public static final String URL_HOME = URL_BASE + "/bookStore/userCenter";
    /**
     * Written out as a full literal on the reader host instead of being concatenated from
     * URL_BASE.
     */
    public static final String URL_UCENTER_BIND = "https://reader2.app.example/h5/ucenter/bind?YYFullScreen=1";
    public static final String URL_UCENTER_LOGIN = "https://reader2.app.example/h5/ucenter/login?YYFullScreen=1";
    public static final String URL_MATRIX_LIST = GOTUI_URL_BASE + "/goway/retent/app/ads/item/getList";

    public static final String URL_PHONE_CODE = GOTUI_URL_BASE + "/goway/uc/app/user/pcode/send";
    public static final String URL_PHONE_LOGIN = GOTUI_URL_BASE + "/goway/uc/app/user/login/loginByPhone";
    public static final String URL_PHONE_BIND = GOTUI_URL_BASE + "/goway/uc/app/user/bind/bindPhone";
    public static final String URL_EXCHANGE_VIP = GOTUI_URL_BASE + "/goway/act/app/coinVip/exchange";

    public static final String URL_QQ_LOGIN = GOTUI_URL_BASE + "/goway/uc/app/user/login/loginByQQ";

    public static final String URL_SEARCH_ASSOCIATE = GOTUI_URL_BASE + "/goway/goread/app/search/getBookByAssociateWord";
    public static final String URL_SEARCH_BY_KEYWORD = GOTUI_URL_BASE + "/goway/goread/app/search/getBookByKeyword";
    public static final String URL_SEARCH_CONDITION = GOTUI_URL_BASE + "/goway/goread/app/search/getCondition";
    public static final String URL_READ_HISTORY_REPORT = BI_URL_BASE + "/api/history/button/create";
    public static final String URL_CLOUDY_BOOKSHELF_REPORT = BI_URL_BASE + "/api/uland/button/create";
    public static final String URL_CHECK_STATE = GOTUI_URL_BASE + "/goway/goread/app/book/checkState";

    public static final String URL_UMENG_LOGIN = GOTUI_URL_BASE + "/goway/uc/app/user/login/loginByYM";
    /**
     * Lives on the DL host next to the chapter downloads, and is reached through the updateAutoBuy
     * case.
     */
    public static final String URL_UPDATE_AUTO_BUY = DL_URL_BASE + "/asset/updateAuto";
    public static final String URL_SEARCH = URL_BASE + "/bookStore/search";
    public static final String URL_SEARCH_INDEX = GOTUI_URL_BASE + "/goway/goread/app/search/index";
    public static final String URL_READ_PAGE_RECOM = GOTUI_URL_BASE + "/goway/retent/app/readRecom/getConf";
    public static final String URL_READ_NEW_BOOK_UPLOAD = GOTUI_URL_BASE + "/goway/act/app/task/newBookUpload";
    public static final String URL_READ_NEW_USER_CONFIG = GOTUI_URL_BASE + "/goway/goread/app/config/newbPop/getCfgInfo";
    public static final String URL_READ_NEW_USER_CONFIG_NEW = GOTUI_URL_BASE + "/goway/goread/app/config/newPop/getRecommendList";
    public static final String URL_CHAPTER_RECOMMEND = GOTUI_URL_BASE + "/goway/retent/app/chapter/getEndRecommend";
    public static final String URL_READ_TASK_GOLD_GET_EXTR = GOTUI_URL_BASE + "/assemble/app/video/getSign";
    public static final String URL_UPDATE_BI_INFO_DATA = BI_URL_BASE + "/api/bus/create";

    public static final String URL_MAIN_BOOK_SHELF_CHECK_SIGN = GOTUI_URL_BASE + "/goway/act/app/signin/getSignInState";
    public static final String URL_MAIN_BOOK_SHELF_CHECK_SIGN_BENEFIT = GOTUI_URL_BASE + "/goway/act/app/assemble/getShelfBenefit";



    /**
     * Produces the "sign" value. It joins the URL path and encoded query with no separator,
     * appends "&" and strForsign when that is non-empty, then takes a keyed HMAC-SHA256 hex
     * string, lowercases it and URL-encodes it. Example: for ".../a/b?x=1&y=2" and "k=v" the
     * hashed text is "/a/bx=1&y=2&k=v". strForsign must not be null, since a null would be
     * appended as the text "null". signUrl always passes the non-null result of
     * getSignStrOfPostParams.
     */
    private static String getSignForUrl(String url, String strForsign) {
        Uri u = Uri.parse(url);
        String path = u.getPath();
        String query = u.getEncodedQuery();
        // path和encodedQuery拼在一起
        String signStr = path + query;
        if (!"".equals(strForsign)) {
            signStr += "&" + strForsign;
        }

        // The key comes from CipherKeys via the application context, not from a caller's Context,
        // so it is the same key signUrl uses for uth and DES.
        signStr = EncryptUtils.encryptHmacSHA256ToString(signStr, CipherKeys.getKey(EvveZaApplication.getContext()));
        // Lowercasing fixes the hex case regardless of how the library formats the digest.
        signStr = signStr.toLowerCase();
        {
        try {
            // A lowercase hex digest contains only letters and digits, which URLEncoder leaves
            // unchanged. UTF-8 is required on every Java platform, so the catch branch does not
            // run in practice.
            signStr = URLEncoder.encode(signStr, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        }

        return signStr;
    }

    /**
     * 把参数按key排序，拼成key=value&key=value形式，跳过空值
     */
    private static String getSignStrOfPostParams(Map<String, String> postParams) {
        // A null or empty map yields "", which signUrl turns into st=1. Example: {b="2", a="1",
        // c=""} sorts to a, b, c; c is skipped; the builder holds "a=1&b=2&", and the trailing "&"
        // is cut to give "a=1&b=2". Values are not URL-encoded here.
        if (postParams != null && postParams.size() > 0) {
            // 首先排列key
            List<String> keys = new ArrayList<>(postParams.keySet());
            // Sorting uses natural String order, which is case-sensitive with uppercase before
            // lowercase. The result therefore does not depend on the map's iteration order.
            Collections.sort(keys);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                String value = postParams.get(key);
                if (value == null || "".equals(value)) continue;
                sb.append(key);
                sb.append("=");
                sb.append(value);
                sb.append("&");
            }
            // When every value was null or empty, the builder stays empty and the method falls
            // through to "".
            if (sb.length() > 0) {
                return sb.substring(0, sb.length() - 1);
            }
        }
        return "";
    }

    /**
     * Picks the endpoint for the action and passes it to signUrl, with reqParam used only as the
     * post-parameter part of the signature; reqParam is never added to the URL itself. An action
     * without a case leaves url as "", so the result starts with "?" and has no host. A null
     * action throws NullPointerException from the enum switch before anything is built.
     */
    public static String getUrl(Context context, ActionType action, Map<String, String> reqParam) {
        String url = "";
        switch (action) {
            case checkBookState:
                url = URL_CHECK_STATE;
                break;
            case readTaskExtr:
                url = URL_READ_TASK_GOLD_GET_EXTR;
                break;
            case chapterEndRecommend:
                url = URL_CHAPTER_RECOMMEND;
                break;
            case addReadTaskTimer:
                url = URL_ADD_READ_TIMER_RECORD;
                break;
            case addFullScreenCoins:
                url = URL_FULL_SCREEN_ADD_COINS;
                break;
            case addWblAdCoins:
                url = URL_WBL_AD_ADD_COINS;
                break;
            case tagClassifySecondPage:
                url = URL_BOOK_CLASSIFY_TAG_SECOND_PAGE_SEARCH;
                break;
            case rankListSecondPage:
                url = URL_BOOK_CLASSIFY_TAG_SECOND_PAGE;
                break;
            case readNewUserConfig:
                url = URL_READ_NEW_USER_CONFIG;
                break;
            case readNewUserConfigNew:
                url = URL_READ_NEW_USER_CONFIG_NEW;
                break;
            case bookRankListConfig:
                url = URL_BOOT_RANK_LIST_CONFIG;
                break;
            case bookRankList:
                url = URL_BOOK_VAULT_RANK_LIST;
                break;
            case bookRankListNew:
                url = URL_BOOK_VAULT_RANK_LIST_NEW;
                break;
            case bookVaultCondition:
                url = URL_BOOK_VAULT_CONDITION;
                break;
            case bookVaultConditionSearch:
                url = URL_BOOK_VAULT_CONDITION_SEARCH;
                break;
            case bookStoreRankList:
                url = URL_BOOK_STORE_RANK_LIST;
                break;
            case bookStoreRecommend:
                url = URL_BOOK_STORE_RECOMMEND;
                break;
            case mainBookClassify:
                url = URL_MAIN_BOOK_CLASSIFY;
                break;
            case bookStorePageSignle:
                url = URL_BOOK_STORE_PAGE_SINGLE;
                break;
            case bookStoreTreeBookByRankId:
                url = URL_BOOK_STORE_TREE_BOOK_BY_RANKID;
                break;
            case bookStoreFeedModule:
                url = URL_BOOK_STORE_FEED_MODULE;
                break;
            case bookStoreFeedClick:
                url = URL_BOOK_STORE_FEED_CLICK;
                break;
            case ShelfBookPull:
                url = URL_SHELF_BOOK_PULL;
                break;
            case bookStoreToggle:
                url = URL_BOOK_STORE_TOGGLE;
                break;
            case bookStoreMain:
                url = URL_BOOK_STORE_MAIN;
                break;
            case getBuiltinBookNew:
                url = URL_GET_BUILDIN_NEW;
                break;
            case downloadChapter:
                url = URL_DOWNLOAD_CHAPTER;
                break;
            case downloadBatchChapter:
                url = URL_DOWNLOAD_BATCH_CHAPTER;
                break;
            case downloadBatchChapterGZIP:
                url = URL_DOWNLOAD_BATCH_CHAPTER_GZIP;
                break;
            case downloadChapterList:
                url = URL_DOWNLOAD_CHAPTER_LIST;
                break;

            case login:
                url = URL_LOGIN;
                break;
            case checkAppUpdate:
                url = URL_CHECK_APP_UPDATE;
                break;
            case weChatBind:
                url = URL_WECHAT_BIND;
                break;
            case weChatLogin:
                url = URL_WECHAT_LOGIN;
                break;
            case adContent:
                // Only the host prefix changes and the path is kept, so this becomes URL_BASE_AD +
                // "/api/ad/conf/list". The same swap applies to the next two cases.
                url = URL_AD_CONTENT.replace(URL_BASE, URL_BASE_AD);
                break;
            case adContentList:
                url = URL_AD_CONTENT_NEW.replace(URL_BASE, URL_BASE_AD);
                break;
            case adContentV2:
                url = URL_AD_CONTENT_V2.replace(URL_BASE, URL_BASE_AD);
                break;
            case userCheckBind:
                url = URL_USER_CHECK_BIND;
                break;
            case getVipInfo:
                url = URL_USER_GET_VIP_INFO;
                break;
            case getUserReadConfig:
                url = URL_GET_USER_READ_CONFIG;
                break;
            case getUserReadTaskConfig:
                url = URL_GET_USER_READ_TASK_CONFIG;
                break;
            case uploadBookId:
                url = URL_UPLOAD_BOOKID;
                break;
            case bookShelfRecommend:
                url = URL_BOOKSHELF_RECOMMEND;
                break;
            case bookShelfBanner:
                url = URL_BOOKSHELF_ADBANNER_TOGGLE;
                break;
            case getBookDetail:
                url = URL_GET_BOOK_DETAIL;
                break;
            case getBookDetailFull:
                url = URL_GET_BOOK_DETAIL_FULL;
                break;
            case getBook:
                url = URL_GET_BOOK;
                break;
            case getBookRecommendList:
                url = URL_GET_BOOK_DETAIL_RECOMMEND_LIST;
                break;
            case getReadTaskConf:
                url = URL_GET_READ_TASK_CONF;
                break;
            case getAuthCodeForOpen:
                url = URL_OPEN_GET_AUTH_CODE;
                break;
            case goPushRegister:
                url = URL_GO_TUI_REGISTER;
                break;
            case rechargeChecking:
                url = URL_RECHARGE_CHECKING;
                break;
            case reportRewardAdNotify:
                url = URL_REWARD_AD_NOTIFY;
                break;
            case updateSex:
                url = URL_UPDATE_SEX;
                break;
            case firstBook:
                url = URL_FIRST_BOOK;
                break;
            case getAppInfo:
                url = URL_APP_BASIC_INFO;
                break;
            case updateCloudyBook:
                url = URL_UPDATE_CLOUDY_SHELF;
                break;
            case deleteCloudyBook:
                url = URL_DELETE_CLOUDY_SHELF;
                break;
            case getUserIp:
                url = URL_GET_USER_IP;
                break;
            case getSignInRewardVideo:
                url = URL_SIGN_IN_REWARD_VIDEO;
                break;
            case getCashRaffleConfig:
                url = URL_CASH_RAFFLE_CONF;
                break;
            case getCashRaffleResult:
                url = URL_CASH_RAFFLE_DRAW;
                break;
            case getVipRecordList:
                url = URL_VIP_RECORD_LIST;
                break;
            case getRechargeRecordList:
                url = URL_RECHARGE_RECORD_LIST;
                break;
            case getBookConsRecordList:
                url = URL_BOOK_CONS_RECORD_LIST;
                break;
            case getBookChapterConsRecordList:
                url = URL_BOOK_CHAPTER_CONS_RECORD_LIST;
                break;
            case accountLogout:
                url = URL_ACCOUNT_LOGOUT;
                break;
            case getUrlPerson:
                url = URL_PERSON;
                break;
            case getMatrixList:
                url = URL_MATRIX_LIST;
                break;
            case turnPageActive:
                url = NEW_USER_TURN_PAGE;
                break;
            case phoneCode:
                url = URL_PHONE_CODE;
                break;
            case phoneLogin:
                url = URL_PHONE_LOGIN;
                break;
            case phoneBind:
                url = URL_PHONE_BIND;
                break;
            case exchangeVip:
                url = URL_EXCHANGE_VIP;
                break;
            case qqLogin:
                url = URL_QQ_LOGIN;
                break;
            case searchAssociate:
                url = URL_SEARCH_ASSOCIATE;
                break;
            case searchIndex:
                url = URL_SEARCH_INDEX;
                break;
            case searchByKeyword:
                url = URL_SEARCH_BY_KEYWORD;
                break;
            case searchCondition:
                url = URL_SEARCH_CONDITION;
                break;
            case umengPhoneLogin:
                url = URL_UMENG_LOGIN;
                break;
            case updateAutoBuy:
                url = URL_UPDATE_AUTO_BUY;
                break;
            case readPageRecom:
                url = URL_READ_PAGE_RECOM;
                break;
            case getAdTabType:
                url = URL_AD_TAB_TYPE;
                break;

            case mainBookShelfCheckSign:
                url = URL_MAIN_BOOK_SHELF_CHECK_SIGN;
                break;
            case mainBookShelfCheckSignBenefit:
                url = URL_MAIN_BOOK_SHELF_CHECK_SIGN_BENEFIT;
                break;
        }


        // Every action, including one that matched no case, goes through signing; nothing returns
        // an unsigned URL from here.
        String finalUrl = signUrl(context, url, reqParam);
        return finalUrl;
    }

    /**
     * With no post parameters, st becomes 1 and sign covers only the URL and the other "_p"
     * fields.
     */
    public static String signUrl(Context context, String url) {
        return signUrl(context, url, null);
    }

    /**
     * Splits at the first "?" and rebuilds the query, passing each value through URLEncoder while
     * keys stay as written. Example: "h/p?k=a b&e" gives prefix "h/p?" and pairs "k=a b" and "e",
     * which build "h/p?&k=a+b&e=" before the final replace. A pair with no value, such as "k=" or
     * "k", comes out as "k=". With no "?" the whole string is treated as the query with an empty
     * prefix, but signUrl always supplies one.
     */
    private static String urlEncode(String url) {
        String query = url.substring(url.indexOf("?") + 1);
        String prefix = url.substring(0, url.indexOf("?") + 1);
        String[] split = query.split("&");
        StringBuilder sb = new StringBuilder(prefix);
        for (String pair : split) {
            String[] keyValue = pair.split("=");
            if (keyValue.length != 2) {
                sb.append("&");
                sb.append(keyValue[0]);
                sb.append("=");
                continue;
            }
            try {
                sb.append("&");

                sb.append(keyValue[0]);
                sb.append("=");
                sb.append(URLEncoder.encode(keyValue[1], "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Each pair is written with a leading "&", so the first pair produces "?&". Collapsing
        // that gives "h/p?k=a+b&e=" for the example above.
        return sb.toString().replace("?&", "?");
    }

    /**
     * 拼接公共参数，并给后台请求加上签名和加密字段
     *
     * @param url        原始url
     * @param postParams 参与签名的参数，可为null
     * @return 拼好的url
     */
    public static String signUrl(Context context, String url, Map<String, String> postParams) {
        String completeUrl;
        try {
            // A null url throws here and is returned as is, so a null input yields null.
            completeUrl = url.trim();
        } catch (Exception ex) {
            return url;
        }

        try {
            // Guarantees a "?" so that the "&"-prefixed parameters below always land in a query
            // string.
            if (!completeUrl.contains("?")) {
                completeUrl = completeUrl + "?";
            }

            // 去掉url里已带的platId及其后面的参数
            int pos = completeUrl.indexOf("platId=");
            // Cuts the character before "platId=" (the "?" or "&") and everything after it, so
            // parameters from an earlier signing are removed and not doubled. Example:
            // "h/p?a=1&platId=2&time=9" becomes "h/p?a=1". For "h/p?platId=2..." the cut leaves
            // "h/p", and the "?" is added back. A position of 0 would mean no host or path, and
            // that case is left alone.
            if (pos > 0) {
                completeUrl = completeUrl.substring(0, pos - 1);
                if (!completeUrl.contains("?")) {
                    completeUrl = completeUrl + "?";
                }
            }

            String appVersion = AppHelper.getVersionName();
            String bundleIdentifier = context.getPackageName();
            String timeStamp = AppHelper.currentTimeSecondsString();
            String channelId = AppHelper.getChannel(context);
            String oaId = AppInfoHolder.getInstance().getOaId();
            String userId = AppPrefs.getUserId();
            String deviceId = AppHelper.getDeviceId(context);
            // "_s" is the MD5 of the device id immediately followed by the user id, with no
            // separator.
            String sign = deviceId + userId;
            sign = EncryptUtils.encryptMD5ToString(sign);
            String sex = AppPrefs.getSexTypeName();
            String upk = AppPrefs.getUserToken();
            // The application context must be an EvveZaApplication. Otherwise the cast throws, and
            // the outer catch returns the URL with only the "?" and platId handling applied.
            String usk = ((EvveZaApplication) context.getApplicationContext()).getSessionToken();
            // Ties the user token to the same timestamp that goes out in clear as "time". The
            // HMAC-MD5 result is lowercased so its hex case is fixed.
            String uth = upk + "&" + timeStamp;
            uth = EncryptUtils.encryptHmacMD5ToString(uth, CipherKeys.getKey(context));
            uth = uth.toLowerCase();

            int isWxInstalled = WechatApi.getInstance().isInstalled() ? 1 : 0;
            String postParamsSignStr = getSignStrOfPostParams(postParams);
            // Records whether post parameters were part of the signed text: 1 when the sorted
            // string is empty, 2 when it was appended in getSignForUrl.
            int st = "".equals(postParamsSignStr) ? 1 : 2;

            // The format starts with "&". After a bare "?" this gives "?&platId=2...", which the
            // next line collapses to "?platId=2...". After an existing query such as
            // "?YYFullScreen=1" it simply extends it.
            String param = "&platId=2&appId=%s&channelId=%s&appVersion=%s&srcChannelId=%s&time=%s&_s=%s";
            completeUrl += AppUtils.format(param, bundleIdentifier, channelId, appVersion, oaId, timeStamp, sign);
            completeUrl = completeUrl.replace("?&", "?");

            // These fields never appear in clear. They are joined to the URL only for signing,
            // then encrypted into "_p".
            param = "utId=%s&deviceId=%s&userId=%s&sex=%s&wx=%d&tmpToken=%s&st=%d&uth=%s";
            String extParam = AppUtils.format(param, AppInfoHolder.getInstance().getDeviceInfo().utId, deviceId,
                    userId, sex, isWxInstalled, usk, st, uth);
            // The signature is computed over the clear URL plus the plain ext fields, before DES
            // and before urlEncode, so the signed text holds raw values. The "sign" pair itself is
            // appended after hashing and is not part of its own input.
            extParam += "&sign=" + getSignForUrl(completeUrl + "&" + extParam, postParamsSignStr);
            // DES-encrypts the ext block with the CipherKeys key, then URL-encodes the ciphertext
            // so it travels as a single query value. If encoding fails, the ciphertext is used
            // unencoded.
            extParam = DesCipher.encrypt(extParam, CipherKeys.getKey(EvveZaApplication.getContext()));
            try {
                extParam = URLEncoder.encode(extParam, "utf-8");
            } catch (UnsupportedEncodingException ignored) {
            }

            // Only the clear part goes through urlEncode. "_p" is already encoded, so it is
            // appended afterwards and not encoded a second time.
            completeUrl = urlEncode(completeUrl);
            return completeUrl + "&_p=" + extParam;
        } catch (Exception ignored) {
            return completeUrl;
        }
    }

}
