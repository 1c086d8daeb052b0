/*
 * Holds the service base URLs and the single Retrofit-backed ApiService used for network calls.
 * Static initialization runs in textual order: the field defaults are set first, then the static
 * block swaps every host for a "-dev" or "-test" variant when EnvironmentProfile.current is dev or
 * test, and only then derives the final page URLs from the chosen wapUrl and ucUrl. getInstance
 * returns one ApiClient built through the holder class. That ApiClient's constructor wires an
 * OkHttpClient carrying LoggingAuthInterceptor into Retrofit rooted at authUrl. The remaining
 * public static fields are mutable values shared through the class itself.
 */
package app.network.api;

import com.meltatec.school.networks.Profile;

import app.school.base.EnvironmentProfile;
import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {

    public Retrofit retrofit;
    public ApiService service;

    /**
     * These host values are the default for any profile other than dev or test, and the static
     * block below may overwrite them. They are not final, so any caller can still reassign them
     * later.
     */
    public static String wapUrl = "https://wap.campus-app.example";
    /**
     * auth 相关
     */
    public static String authUrl = "https://auth.campus-app.example/";
    /**
     * uc
     */
    public static String ucUrl = "https://uc.campus-app.example/";

    public static String countryCodeUrl = "https://pushpremise.campus-push.example/countryCode/list";

    public static String apiUrl = "https://api.campus-app.example";

    public static String workflowxUrl = "https://workflowx.campus-app.example";

    public static String workflowUrl = "https://workflow.campus-app.example";

    public static String pmUrl = "https://pm.campus-app.example";

    public static String taskClockUrl = "https://taskclock3.campus-app.example";

    /**
     * This is read once at class initialization, so a later change to EnvironmentProfile.current
     * is not reflected here or in the URLs.
     */
    public static final String profileName = EnvironmentProfile.current.name();
    /**
     * 配置文件属性
     */
    public static final Profile profile = EnvironmentProfile.current;

    /**
     * 选择组织网页 URL
     */
    public static final String chooseOrgUrl;

    /**
     * 首页 URL
     */
    public static final String homeUrl;

    /**
     * 绑定手机号网页 URL
     */
    public static final String bindPhoneUrl;

    /**
     * 首次激活 URL
     */
    public static final String firstLoginUrl;
    /**
     * 忘记密码  URL
     */
    public static final String forgetPasswordUrl;

    /**
     * 验证手机号 URL
     */
    public static final String verifyPhoneUrl;


    /**
     * The JVM initializes this holder once, on its first access, so every getInstance caller
     * receives the same ApiClient.
     */
    public static final class SingletonHolder {
        public static final ApiClient INSTANCE = new ApiClient();
    }

    public static ApiClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static int pendingLanguageSwitch = 0;
    public static String pendingLanguage = "";
    public static String userId = "";
    public static String currentScreen = "";
    public static String password = "";
    public static String uploadImgUrl = "";
    public static String imgCount = "";
    public static String cropCallback = "";
    public static int loginType = 0;
    /**
     * This is a boxed type, so it starts as null rather than false, and unboxing it before
     * assignment throws NullPointerException.
     */
    public static Boolean flag;
    public static String faceCallback = "";
    public static String nickname = "";
    public static String avatarUrl = "";
    public static int inDowntime = 0;
    public static int unreadCount = 0;
    public static String lastViewJS = "";
    public static String packageName = "";
    public static int lastViewJSPending = 0;

    /**
     * Because the constructor is public, each direct call builds a separate OkHttpClient and
     * Retrofit; only getInstance shares one.
     */
    public ApiClient() {

        LoggingAuthInterceptor interceptor = new LoggingAuthInterceptor();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(interceptor);
        // Only the connect phase is limited to 5 seconds; read and write keep OkHttp's defaults.
        builder.connectTimeout(5, TimeUnit.SECONDS);

        OkHttpClient client = builder.build();

        // Converters are tried in the order added, so String request and response bodies go
        // through the scalars converter before Gson sees them. authUrl ends with "/", which
        // Retrofit requires of a base URL. By the time this runs, ApiClient's static block has
        // already applied the profile.
        retrofit = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(authUrl)
                .build();

        service = retrofit.create(ApiService.class);
    }


    static {
        // A profile other than dev or test leaves the defaults untouched.
        if (profile == Profile.dev) {
            wapUrl = "https://wap-" + "dev" + ".campus-app.example";
            authUrl = "https://auth-" + "dev" + ".campus-app.example/";
            ucUrl = "https://uc-" + "dev" + ".campus-app.example/";
            apiUrl = "https://api-" + "dev" + ".campus-app.example";
            countryCodeUrl = "https://pushpremise-" + "dev" + ".campus-push.example/countryCode/list";
            workflowxUrl = "https://workflowx-" + "dev" + ".campus-app.example";
            workflowUrl = "https://workflow-" + "dev" + ".campus-app.example";
            pmUrl = "https://pm-" + "dev" + ".campus-app.example";
            taskClockUrl = "https://taskclock3-" + "dev" + ".campus-app.example";
        } else if (profile == Profile.test) {
            wapUrl = "https://wap-" + "test" + ".campus-app.example";
            authUrl = "https://auth-" + "test" + ".campus-app.example/";
            ucUrl = "https://uc-" + "test" + ".campus-app.example/";
            apiUrl = "https://api-" + "test" + ".campus-app.example";
            countryCodeUrl = "https://pushpremise-" + "test" + ".campus-push.example/countryCode/list";
            workflowxUrl = "https://workflowx-" + "test" + ".campus-app.example";
            workflowUrl = "https://workflow-" + "test" + ".campus-app.example";
            pmUrl = "https://pm-" + "test" + ".campus-app.example";
            taskClockUrl = "https://taskclock3-" + "test" + ".campus-app.example";
        }


        chooseOrgUrl = wapUrl+"/#/chooseOrg/none";
        homeUrl = wapUrl+"/#/home";
        bindPhoneUrl = ucUrl+"bindPhone.html";
        // 编辑密码能重置密码 URL
        String editPasswordUrl = ucUrl+"editPassword.html";
        firstLoginUrl = ucUrl+"firstLogin.html";
        forgetPasswordUrl = ucUrl+"forgetPassword.html?belongto=2&source=mpmMobile&hideHeader=1";
        // 用户协议与隐私协议 协议 URL
        String agreementUrl = ucUrl+"agreement.html?source=mpmMobile&hideHeader=1";
        verifyPhoneUrl = ucUrl+"verifyPhone.html?source=mpmMobile&hideHeader=1";
    }

}
