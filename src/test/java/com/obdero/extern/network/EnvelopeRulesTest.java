/*
 * Checks how the client turns the server's answer envelope into Rx results and errors, and how its
 * session cookie behaves, against the shared stub ApiServer. Client builds the app's Retrofit
 * stack over the Api calls below. success and failure run one call to its end and return its
 * single value or single error. register drives the three-step sign-up that most tests need first.
 * Tests share one server, so each makes fresh phone numbers with newTel, and later steps rely on
 * the cookie set by an earlier login on the same Client.
 */
package com.obdero.extern.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import okhttp3.Interceptor;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import stubs.server.ApiServer;

/**
 * The client's envelope rules (TransformerFactory.dataTransformer1, RequestExceptionHandler) and
 * its session cookie (RetrofitBase's cookie jar), against the replacement server of stubs/host.
 */
@RunWith(RobolectricTestRunner.class)
public class EnvelopeRulesTest {

    /** The calls of the app's ApiService that these rules are checked with, in its form. */
    interface Api {
        @FormUrlEncoded
        @POST("base/sendVerifyCode")
        Observable<NetResponse<Object>> getVerifyCode(@Field("tel") String tel, @Field("use") String use,
                                                      @Field("userType") int userType);

        @FormUrlEncoded
        @POST("base/checkVerifyCode")
        Observable<NetResponse<Object>> checkVerifyCode(@Field("tel") String tel, @Field("use") String use,
                                                        @Field("code") String code);

        /**
         * The created user is in getSubData1; register reads its userTel back from there.
         */
        @FormUrlEncoded
        @POST("u/reg")
        Observable<NetResponse<SubDataEntity<Map<String, Object>>>> signIn(@FieldMap Map<String, String> map);

        /**
         * The user map arrives as getSubData1 and the device data as getSubData2; the tests read
         * userId and machSn from them.
         */
        @FormUrlEncoded
        @POST("u/login")
        Observable<NetResponse<SubDataEntity2<Map<String, Object>, Map<String, Object>>>> login(
                @Field("tel") String tel, @Field("pwd") String pwd, @Field("userType") int userType);

        @FormUrlEncoded
        @POST("u/userInfo")
        Observable<NetResponse<Map<String, Object>>> userInfo(@Field("src") String src);

        @FormUrlEncoded
        @POST("u/chkUserMach")
        Observable<NetResponse<Map<String, Object>>> chkUserMach(@Field("machSn") String machSn);

        @FormUrlEncoded
        @POST("u/machBind")
        Observable<NetResponse<Object>> machBind(@FieldMap Map<String, Object> map);
    }

    /** A client built the way RetrofitManger builds its own, on the server's base URL. */
    static final class Client extends RetrofitBase<Api> {
        private final String baseUrl;

        /**
         * Java evaluates init before the super call, so pendingUrl is already set when the base
         * constructor asks getBaseUrl.
         */
        Client(Context context, String baseUrl) {
            super(init(context, baseUrl));
            this.baseUrl = baseUrl;
        }

        // The base class asks for the URL while it is being built.
        private static String pendingUrl;

        /**
         * While super runs, baseUrl is still null, so getBaseUrl falls back to this static copy.
         * It is static because no instance field can be written before super returns.
         */
        private static Context init(Context context, String baseUrl) {
            pendingUrl = baseUrl;
            return context;
        }

        @Override
        public Api createService(Retrofit retrofit) {
            return retrofit.create(Api.class);
        }

        @Override
        public String getBaseUrl() {
            return baseUrl != null ? baseUrl : pendingUrl;
        }

        @Override
        public List<Interceptor> addInterceptors() {
            List<Interceptor> list = new ArrayList<>();
            // The interceptor gets empty header and query maps and a form map of apiVer and src,
            // the extra fields these tests send.
            list.add(new CommonParamsInterceptor() {
                @Override
                public Map<String, String> getHeaderMap() {
                    return new HashMap<>();
                }

                @Override
                public Map<String, String> getQueryParamMap() {
                    return new HashMap<>();
                }

                @Override
                public Map<String, String> getFormBodyParamMap() {
                    Map<String, String> form = new HashMap<>();
                    form.put("apiVer", "1.0.1");
                    form.put("src", "2");
                    return form;
                }
            });
            return list;
        }

        @Override
        public boolean logRequest() {
            return true;
        }

        @Override
        public String pingIp() {
            return "ping.example";
        }
    }

    /**
     * Retrofit resolves the relative paths such as "u/login" against this base, which needs its
     * trailing '/'.
     */
    private static final String BASE = ApiServer.DEFAULT_BASE + "/api/";

    private ApiServer server;
    private Context context;

    @Before
    public void setUp() throws IOException {
        // One server serves every test, so accounts and bindings from earlier tests are still
        // there.
        server = ApiServer.shared();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * It blocks until the call ends, then requires completion with exactly one value. A call that
     * completes empty fails here.
     */
    private static <T> T success(Observable<T> observable) {
        TestObserver<T> observer = observable.test();
        observer.awaitTerminalEvent();
        observer.assertNoErrors();
        observer.assertComplete();
        observer.assertValueCount(1);
        return observer.values().get(0);
    }

    /**
     * It requires exactly one error and no completion, and returns that error for the caller to
     * inspect.
     */
    private static Throwable failure(Observable<?> observable) {
        TestObserver<?> observer = observable.test();
        observer.awaitTerminalEvent();
        observer.assertNotComplete();
        assertEquals(1, observer.errorCount());
        return observer.errors().get(0);
    }

    /** Signs a new account up through the code the server printed, and returns its tel. */
    private String register(Client client, String tel, String password) {
        // The number in dataTransformer1 is the request code; the envelope rules may differ by it,
        // as callResult1001DependsOnTheRequestCode shows.
        success(client.mServices.getVerifyCode(tel, "1", 1).compose(TransformerFactory.dataTransformer1(15)));
        // The server records the last code per tel and use; reading it here stands in for the text
        // message.
        String code = server.state().lastCode(tel, "1");
        assertNotNull(code);
        success(client.mServices.checkVerifyCode(tel, "1", code).compose(TransformerFactory.dataTransformer1(16)));
        Map<String, String> user = new HashMap<>();
        user.put("src", "2");
        user.put("code", "");
        user.put("en.userTel", tel);
        user.put("en.password", password);
        user.put("en.userName", "测试");
        SubDataEntity<Map<String, Object>> created =
                success(client.mServices.signIn(user).compose(TransformerFactory.dataTransformer1(3)));
        assertEquals(tel, created.getSubData1().get("userTel"));
        return tel;
    }

    private static String newTel() {
        // It takes microseconds modulo 10^8, padded to 8 digits. For example, nanoTime
        // 123456789012345 gives 123456789012, then 56789012, and the tel is "13956789012". Fresh
        // numbers keep sign-up from hitting the already-registered answer on the shared server.
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100_000_000L);
    }

    @Test
    public void callResult1EmitsTheDataAndTheSessionCookieCarriesLaterCalls() {
        Client client = new Client(context, BASE);
        String tel = register(client, newTel(), "pw-1");

        SubDataEntity2<Map<String, Object>, Map<String, Object>> login =
                success(client.mServices.login(tel, "pw-1", 1).compose(TransformerFactory.dataTransformer1(22)));
        Object userId = login.getSubData1().get("userId");
        assertNotNull(userId);
        // A new account has no device, so the second sub data has no machSn.
        assertEquals(null, login.getSubData2().get("machSn"));

        Map<String, Object> info = success(client.mServices.userInfo("2").compose(TransformerFactory.dataTransformer1(28)));
        assertEquals(userId, ((Map<?, ?>) info.get("userInfo")).get("userId"));
        assertTrue(((List<?>) info.get("userMachs")).isEmpty());

        // A new client of the same app reads the stored cookie and is still logged in.
        Client again = new Client(context, BASE);
        // again never logs in, so this succeeds only if the session stored by client's login is
        // read back from the cookie jar.
        success(again.mServices.userInfo("2").compose(TransformerFactory.dataTransformer1(28)));
    }

    @Test
    public void anExpiredSessionAnswersCallResult4() {
        Client client = new Client(context, BASE);
        String tel = register(client, newTel(), "pw-2");
        success(client.mServices.login(tel, "pw-2", 1).compose(TransformerFactory.dataTransformer1(22)));

        // The client still sends its cookie, but the server no longer knows that session.
        server.state().expireAllSessions();
        Throwable error = failure(client.mServices.userInfo("2").compose(TransformerFactory.dataTransformer1(28)));
        assertTrue(error instanceof ApiException);
        assertEquals(ApiErrorCode.ERROR_COOKIE, ((ApiException) error).getCallResult());
        // RequestExceptionHandler maps ERROR_COOKIE to code 4.
        assertEquals(4, RequestExceptionHandler.handleException(error).code);

        // A new login replaces the dead session, so the same client's userInfo works again.
        success(client.mServices.login(tel, "pw-2", 1).compose(TransformerFactory.dataTransformer1(22)));
        success(client.mServices.userInfo("2").compose(TransformerFactory.dataTransformer1(28)));
    }

    @Test
    public void callResult1001DependsOnTheRequestCode() {
        Client first = new Client(context, BASE);
        String owner = register(first, newTel(), "pw-a");
        success(first.mServices.login(owner, "pw-a", 1).compose(TransformerFactory.dataTransformer1(22)));
        Map<String, Object> bind = new HashMap<>();
        bind.put("mode", 1);
        // The serial is derived from the owner's tel, so each run binds a device that no earlier
        // test used.
        bind.put("machSn", "S2" + owner);
        success(first.mServices.machBind(bind).compose(TransformerFactory.dataTransformer1(18)));

        // Signing the same tel up again: 1001 for requestCode 3 is an error with the server's message.
        Client other = new Client(context, BASE);
        Map<String, String> again = new HashMap<>();
        again.put("en.userTel", owner);
        // other has no session, and the form carries only the taken tel; that is enough for the
        // server to answer 1001.
        Throwable regError = failure(other.mServices.signIn(again).compose(TransformerFactory.dataTransformer1(3)));
        assertEquals(1001, ((ApiException) regError).getCallResult());
        assertTrue(regError.getMessage().contains("已注册"));

        // The device bound to the first account: 1001 for requestCode 10 carries the check data.
        String second = register(other, newTel(), "pw-b");
        success(other.mServices.login(second, "pw-b", 1).compose(TransformerFactory.dataTransformer1(22)));
        // Under request code 10, a 1001 answer becomes an ApiException whose get("checkUserMach")
        // returns the answer's data.
        Throwable check = failure(other.mServices.chkUserMach("S2" + owner).compose(TransformerFactory.dataTransformer1(10)));
        ApiException apiException = (ApiException) check;
        assertEquals(1001, apiException.getCallResult());
        Map<?, ?> info = apiException.get("checkUserMach");
        assertNotNull(info);
        assertEquals(Boolean.TRUE, info.get("isPub"));

        // The same answer under another requestCode counts as success.
        Map<String, Object> data = success(other.mServices.chkUserMach("S2" + owner).compose(TransformerFactory.dataTransformer1(11)));
        // Request code 11 passes the 1001 answer's data through as a normal value.
        assertEquals(Boolean.TRUE, data.get("isPub"));

        // Taking the device over moves the binding: the first account's userInfo no longer lists it.
        Map<String, Object> takeOver = new HashMap<>();
        takeOver.put("mode", 1);
        takeOver.put("machSn", "S2" + owner);
        // mode 1 from the second account binds the device already held by the first account.
        success(other.mServices.machBind(takeOver).compose(TransformerFactory.dataTransformer1(18)));
        Map<String, Object> firstInfo = success(first.mServices.userInfo("2").compose(TransformerFactory.dataTransformer1(28)));
        // The first account's session is still valid; only its device list changed.
        assertTrue(((List<?>) firstInfo.get("userMachs")).isEmpty());
    }

    @Test
    public void aSuccessWithoutDataCompletesWithoutAnItem() {
        // No server is involved: each response is built here with a callResult and no data. Both
        // SUCCESS and 1001 under request code 11 must end in onComplete without onNext.
        for (int callResult : new int[]{ApiErrorCode.SUCCESS, 1001}) {
            NetResponse<Object> response = new NetResponse<>();
            response.setCallResult(callResult);
            TestObserver<Object> observer = Observable.just(response)
                    .compose(TransformerFactory.dataTransformer1(11)).test();
            observer.assertNoErrors();
            observer.assertNoValues();
            observer.assertComplete();
        }
    }

    @Test
    public void otherCallResultsBecomeApiExceptionsWithTheServersText() {
        Client client = new Client(context, BASE);
        String tel = register(client, newTel(), "right");
        // A wrong password gives ERROR_BUSINESS. handleException turns it into code 2 and keeps
        // the server's text as both message and getMessage().
        Throwable error = failure(client.mServices.login(tel, "wrong", 1).compose(TransformerFactory.dataTransformer1(22)));
        assertEquals(ApiErrorCode.ERROR_BUSINESS, ((ApiException) error).getCallResult());
        RequestExceptionHandler.RequestThrowable throwable = RequestExceptionHandler.handleException(error);
        assertEquals(2, throwable.code);
        assertEquals("账号或密码错误", throwable.message);
        assertEquals(throwable.message, throwable.getMessage());
        assertTrue(throwable.source instanceof ApiException);
    }

    @Test
    public void anUnreachableServerIsANetworkError() {
        // Nothing listens on port 9; the network itself is up and the check host answers.
        Client client = new Client(context, "http://beta.ecg-service.example:9/beta/api/");
        // The connection fails before any envelope exists, so handleException must report
        // NETWORK_ERROR.
        Throwable error = failure(client.mServices.userInfo("2").compose(TransformerFactory.dataTransformer1(28)));
        RequestExceptionHandler.RequestThrowable throwable = RequestExceptionHandler.handleException(error);
        assertEquals(RequestExceptionHandler.NETWORK_ERROR, throwable.code);
        // An ApiException source would mean the error came from a server answer instead of the
        // failed connection.
        if (throwable.source instanceof ApiException) {
            fail("not a server answer: " + throwable.source);
        }
    }
}
