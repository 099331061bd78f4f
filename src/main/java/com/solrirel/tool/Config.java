/*
 * Holds the app's endpoint URLs, shared static state and helpers for link routing, social sharing,
 * WebView loading and HTTP calls. getMethod is the hub for requests. It fills the static fields
 * channel, versionName, device_model, _uuid, net_state and _uiid from the package, device and
 * network, appends them with the stored token to the caller's parameters, and returns the parsed
 * JSON reply or null. loadUrl reads those same static fields when tagging WebView URLs, so until
 * getMethod has run once they are null and appear as the text "null". pathParse turns a link's
 * host into a screen launch or a share, handing off to the share_* methods, and both network paths
 * attach a random X-Requested-With header built from toMD5 and getRandomString.
 */
package com.solrirel.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.solrirel.HuodongActivity;
import com.solrirel.ItemDetail;
import com.solrirel.MainActivity;
import com.solrirel.NewBrand;
import com.solrirel.ProfileActivity;
import com.solrirel.PushMessageReceiver;
import com.solrirel.SearchActivity;
import com.solrirel.XiuMainActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Every member except convertGreyImg and postMethod is static, so most callers never construct it;
 * the public static fields act as app-wide globals that any screen may read or overwrite.
 */
public class Config {
    /*接口*/
    public final static String BASE_URL_TEST = "http://dev.shopfeed-local.example";
    public final static String BASE_URL_TEST_HUO = "http://preshow.shopfeed.example";
    /**
     * Most endpoints below are built on this root, while the show and cart endpoints use SHOW.
     * These are compile-time constants, so other classes inline the values and must be rebuilt
     * when a root changes.
     */
    public final static String BASE_URL = "http://shopfeed.example";
    public final static String SHOW = "http://show.shopfeed.example";

    public final static String PRE_BASE_URL = "http://pre.shopfeed.example";
    /*share*/
    public final static String TENCENT_LOGIN =BASE_URL+"/?r=app/site/tencentlogin&_source=android";

    /**默认首页**/
    public final static String INDEX = BASE_URL + "/client/android/api/index";
    /**新版首页**/
    public final static String NEW_INDEX = BASE_URL + "/client/android/api/newindex";

    /**首页热推品牌等内容**/
    public final static String GETPICLIST = BASE_URL + "/client/android/api/getpiclist";
    public final static String GETBANNER = BASE_URL + "/client/android/api/getbanner";
    public final static String AD = BASE_URL + "/client/android/api/getbannerall";
    public final static String Brand_INDEX = BASE_URL + "/client/android/api/getlaunchimg";

    /*专辑*/
    public static String UID;
    public final static String ACTIVE = SHOW + "/appview/active";
    public final static String RECOMMEND = BASE_URL + "/client/android/api/likerec";
    public final static String LIKE = BASE_URL + "/client/android/api/like";
    public final static String DETAIL = BASE_URL + "/client/android/api/getpicdetail";
    public final static String DETAIL_PRE = "http://pre.shopfeed.example/client/android/api/getpicdetail";
    public final static String MYLIKELIST = BASE_URL + "/client/android/api/mylikelist";
    public final static String SINA_SSO = BASE_URL + "/client/android/api/authsina";
    public final static String CANCEL_WATCHBRAND = BASE_URL + "/client/android/api/cancelwatchbrand";
    public final static String ZHIDEMAI = BASE_URL + "/mobile/bestbuy?_isApp=android";
    public final static String ZHIDEMAICOUNT = BASE_URL + "/client/android/api/getzhidemaicount";
    public final static String WEIBOREC = "http://shopfeed.example/client/android/api/weiborec";
    public final static String MYWATCH = BASE_URL + "/client/android/api/mywatch";

    /*个人*/
    public final static String TYPE = BASE_URL + "/client/android/api/gettag";
    public final static String TAGLIST = SHOW + "/appview/taglist";
    public final static String BRAND = BASE_URL + "/client/android/api/getUserBrand";
    public final static String BRAND_DETAIL = BASE_URL + "/client/android/api/brand";
    public final static String ADDRESS = SHOW + "/app/android/api/myaddress";
    public final static String COUPONS = SHOW + "/appview/mycoupons";
    public final static String ORDERS = SHOW + "/appview/myorders";
    public final static String SET = BASE_URL + "/client/android/api/setting";
    public final static String RULE = BASE_URL + "/client/android/api/rules";

    /*淘货*/
    public final static String HOTREC = BASE_URL + "/client/android/api/hotrec";
    public final static String USRELIKE = BASE_URL + "/client/android/api/dealuserlike";
    public final static String WATCH_BRAND = BASE_URL + "/client/android/api/watchbrand";
    public final static String HACK = BASE_URL + "/client/android/api/hack";
    public final static String BRAND_d = SHOW + "/appview/branddetail";
    public final static String APPLIST = "http://m.shopfeed.example/pic/appdapeilist";

    /*tishi*/
    public final static String MET_TIP = BASE_URL + "/client/android/api/gettoptip";
    public final static String PEOMOINFO = BASE_URL + "/client/android/api/getpromoinfo";
    public final static String AD_TIP = BASE_URL + "/client/android/api/getadpositionId";

    /*推送*/
    public final static String TUISONG = BASE_URL + "/client/android/api/userinfo";

    /*通知*/
    public final static String NOTICE = BASE_URL + "/client/android/api/getnotice";

    /*统计*/
    public final static String STATUS = "http://stats.photoapp.example:5000/ds";
    public final static String KANKAN_GO = "http://link.shopfeed.example/stats.html";

    /*秀專題*/
    public final static String SPRING_INDEX = SHOW + "/app/android/api/index";
    public final static String ITEM_INDEX = SHOW + "/app/android/api/getindex";
    public final static String SHOWMORE = SHOW + "/appview/itemshowmore";
    public final static String ITEM_DETAIL = SHOW + "/app/android/api/itemdetail";
    /*秀购物车*/
    public final static String CART = SHOW + "/app/android/api/cart";
    public final static String ADD_CART = SHOW + "/app/android/api/addtocart";
    public final static String DEL = SHOW + "/app/android/api/delcart";
    public final static String CONFIRM = SHOW + "/app/android/api/confirm";
    public final static String PRODUCE = SHOW + "/app/android/api/produce";
    public final static String PAY = SHOW + "/app/android/api/pay";
    public final static String COMPLETE = SHOW + "/app/android/api/complete";
    public final static String ASYN_PAY = SHOW + "/app/base/notifyappsync";
    public final static String ASYN_PAY_B = SHOW + "/app/android/api/paysubmitmobile";

    public final static String Brand_TIME = BASE_URL + "/client/android/api/brandfeed";
    public static String BROAD_INDEX = "broad_index";//秀专题
    public static final String BROAD_PERMISSION = "com.solrirel.permission.BROADCAST";//只收本应用的广播
    public static String FILE_PATH = "tugo";
    public static String NAME_STYLE = "style";//type
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; TIME_WEIBO and TIME_BANNER use the same
     * figure.
     */
    public static long TIME_STYLE = 24 * 60 * 60 * 1000;

    public static String NAME_WEIBO = "weibo";
    public static long TIME_WEIBO = 24 * 60 * 60 * 1000;

    public static String NAME_BANNER = "banner";
    public static long TIME_BANNER = 24 * 60 * 60 * 1000;
    /*广场开始*/
    public static String[] HOST_LINK = {"shopfeed.example", "photoapp.example", "photoapp-cc.example", "pre.shopfeed.example"};

    public static String BRAND_PATH = "brand";
    public static String BRAND_NAME = "brand";

    /**
     * pathParse sets this to true for the "u" link before opening MainActivity; nothing in this
     * class resets it.
     */
    public static boolean U = false;//用户个人广场
    public static String DATA_PULL = "data_pull";//专题

    public static boolean INDEX_MORE = false;
    public static String FIRST_INIT = "first_init";//专题
    public static String DATA_SUCCESS = "data_sucess";//专题

    public static boolean SHOW_GUANG = true;
    /**
     * Set to true by the "z", "i" and "u" branches of pathParse before MainActivity starts.
     */
    public static boolean INDEX_SHOW = true;
    public static boolean GUANG_SHOW = true;
    public static boolean USER_SHOW = true;

    public static boolean FROM_GUANG = false;

    public static String title;
    public static String url;
    public static int WIDTH;
    public static int HEIGHT;
    /**
     * Refreshed by getMethod from Installation.id on every call and read by loadUrl.
     */
    public static String _uuid;//设备唯一标示
    public static GifView GF1;
    /**
     * MD5 of "shopfeed" followed by the device id, recomputed by getMethod; a null device id makes
     * the hashed text "shopfeednull".
     */
    public static String _uiid;//imei md5
    /**
     * Either "wifi" or "wwan" as set by getMethod; "wwan" also covers having no active network at
     * all.
     */
    public static String net_state;//联网方式
    public static String versionName;
    public static String device_model;//手机型号
    /**
     * versionName, device_model and channel are read from the package in getMethod and keep their
     * previous values if that lookup throws.
     */
    public static String channel;//渠道
    public static int P_GRID = -1;//东西位置
    public static int P = 0;
    public static int POSITION = 0;

    public static boolean BUY = false;
    public static boolean SEARCH = false;
    public static boolean GUANG = false;

    public static String beforetip;
    public static String aftertip;

    public static ArrayList<HashMap<String, Object>> data_love = new ArrayList<HashMap<String, Object>>();//喜欢数据

    public static String BAIDU_USERID;
    public static Button NOTICE_ME;

    private static final int THUMB_SIZE = 150;
    private static final int RQF_PAY = 1;
    private static final int RQF_LOGIN = 2;

    public static void pathParse(String path, Context context) {
        Uri parseUri = Uri.parse(path);
        String path_u = parseUri.getHost();
        Log.i("sun", path_u);
        // type picks the network, and any other value falls through with no action; only the
        // circle branch logs an analytics event first.
        if (path_u.equals("s")) {//分享
            String type = parseUri.getQueryParameter("type");
            String pic = parseUri.getQueryParameter("pic");
            String huodong_url_new = parseUri.getQueryParameter("url");
            String content = parseUri.getQueryParameter("content");

            if (type.equals("wx_c")) {//分享微信朋友圈
                MobclickAgent.onEvent(context, "huodong_share_wxpyq");
                Config.share_wx_circle(content, pic, huodong_url_new, context);
            } else if (type.equals("wx")) {//分享微信好友
                Config.share_wx(content, pic, huodong_url_new, context);
            } else if (type.equals("sina")) {//分享新浪微博
                Config.share_sina(content, pic, huodong_url_new, context);
            } else if (type.equals("qzone")) {
                Config.share_qzone(content, pic, huodong_url_new, context);
            }
        } else if (path_u.equals("g")) {//搜索
            String type = parseUri.getQueryParameter("type");
            String tag = parseUri.getQueryParameter("tag");
            String id = parseUri.getQueryParameter("tid");
            context.startActivity(new Intent(context, SearchActivity.class).putExtra("from", "tag").putExtra("tag", tag).putExtra("type", type).putExtra("id", id));
        } else if (path_u.equals("z")) {//跳主题
            String tid = parseUri.getQueryParameter("tid");
            PushMessageReceiver.BUY = true;
            PushMessageReceiver.id = tid;
            INDEX_SHOW = true;
            Intent hudong = new Intent(context, MainActivity.class);
            context.startActivity(hudong);
        } else if (path_u.equals("p")) {//品牌
            String tid = parseUri.getQueryParameter("aid");
            context.startActivity(new Intent(context, NewBrand.class).putExtra("aid", tid));
        } else if (path_u.equals("h")) {//活动
            String name = parseUri.getQueryParameter("title");
            String url = parseUri.getQueryParameter("url");
            Intent taobao = new Intent(context, HuodongActivity.class);
            taobao.putExtra("name", name);
            taobao.putExtra("url", url);
            context.startActivity(taobao);
        } else if (path_u.equals("i")) {//首页
            INDEX_SHOW = true;
            context.startActivity(new Intent(context, MainActivity.class));
        } else if (path_u.equals("u")) {//我的广场
            U = true;
            INDEX_SHOW = true;
            Intent me = new Intent(context, MainActivity.class);
            context.startActivity(me);
        } else if (path_u.equals("d")) {
            Intent profile = new Intent(context, ProfileActivity.class);
            String id = parseUri.getQueryParameter("id");
            profile.putExtra("id", id);
            context.startActivity(profile);
        } else if (path_u.equals("pay")) {//支付
            Intent i = new Intent(context, XiuMainActivity.class);
            i.putExtra("position", 2);
            context.startActivity(i);
            ((Activity) context).finish();
        } else if (path_u.equals("showdetail")) {//秀专题详情
            Log.i("sun", "showdetail");
            Intent item_detail = new Intent(context, ItemDetail.class);
            String id = parseUri.getQueryParameter("id");
            item_detail.putExtra("id", id);
            context.startActivity(item_detail);
        } else if (path_u.equals("order")) {//订单提交
            parseUri.getQueryParameter("id");
        } else if (path_u.equals("cart")) {//秀购物车
            Intent i = new Intent(context, XiuMainActivity.class);
            i.putExtra("position", 1);
            context.startActivity(i);
        }
    }

    /**
     * Builds a greyscale copy of img and leaves the input bitmap unchanged. Red, green and blue
     * are weighted 0.3, 0.59 and 0.11. For example red 200, green 100, blue 50 gives 60 + 59 + 5.5
     * = 124.5, truncated to 124 and written as 0xFF7C7C7C. Source alpha is dropped, so every pixel
     * becomes opaque.
     */
    public Bitmap convertGreyImg(Bitmap img) {
        int width = img.getWidth();
        int height = img.getHeight();

        int[] pixels = new int[width * height];
        img.getPixels(pixels, 0, width, 0, 0, width, height);

        int alpha = 0xFF << 24;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int grey = pixels[width * i + j];
                int red = ((grey & 0x00FF0000) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);

                grey = (int) ((float) red * 0.3 + (float) green * 0.59 + (float) blue * 0.11);
                grey = alpha | (grey << 16) | (grey << 8) | grey;
                pixels[width * i + j] = grey;
            }
        }
        // RGB_565 keeps 5 bits for red and blue and 6 for green, so the stored grey values are
        // quantised to coarser steps than the 0–255 computed above.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Opens the share board with both WX platforms plus QZONE and SINA, and hides mail and SMS. An
     * empty url_click falls back to the site root as the link target, while a null one is passed
     * through as is, because "".equals(null) is false. url_pic must be non-null, and an empty
     * url_pic means no image is attached. context must be an Activity for openShare.
     */
    public static void share(String content, String url_pic, String url_click, Context context) {
        final UMSocialService mController = UMServiceFactory.getUMSocialService("c", RequestType.SOCIAL);
        mController.setShareContent(content);
        String appId = "YOUR_WX_APP_ID";
        String contentUrl = "".equals(url_click) ? "http://shopfeed.example" : url_click;
        mController.getConfig().supportWXPlatform(context, appId, contentUrl);
        mController.getConfig().supportWXCirclePlatform(context, appId, contentUrl);
        if (!url_pic.equals("")) {
            UMImage localImage = new UMImage(context, url_pic);
            mController.setShareImage(localImage);
        }

        mController.getConfig().setPlatforms(SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);

        mController.getConfig().setShareMail(false);
        mController.getConfig().setShareSms(false);
        mController.openShare((Activity) context, false);
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * digits, or null if anything throws. Each signed byte is lifted to 0–255 and padded to two
     * digits: byte -1 becomes 255, written "ff", and byte 10 becomes "0a".
     */
    public static String toMD5(String plainText) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(plainText.getBytes());
            byte b[] = md.digest();

            int i;

            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            // 32位加密
            return buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts straight to SHARE_MEDIA.WEIXIN_CIRCLE without showing a share board. The listener is
     * empty, so success or failure never reaches the caller. url_pic and url_click follow the same
     * rules as in share.
     */
    public static void share_wx_circle(String content, String url_pic, String url_click, Context context) {
        String appId = "YOUR_WX_APP_ID";
        final UMSocialService mController = UMServiceFactory.getUMSocialService("c", RequestType.SOCIAL);
        mController.setShareContent(content);
        String contentUrl = "".equals(url_click) ? "http://shopfeed.example" : url_click;
        mController.getConfig().supportWXCirclePlatform(context, appId, contentUrl);
        if (!url_pic.equals("")) {
            UMImage localImage = new UMImage(context, url_pic);
            mController.setShareImage(localImage);
        }
        mController.postShare(context, SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode,
                                   SocializeEntity entity) {
            }
        });
    }

    /**
     * Unlike the WX variants, url_click is never used here; only the text and image are set before
     * posting to SHARE_MEDIA.SINA.
     */
    public static void share_sina(String content, String url_pic, String url_click, Context context) {
        final UMSocialService mController = UMServiceFactory.getUMSocialService("c", RequestType.SOCIAL);
        mController.setShareContent(content);
        if (!url_pic.equals("")) {
            UMImage localImage = new UMImage(context, url_pic);
            mController.setShareImage(localImage);
        }
        mController.postShare(context, SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode,
                                   SocializeEntity entity) {
            }
        });
    }

    /**
     * Same steps as share_sina but posts to SHARE_MEDIA.QZONE; url_click is likewise ignored.
     */
    public static void share_qzone(String content, String url_pic, String url_click, Context context) {
        final UMSocialService mController = UMServiceFactory.getUMSocialService("c", RequestType.SOCIAL);
        mController.setShareContent(content);
        if (!url_pic.equals("")) {
            UMImage localImage = new UMImage(context, url_pic);
            mController.setShareImage(localImage);
        }
        mController.postShare(context, SHARE_MEDIA.QZONE, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode,
                                   SocializeEntity entity) {
            }
        });
    }

    /**
     * Differs from share_wx_circle only in registering supportWXPlatform and posting to
     * SHARE_MEDIA.WEIXIN.
     */
    public static void share_wx(String content, String url_pic, String url_click, Context context) {
        String appId = "YOUR_WX_APP_ID";
        final UMSocialService mController = UMServiceFactory.getUMSocialService("c", RequestType.SOCIAL);
        mController.setShareContent(content);
        String contentUrl = "".equals(url_click) ? "http://shopfeed.example" : url_click;
        mController.getConfig().supportWXPlatform(context, appId, contentUrl);
        if (!url_pic.equals("")) {
            UMImage localImage = new UMImage(context, url_pic);
            mController.setShareImage(localImage);
        }
        mController.postShare(context, SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode,
                                   SocializeEntity entity) {
            }
        });
    }

    public static void loadUrl(Context context, WebView w, String url_P) {
        SharedPreferences user_fe = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String token = user_fe.getString("token", "1");

        Uri uri_P = Uri.parse(url_P);

        // The fragment is added back last so that it stays after the extended query.
        String u_f = uri_P.getFragment();
        String u_ff = "";
        if (u_f != null) {
            u_ff = "#" + u_f;
        }

        String url_b = uri_P.getScheme() + "://" + uri_P.getHost() + uri_P.getPath();

        String url_qy = uri_P.getEncodedQuery() == null ? "" : uri_P.getEncodedQuery();

        // "1" means no token stored; the token only goes to the app's own hosts
        token = token.equals("1") || !isAppHost(uri_P.getHost()) ? "" : token;

        // Each tag is sent under two names, for example channel as both _channel and
        // _promotion_channel, matching the parameters getMethod adds.
        url_qy += "&_channel=" + channel + "&_promotion_channel=" + channel + "&_versionCode=" + versionName + "&_version=" + versionName + "&_device_model=" + device_model + "&_platform=" + device_model + "&_uuid=" + _uuid + "&_net=" + net_state + "&_source=android" + "&_uiid=" + _uiid + "&_token=" + token;
        String url_new = url_b + "?" + url_qy + u_ff;
        Log.i("sun", "webview:url" + url_b);
        // The header value is "com." plus five characters drawn from the MD5 hex of a random
        // number, so it differs on every load; getMethod builds the same kind of header.
        Random r = new Random();
        int r_connt = r.nextInt(100000);
        Map<String, String> extraHeaders = new HashMap<String, String>();
        String md5_new = toMD5("shopfeed" + r_connt);
        extraHeaders.put("X-Requested-With", "com." + getRandomString(md5_new, 5));
        w.loadUrl(url_new, extraHeaders);
    }

    /**
     * Matches a host against HOST_LINK without regard to case, accepting an exact match or any
     * subdomain. "M.Shopfeed.Example" matches through ".shopfeed.example", but "xshopfeed.example"
     * does not, because the suffix must start with a dot. A null host, as in a relative URL,
     * returns false.
     */
    public static boolean isAppHost(String host) {
        if (host == null) {
            return false;
        }
        String h = host.toLowerCase(Locale.US);
        for (String link : HOST_LINK) {
            if (h.equals(link) || h.endsWith("." + link)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks length characters from text at random, with repeats allowed; from a 32-digit MD5
     * string it yields five hex characters when length is 5. text must be non-empty, because
     * Random.nextInt(0) throws IllegalArgumentException. A length of 0 returns an empty string.
     */
    public static String getRandomString(String text, int length) {
        Random random = new Random();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int num = random.nextInt(text.length());
            buf.append(text.charAt(num));
        }
        return buf.toString();
    }

    /**
     * Sends a blocking GET, so it must run off the main thread. It refreshes the static device
     * fields, adds them and the token to params, and sends params as a UTF-8 query. It returns the
     * parsed object for a 200 reply, and null for any other status, a body that is not a JSON
     * object, or any exception. params is changed in place, so passing the same list twice sends
     * every tag twice.
     */
    public static JSONObject getMethod(Context mContext, String url, List<NameValuePair> params) {
        JSONObject object = null;
        try {
            // A missing metaData bundle throws here and is caught, leaving the fields as they
            // were; a missing UMENG_CHANNEL entry sets channel to null.
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("UMENG_CHANNEL");
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionName = pi.versionName + "";
            device_model = Build.MODEL;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // A missing network only raises the toast. The request still goes ahead, fails inside the
        // try below and returns null.
        if (!isNetworkAvailable(mContext)) {
            // callers run this on a worker thread, so the toast is shown from the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(mContext, "网络不可用", Toast.LENGTH_SHORT).show();
                }
            });
        }
        SharedPreferences user_fe = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String token = user_fe.getString("token", "1");
        _uuid = Installation.id(mContext);

        if (isWifi(mContext)) {
            net_state = "wifi";
        } else {
            net_state = "wwan";
        }

        TelephonyManager mTelephonyMgr = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The raw device id is used here only through the MD5 hash below.
        String imei = mTelephonyMgr.getDeviceId();
        _uiid = Config.toMD5("shopfeed" + imei);

        try {
            // The "1" default marks that no token is stored, so _token is left out rather than
            // sent as "1"; postMethod, by contrast, always sends it.
            if (!token.equals("1")) {
                params.add(new BasicNameValuePair("_token", token));
            }
            params.add(new BasicNameValuePair("_net", net_state));
            params.add(new BasicNameValuePair("_promotion_channel", channel));
            params.add(new BasicNameValuePair("_channel", channel));
            params.add(new BasicNameValuePair("_platform", device_model));
            params.add(new BasicNameValuePair("_device_model", device_model));
            params.add(new BasicNameValuePair("_version", versionName));
            params.add(new BasicNameValuePair("_versionCode", versionName));
            params.add(new BasicNameValuePair("_uuid", _uuid));
            params.add(new BasicNameValuePair("_source", "android"));
            params.add(new BasicNameValuePair("_uiid", _uiid));
            DefaultHttpClient httpclient = (DefaultHttpClient) CustomerHttpClient
                    .getHttpClient();
            String param = URLEncodedUtils.format(params, "UTF-8");
            // asked over https, so the token and sign-in keys in the query never cross in clear
            HttpGet getMethod = new HttpGet(url.replaceFirst("^http:", "https:") + "?" + param);
            Random r = new Random();
            int r_connt = r.nextInt(100000);
            String md5_new = Config.toMD5("shopfeed" + r_connt);
            getMethod.setHeader("X-Requested-With",
                    "com." + Config.getRandomString(md5_new, 5));
            Log.i("sun", "请求地址___" + url);
            long getTime = System.currentTimeMillis();
            HttpResponse response = httpclient.execute(getMethod);
            long time = System.currentTimeMillis() - getTime;
            Log.i("sun", "请求时间___" + time);
            // Any status other than 200 leaves object null without reading the body.
            if (response.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(response.getEntity());
                object = new JSONObject(strResult);
                Log.i("sun", "请求数据___" + object);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return object;
    }

    /**
     * Instance method, so callers need a Config object. It adds _token even when it holds the "1"
     * default, encodes the form as gb2312, and posts with a new DefaultHttpClient on each call
     * rather than CustomerHttpClient. None of the device tags are added. It returns the JSON
     * object for status 200 and null otherwise, including on any exception.
     */
    public JSONObject postMethod(Context mContext, String url, List<NameValuePair> params) {
        JSONObject object = null;
        SharedPreferences user_fe = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String token = user_fe.getString("token", "1");
        try {
            params.add(new BasicNameValuePair("_token", token));
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpRequest = new HttpPost(url);
            HttpEntity httpentity = new UrlEncodedFormEntity(params, "gb2312");
            httpRequest.setEntity(httpentity);
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                object = new JSONObject(strResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * True if any network reported by getAllNetworkInfo is CONNECTED, not only the active one. It
     * returns false when the service or the list is missing.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks only the active network; with none active it returns false, which getMethod then
     * records as "wwan".
     */
    public static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * True only when the active network is TYPE_MOBILE. No network, Wi-Fi or any other type gives
     * false, so isWifi and is3rd can both be false at once.
     */
    public static boolean is3rd(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        return false;
    }
}
