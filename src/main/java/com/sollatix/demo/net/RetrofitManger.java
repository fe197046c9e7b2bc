/*
 * Wraps the app's HTTP API in one Retrofit-backed ApiService and exposes it as static methods.
 * Each method builds request parameters, calls mServices on the lazily created singleton, and
 * usually passes the response through TransformerFactory.dataTransformer1 (tagged with a request
 * code), sometimes dataTransformer2, and then applySchedulers. It then either subscribes the
 * caller's observer or hands the Observable back for the caller to subscribe. Some reads are
 * wrapped in an RxCache-backed CacheProvider, which is created only once storage permission is
 * granted. Download progress goes from an OkHttp interceptor through the shared url-keyed
 * loadCallbackMap, and ECG upload progress goes through the shared mUploadECGCallback list, which
 * is attached to each ECG upload body.
 */
package com.sollatix.demo.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.getui.GTHelper;
import com.albetra.soft.LuckySoftRenderer;
import com.tencent.bugly.crashreport.CrashReport;
import com.test.model.ModelDataActivity;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.entity.Avatar;
import com.sollatix.demo.entity.BindCurInfo;
import com.sollatix.demo.entity.BindPreInfo;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.entity.ChatDoctor;
import com.sollatix.demo.entity.Cont;
import com.sollatix.demo.entity.DoctorEntity1;
import com.sollatix.demo.entity.FirAppUpdateInfo;
import com.sollatix.demo.entity.HealthyEntity;
import com.sollatix.demo.entity.HospitalDevice;
import com.sollatix.demo.entity.PdfInfoEntity;
import com.sollatix.demo.entity.ReportDataEntity;
import com.sollatix.demo.entity.ReportEntity;
import com.sollatix.demo.entity.TypeEntity;
import com.sollatix.demo.entity.UpdateVer;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.entity.UserInfoEntity;
import com.sollatix.demo.entity.ecgEntity.ECGPartSegment;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.entity.ecgEntity.ECGUploadInfo;
import com.sollatix.demo.entity.ecgEntity.ECGUploadStatus;
import com.sollatix.demo.entity.ecgEntity.NetECGDataUrl;
import com.sollatix.demo.entity.ecgEntity.NetECGSegmentData;
import com.sollatix.demo.net.cache.CacheProvider;
import com.sollatix.demo.utils.Apis;
import com.sollatix.demo.utils.BeanUtils;
import com.sollatix.demo.utils.BitmapUtils;
import com.sollatix.demo.utils.FFDateUtils;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.ZXPermission;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.medical.MqttChannelCompat;
import com.sollatix.medical.model.AppMode;
import com.sollatix.medical.model.Assign;
import com.sollatix.medical.model.CloseModel;
import com.sollatix.medical.model.Company;
import com.sollatix.medical.model.Department;
import com.sollatix.medical.model.MqttChannel;
import com.sollatix.medical.model.Patienter;
import com.sollatix.medical.model.Prescriber;
import com.sollatix.redesign.bluetooth.char4.BLEProcessHelper;
import com.sollatix.redesign.bluetooth.char4.alganalyze.ALGAnalyzedManager;
import com.sollatix.redesign.bluetooth.char4.delegate.BLEDownloadCompat;
import com.sollatix.redesign.bluetooth.char4.log.LogItem;
import com.sollatix.redesign.bluetooth.char4.partfun.ECGPartDataUploadManager;
import com.sollatix.redesign.entity.AddressEntity;
import com.sollatix.redesign.entity.AnalyseHourResult;
import com.sollatix.redesign.entity.AnalyseResult;
import com.sollatix.redesign.entity.AnalysisOrderEntity;
import com.sollatix.redesign.entity.AnalysisReportPreviewInfoEntity;
import com.sollatix.redesign.entity.CheckOrder;
import com.sollatix.redesign.entity.CodeGoods;
import com.sollatix.redesign.entity.DayStatistic;
import com.sollatix.redesign.entity.ExchangeCode;
import com.sollatix.redesign.entity.GoodsEntity;
import com.sollatix.redesign.entity.KinBindInfo;
import com.sollatix.redesign.entity.KinUserInfo;
import com.sollatix.redesign.entity.LastEventInfo;
import com.sollatix.redesign.entity.Order;
import com.sollatix.redesign.entity.ScoreRecorder;
import com.sollatix.redesign.entity.SumEcgInfoEntity;
import com.sollatix.redesign.entity.SymtomsEntity;
import com.sollatix.redesign.entity.VoucherEntity;
import com.sollatix.redesign.entity.Wallet;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.pay.model.AliPayParams;
import com.sollatix.redesign.pay.model.PayResult;
import com.sollatix.redesign.pay.model.SaleOrder;
import com.sollatix.redesign.pay.model.WXPayParams;
import com.sollatix.redesign.ui.fragments.data.AbnormalWarnListView;
import com.sollatix.redesign.ui.fragments.data.SnippetSoftStrategy;
import com.obdero.custom.utils.AppUtils;
import com.obdero.custom.utils.MD5Util;
import com.obdero.extern.cache.RxCache;
import com.obdero.extern.cache.dynamic.DynamicKey;
import com.obdero.extern.cache.dynamic.LoadStrategy;
import com.obdero.extern.network.ApiRequestCode;
import com.obdero.extern.network.DownloadTransformer;
import com.obdero.extern.network.NetResponse;
import com.obdero.extern.network.RequestExceptionHandler;
import com.obdero.extern.network.RetrofitBase;
import com.obdero.extern.network.SubDataEntity;
import com.obdero.extern.network.SubDataEntity2;
import com.obdero.extern.network.TransformerFactory;
import com.obdero.extern.network.callback.DownloadInterceptorCallback;
import com.obdero.extern.network.callback.DownloadProgressCallback;
import com.obdero.extern.network.callback.UploadProgressCallback;
import com.obdero.extern.network.extend.DownloadProgressInterceptor;
import com.obdero.extern.network.extend.UploadRequestBody;
import com.obdero.extern.zip4j.Zip4jImpl;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.ResourceObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;

/**
 * Singleton client built on RetrofitBase, which is parameterised with ApiService. The base class
 * calls createService, getBaseUrl and addInterceptors to build the service that the static methods
 * reach through getInstance().mServices.
 */
public class RetrofitManger extends RetrofitBase<ApiService> {
private static final String TAG = "RetrofitManger";
/**
 * Stays null until initCacheProviderIfNeed runs with storage permission granted. Callers use it
 * only inside an if on that method's return value, so a missing permission means the request goes
 * straight to the network.
 */
private static      CacheProvider              cacheProvider;
/**
 * Volatile so the double-checked locking in getInstance never hands another thread a partly built
 * instance.
 */
private static volatile RetrofitManger         instance;
/**
 * Maps a download URL to its progress listener. Hashtable is synchronized, so the interceptor
 * callback and the calling threads can share it. It also rejects null keys and values, so every
 * put needs a non-null url and callback.
 */
private static final Hashtable<String, DownloadProgressCallback> loadCallbackMap = new Hashtable<>();
/**
 * Progress listeners shared by every ECG upload body built in assembleUploadBody. The register and
 * unregister methods keep it free of duplicates, using equals.
 */
private static final List<UploadProgressCallback>                mUploadECGCallback = new ArrayList<>();//设置进度回调的

/**
 * Private, so instances come only from getInstance. It takes the application context from
 * AppContext.mAppContext, so the singleton does not hold an Activity.
 */
private RetrofitManger() {
    super(AppContext.mAppContext.getApplicationContext());
}

/**
 * Returns true whenever storage permission is granted and builds the provider on the first such
 * call. It returns false without permission, even if a provider was built earlier. Callers
 * therefore skip the cache whenever the permission is currently missing.
 */
public static boolean initCacheProviderIfNeed() {
    if (ZXPermission.isStoragePermissionGranted()) {
        if (cacheProvider == null) {
            // The cache lives in the directory returned by FileUtils.getDiskCacheDir and is typed
            // by the CacheProvider interface. Each cached endpoint there takes an Observable plus
            // a DynamicKey.
            cacheProvider = new RxCache.Builder().cacheDirectory(FileUtils.getDiskCacheDir())
                                                 .useExpiredDataIfLoaderNotAvailable(true)
                                                 .build().using(CacheProvider.class);
        }
        // Also true when the provider already existed, so callers can treat the return value as
        // "cacheProvider is usable now".
        return true;
    }
    return false;
}

/**
 * Double-checked locking: the unsynchronized first check keeps later calls lock-free, and the
 * second check inside the lock stops two threads from each building an instance.
 */
public static RetrofitManger getInstance() {
    if (instance == null) {
        synchronized (RetrofitManger.class) {
            if (instance == null) {
                instance = new RetrofitManger();
            }
        }
    }
    return instance;
}

/**
 * The next getInstance call builds a new instance, and with it a new service, base URL and
 * interceptor chain. Code that already holds the old instance keeps using it. The static callback
 * map and listener list are not touched.
 */
public static void setInstanceNull() {
    instance = null;
}

@Override
public ApiService createService(Retrofit retrofit) {
    return retrofit.create(ApiService.class);
}

@Override
public String getBaseUrl() {
    // Whatever Apis.getBaseUrl returns for the app context gets "/api/" appended. The relative
    // paths in ApiService therefore resolve under that segment.
    return Apis.getBaseUrl(AppContext.mAppContext) + "/api/";
}

@Override
public List<Interceptor> addInterceptors() {
    // The order of the chain is CommonInterceptor, then CookieExpireInterceptor (left out in
    // monitor mode), then download progress. The initial capacity of 3 matches the largest
    // possible count.
    List<Interceptor> interceptors = new ArrayList<>(3);
    interceptors.add(CommonInterceptor.create());

    if (!AppMode.isMonitorMode()) {
        interceptors.add(CookieExpireInterceptor.create());
    }
    interceptors.add(DownloadProgressInterceptor.create(new DownloadInterceptorCallback() {
        @Override
        public void callback(String url, long contentLength, long bytesReaded) {
            // Progress for a request without a URL is dropped, because there is no key to look up
            // a listener.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // The lookup uses the exact URL string the interceptor reports, so the download
            // methods must register their listener under that same string before the request
            // starts.
            DownloadProgressCallback callback = loadCallbackMap.get(url);
            if (callback != null) {
                callback.onDownloadCallback(contentLength, bytesReaded);
                // The entry is removed once bytesReaded reaches contentLength, so a finished
                // download stops reporting. If contentLength is -1 (unknown length), any
                // non-negative byte count satisfies the check, and the entry goes after the first
                // report.
                if (bytesReaded >= contentLength) {
                    loadCallbackMap.remove(url);
                }
            }
        }
    }));
    // Handed back to RetrofitBase, which installs these interceptors in the order they were added.
    return interceptors;
}

@Override
public boolean logRequest() {
    // Returns false, telling RetrofitBase not to log requests.
    return false;
}

@Override
public String pingIp() {
    // Fixed host name that RetrofitBase receives through this override.
    return "ping.example";
}

/**
 * The contains check keeps a listener from being added twice. A duplicate would get every progress
 * update twice.
 */
public void registerUploadECGListener(UploadProgressCallback l) {
    if (mUploadECGCallback.contains(l)) return;
    mUploadECGCallback.add(l);
}

/**
 * Only a listener already in the list is removed, matched with equals. Unknown listeners are
 * ignored.
 */
public void unregisterUploadECGListener(UploadProgressCallback l) {
    if (mUploadECGCallback.contains(l)) {
        mUploadECGCallback.remove(l);
    }
}

/**
 * 登录接口
 * <p>
 *
 * @param callback false,登录失败，true,登录成功
 */
public static void login(final Context context, String loginTel, final String codePwd, final int loginMethod, ResourceObserver<Boolean> callback) {

    // Login flow: call one of two endpoints, turn the response into true or false, save the user,
    // start background upload and analysis, then deliver the result on the scheduler from
    // applySchedulers.
    Logger.v("Okhttp", "tel = " + loginTel + ",method = " + loginMethod);

    // The src value sent to both login endpoints is 2 in medical mode and 1 otherwise.
    int src;
    if (AppMode.isMedical()) {
        src = 2;
    } else {
        src = 1;
    }
    Observable<SubDataEntity2<User, User.BindingInfo>> service;
    // A loginMethod of 0 logs in with a password. Any other value logs in with a verification
    // code. The two paths use different ApiRequestCode tags, so dataTransformer1 can tell them
    // apart.
    if (loginMethod == 0) {
        service = getInstance().mServices.login(loginTel, codePwd, src)
                                         .compose(TransformerFactory.dataTransformer1(ApiRequestCode.LOGIN));
    } else {
        service = getInstance().mServices.loginWithCode(loginTel, codePwd, src)
                                         .compose(TransformerFactory.dataTransformer1(ApiRequestCode.LOGIN_CODE));
    }
    // Emits false only when the first sub-entity fails to parse. Otherwise it saves the user
    // through fixUser and emits true.
    service.map(new Function<SubDataEntity2<User, User.BindingInfo>, Boolean>() {
        @Override
        public Boolean apply(SubDataEntity2<User, User.BindingInfo> userEntity) throws Exception {
            User user = userEntity.getSubData1();
            if (user == null) {
                Logger.e(TAG, "登录账号为解析为 null");
                return false;
            }

            /**
             * 登录方式有两种，密码登录 和 验证码登录
             */
            if (loginMethod == 0) {
                // The credential goes into the field that matches the login method, and the other
                // field is blanked. The saved user then holds exactly one of password or message
                // code.
                user.setPassword(codePwd);
                user.setMsgCode("");
            } else {
                user.setMsgCode(codePwd);
                user.setPassword("");
            }

            // Must run before the getBleDevice check, because fixUser may attach a device from the
            // binding info. Without it, a bound user would look unbound and the MQTT channel would
            // be closed.
            fixUser(context, user, userEntity.getSubData2());
            // A null device after fixUser means no SN came from the server and none was parsed
            // into the user, so the MQTT channel is closed.
            if (user.getBleDevice() == null) {
                //未绑定设备，关闭MQTT通道
                MqttChannelCompat.closeMqttChannel(context, 5, null);
            }

            return true;
        }
    })
            .doOnNext(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    // Runs for both true and false, before applySchedulers is composed. A failed
                    // parse still triggers the upload scan and download account setup, and passes
                    // false to GTHelper.setLogin.
                    Logger.d(TAG, "[应用日志]开始启动上传、数据分析流程，初始化下载账号信息...");
                    // Scanning local records and starting analysis both need storage access, so
                    // they are skipped without storage permission. The push login flag and
                    // download account are set either way.
                    if (ZXPermission.isStoragePermissionGranted()) {
                        ECGPartDataUploadManager.getInstance().scanLocalRecordToUpload();
                        ALGAnalyzedManager.getInstance().startAnalyze();
                    }
                    GTHelper.getInstance().setLogin(aBoolean);
                    BLEDownloadCompat.getInstance().initLoginAccount();
                }
            })
            .compose(TransformerFactory.applySchedulers())
            .subscribe(callback);
}

/**
 * Sends "cid" only when the argument is non-empty. Otherwise the logout request carries an empty
 * parameter map.
 */
public static void logout(final String bindPhoneOrCid, ResourceObserver<Object> callback) {
    Map<String, String> params = new HashMap<>();
    if (!TextUtils.isEmpty(bindPhoneOrCid) && bindPhoneOrCid != null) {
        params.put("cid", bindPhoneOrCid);
    }
    Observable observable = getInstance().mServices.logout(params)
                                                   .compose(TransformerFactory.dataTransformer1(ApiRequestCode.LOGOUT))
                                                   .compose(TransformerFactory.applySchedulers());
    observable.subscribe(callback);
}

/**
 * 修正后台传回来的BindingInfo
 *
 * @param user
 * @param bindingInfo
 */
private static void fixUser(Context context, User user, User.BindingInfo bindingInfo) {
    // With null binding info, the user is saved as parsed, and only the local save and
    // crash-report user id below take effect.
    if (null != bindingInfo) {
        // The server sends hasRec as a number. Only 1 maps to true, and any other value, including
        // 0, maps to false.
        user.setHasRec(1 == bindingInfo.getHasRec());
        //设置记录仪sn（网络获取的）
        if (!TextUtils.isEmpty(bindingInfo.getMachSn())) {
            // A non-empty machSn replaces any parsed device with a fresh BleDevice that carries
            // only that SN. An empty machSn leaves the parsed device as is.
            BleDevice bleDevice = new BleDevice();
            bleDevice.setSn(bindingInfo.getMachSn());
            user.setBleDevice(bleDevice);
        }

        // The MAC is applied only if some device exists, whether it came from the SN step above or
        // from parsing.
        if (!TextUtils.isEmpty(bindingInfo.getMachMac()) && null != user.getBleDevice()) {
            user.getBleDevice().setMacAddress(bindingInfo.getMachMac());
        }

        //已经绑定设备SN，如果sn一致，物理地址本地地址有效
        BleDevice localBleDevice = XUser.getLocalDevice(context);
        BleDevice netBleDevice = user.getBleDevice();
        // When both the local and the server device have the same non-empty SN, the locally stored
        // MAC and hardware version win, even over a MAC just set from the server. For example,
        // local SN "A1" and server SN "A1" keep the local MAC. If the server SN is "B2", the
        // server values stay.
        if (null != localBleDevice && null != netBleDevice) {
            String localSN = localBleDevice.getSn();
            String netSN = netBleDevice.getSn();
            if (!TextUtils.isEmpty(localSN) && !TextUtils.isEmpty(netSN) && localSN.equals(netSN)) {
                netBleDevice.setMacAddress(localBleDevice.getMacAddress());
                netBleDevice.setHardwareVer(localBleDevice.getHardwareVer());
            }
        }
    }

    // Persisted whether or not binding info was present. The crash report user id is set to the
    // user's phone number.
    XUser.setLocalUser(context, user);
    CrashReport.setUserId(user.getUserTel());
}

/**
 * 首页刷新
 */
public static void getHeaderData(Map<String, String> params, ResourceObserver<List<HealthyEntity>> callback) {
    // Loads the first page of knowledge-base entries under the LOADKBS code and pushes the result
    // to the callback.
    Observable observable = getInstance().mServices.getHeaderData(params)
                                                   .compose(TransformerFactory.dataTransformer1(ApiRequestCode.LOADKBS))
                                                   .compose(TransformerFactory.applySchedulers());
    observable.subscribe(callback);
}

public static void getContentData(Map<String, String> params, ResourceObserver<List<HealthyEntity>> callback) {
    // Same request code as getHeaderData but a different endpoint. The shape of the result is the
    // same.
    Observable observable = getInstance().mServices.getContentData(params)
                                                   .compose(TransformerFactory.dataTransformer1(ApiRequestCode.LOADKBS))
                                                   .compose(TransformerFactory.applySchedulers());
    observable.subscribe(callback);
}

public static Observable<List<HealthyEntity>> getRefreshKbData(Map<String, String> params) {

    // Same chain as getHeaderData but returned unsubscribed, so the caller decides when to
    // subscribe and can dispose the subscription.
    return getInstance().mServices.getHeaderData(params)
                                  .compose(TransformerFactory.dataTransformer1(ApiRequestCode.LOADKBS))
                                  .compose(TransformerFactory.applySchedulers());
}

@Deprecated
public static void getHealthyInfo(Map<String, String> params, DynamicKey dynamicKey, ResourceObserver<SubDataEntity<HealthyEntity>> callback) {
    // The cache wraps the stream after dataTransformer1, so the cache stores the already-unwrapped
    // entity. This differs from ecgRepList, which caches the raw response and transforms
    // afterwards.
    Observable observable = getInstance().mServices.getHealthyInfo(params)
                                                   .compose(TransformerFactory.dataTransformer1(ApiRequestCode.LOADKBBYID));

    if (initCacheProviderIfNeed()) {
        observable = cacheProvider.getHealthyInfo(observable, dynamicKey);
    }

    observable.compose(TransformerFactory.applySchedulers())
              .subscribe(callback);
}

/**
 * 注册接口
 */
public static void signIn(Map<String, String> params, ResourceObserver<SubDataEntity<User>> callback) {
    // Registration request, subscribed immediately. The callback receives the unwrapped user
    // entity.
    Observable observable = getInstance().mServices.signIn(params)
                                                   .compose(TransformerFactory.dataTransformer1(ApiRequestCode.SIGNIN))
                                                   .compose(TransformerFactory.applySchedulers());
    observable.subscribe(callback);

}

/**
 * ECG文件分包上传
 *
 * @param segmentData
 * @param partSegment
 * @param callBack
 */
@SuppressWarnings("unchecked")
public static void uploadECGPartData(final ECGSegmentData segmentData,
                                     final ECGPartSegment partSegment,
                                     ResourceObserver<NetResponse<ECGUploadStatus>> callBack) {

    // Two-step upload. First the server is asked how much of this zip it already holds, then the
    // flatMap below uploads, resumes or fakes a result. appGenTime turns createTime from seconds
    // to milliseconds, for example 1000 becomes 1000000.
    Map<String, String> params = new HashMap<>();
    params.put("appEcgId", String.valueOf(segmentData.getId()));
    params.put("appGenTime", String.valueOf(segmentData.getCreateTime() * 1000L));
    params.put("machSn", segmentData.getDeviceSn());
    params.put("fileName", partSegment.getZipName());

    // Encodes the status response as an array whose length picks the next step. Length 0 means
    // upload from scratch (no data, or an unrecognised callResult). Length 2 means {writtenBytes,
    // contentLength} for a resume. Length 1 means {ecgId}, already stored. Length 3 with element 0
    // set to 2001 passes that result on. The null-data check runs first, so a 2001 response
    // without data also becomes a fresh upload.
    Observable<long[]> observable = getInstance().mServices.getEcgUploadStatus(params)
                                                           .map(new Function<NetResponse<ECGUploadInfo>, long[]>() {
                                                               @Override
                                                               public long[] apply(NetResponse<ECGUploadInfo> response) throws Exception {
                                                                   Logger.d(TAG, "[ECG数据上传]" + BLEProcessHelper.getAccountInfo() + "--" + partSegment.getZipName() + " 上传状态:" + response.toString());
                                                                   final long[] bytes;
                                                                   if (response.getData() == null) {
                                                                       bytes = new long[0];
                                                                   } else if (response.getCallResult() == 1) {//上传文件已存在，但是需要断点续传
                                                                       ECGUploadInfo info = response.getData();
                                                                       bytes = new long[]{info.getWrittenBytes(), info.getContentLength()};
                                                                   } else if (response.getCallResult() == 1001) {//上传文件已存在，不需要再上传
                                                                       bytes = new long[]{response.getData().getEcgId()};
                                                                   } else if (response.getCallResult() == 2001) {
                                                                       bytes = new long[3];
                                                                       bytes[0] = 2001L;
                                                                   } else {
                                                                       bytes = new long[0];
                                                                   }
                                                                   return bytes;
                                                               }
                                                           });

    //判断是否有断点续
    observable.flatMap(new Function<long[], ObservableSource<NetResponse<ECGUploadStatus>>>() {
        @Override
        public ObservableSource<NetResponse<ECGUploadStatus>> apply(long[] longs) throws Exception {
            // Builds a NetResponse with callResult 1 and the server's ecgId. Observers handle an
            // already uploaded zip the same way as a finished upload.
            if (longs.length == 1) {//已经上传成功过，这里直接模拟一个上传成功的状态
                NetResponse<ECGUploadStatus> status = new NetResponse<ECGUploadStatus>();
                status.setCallResult(1);
                ECGUploadStatus data = new ECGUploadStatus();
                data.setEcgId(longs[0]);
                status.setData(data);
                return Observable.just(status);
            } else if (longs.length == 3) {
                NetResponse<ECGUploadStatus> status = new NetResponse<ECGUploadStatus>();
                status.setCallResult(2001);
                return Observable.just(status);
            } else {
                // 再上传
                return assemble(segmentData, partSegment, longs);
            }
        }
    }).subscribe(callBack);
}

/**
 * 上传文件
 *
 * @param anaAppVer
 * @param appAlgVer
 * @param appEcgId
 * @param appGenTime
 * @param machSn
 * @param isEof         该条记录是否是最后一份
 * @param bpm
 * @param fdataTxt
 * @param segmentType
 * @param segmentReason
 * @param ecgStartTime
 * @param ecgEndTime
 * @param isBreakpoint
 * @param zipFile
 * @param currentStatus 断点续传的偏移量
 * @return
 */
private static MultipartBody assembleUploadBody(String anaAppVer, String appAlgVer, String appEcgId, String appGenTime,
                                                String machSn, String isEof, String bpm,
                                                String fdataTxt, String segmentType, String segmentReason,
                                                String ecgStartTime, String ecgEndTime, boolean isBreakpoint, File zipFile, long currentStatus) {
    // Logs the same values that go into the form below, including the computed offset and
    // uploadProc, so a failed upload can be matched to its parameters.
    Logger.d(TAG, "assembleUploadBody()called:" +
                    "anaAppVer:" + anaAppVer + "\n" +
                    "appAlgVer:" + appAlgVer + "\n" +
                    "appEcgId:" + appEcgId + "\n" +
                    "appGenTime:" + appGenTime + "\n" +
                    "machSn:" + machSn + "\n" +
                    "isEof:" + isEof + "\n" +
                    "bpm:" + bpm + "\n" +
                    "waveFilter:" + 2 + "\n" +
                    "annoIndexBased:" + 1 + "\n" +
                    "fdataTxt:" + fdataTxt + "\n" +
                    "segmentType:" + segmentType + "\n" +
                    "segmentReason:" + segmentReason + "\n" +
                    "ecgStartTime:" + ecgStartTime + "\n" +
                    "ecgEndTime:" + ecgEndTime + "\n" +
                    "isBreakpoint:" + isBreakpoint + "\n" +
                    "totalLength:" + zipFile.length() + "\n" +
                    "offset:" + currentStatus + "\n" +
                    "uploadProc:" + (isBreakpoint ? "1" : String.valueOf(!zipFile.getName().contains("seg-0") ? 1 : 0)) + "\n");

    // waveFilter is always "2" and annoIndexBased always "1". totalLength and fileMd5 describe the
    // whole file, while the file part gets the resume offset and the shared progress listeners.
    // uploadProc is "1" on a resume; otherwise it is "0" when the name contains "seg-0" and "1" if
    // not. For example, "x-seg-0.zip" gives 0, "x-seg-3.zip" gives 1, and "x-seg-01.zip" also
    // gives 0.
    MultipartBody.Builder builder = new MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("anaAppVer", anaAppVer)
            .addFormDataPart("appAlgVer", appAlgVer)
            .addFormDataPart("appEcgId", appEcgId)
            .addFormDataPart("appGenTime", appGenTime)
            .addFormDataPart("machSn", machSn)
            .addFormDataPart("isEof", isEof)
            .addFormDataPart("bpm", bpm)
            .addFormDataPart("waveFilter", "2")
            .addFormDataPart("annoIndexBased", "1")
            .addFormDataPart("fdataTxt", fdataTxt)
            .addFormDataPart("ecgStartTime", ecgStartTime)
            .addFormDataPart("ecgEndTime", ecgEndTime)
            .addFormDataPart("isBreakpoint", isBreakpoint ? "true" : "false")
            .addFormDataPart("totalLength", String.valueOf(zipFile.length()))
            .addFormDataPart("fileMd5", MD5Util.getFileMD5(zipFile))
            .addFormDataPart("uploadProc", isBreakpoint ? "1" : String.valueOf(!zipFile.getName().contains("seg-0") ? 1 : 0))
            .addFormDataPart("ecgfile", zipFile.getName(), UploadRequestBody.create(zipFile, currentStatus, mUploadECGCallback));

    // Segment type and reason are sent only as a pair. assemble supplies them only for the last
    // part, so other parts leave both fields out.
    if (segmentType != null && segmentReason != null) {
        builder.addFormDataPart("segmentType", segmentType)
               .addFormDataPart("segmentReason", segmentReason);
    }
    return builder.build();
}

/**
 * 上传文件
 *
 * @param segmentData
 * @param partSegment
 * @param currentStatus
 * @return
 */
private static ObservableSource<NetResponse<ECGUploadStatus>> assemble(final ECGSegmentData segmentData,
                                                                       final ECGPartSegment partSegment,
                                                                       final long[] currentStatus) {
    // Only the last part (isLast == 1) reports why the record ended. That is the completion cause
    // number plus the description from BLEProcessHelper.
    String statsType = null;
    String statsReason = null;
    if (partSegment.getIsLast() == 1) {
        statsType = String.valueOf(segmentData.getCompletedCause());
        statsReason = BLEProcessHelper.getSegmentCompletedDescription(segmentData.getCompletedCause());
    }
    String ecgStartTime;
    String ecgEndTime;
    // Times are seconds turned into milliseconds, and 60 seconds is added to the end. Without a
    // part start time, both fields become (stopTimestamp + 60) * 1000; stop 100 gives 160000 for
    // each. With start 100 and end 200, the result is 100000 and 260000. A non-numeric time throws
    // inside the flatMap and reaches the observer as an error.
    if (TextUtils.isEmpty(partSegment.getStartTime())) {
        ecgStartTime = String.valueOf((segmentData.getStopTimestamp() + 60L) * 1000L);
        ecgEndTime = String.valueOf((segmentData.getStopTimestamp() + 60L) * 1000L);
    } else {
        ecgStartTime = String.valueOf(Long.parseLong(partSegment.getStartTime()) * 1000L);
        ecgEndTime = String.valueOf((Long.parseLong(partSegment.getEndTime()) + 60L) * 1000L);
    }

    boolean isAddFormField = false;//是否断点续传
    File file = new File(partSegment.getZipPath());
    // Resumes only when the server reported {written, total}, written lies strictly between 0 and
    // the local size, and total equals the local size. For a 5000-byte file, [2000,5000] resumes
    // at 2000. [0,5000], [5000,5000], [2000,4000] or an empty array all upload from offset 0.
    if (currentStatus.length == 2 && currentStatus[0] > 0 && currentStatus[0] < file.length() && currentStatus[1] == file.length()) {//需要断点上传
        isAddFormField = true;
    }
    // Falls back to the installed app version name when the record has no app version stored.
    return getInstance().mServices.uploadEcg(
            assembleUploadBody(
                    TextUtils.isEmpty(segmentData.getAppVer()) ? AppUtils.getAppVersionName(AppContext.mAppContext) : segmentData.getAppVer(),
                    segmentData.getAppAlgVer(),
                    String.valueOf(segmentData.getId()),
                    String.valueOf(segmentData.getCreateTime() * 1000L),
                    segmentData.getDeviceSn(),
                    String.valueOf(partSegment.getIsLast()),
                    String.valueOf(segmentData.getAvgBpm()),
                    String.valueOf(segmentData.getFdataTxt()),
                    statsType,
                    statsReason,
                    ecgStartTime,
                    ecgEndTime,
                    isAddFormField,
                    file,
                    isAddFormField ? currentStatus[0] : 0));
}

public static Observable<NetResponse<ECGUploadStatus>> uploadModalData(String appAlgVer, String appEcgId, String appGenTime, String machSn, String bpm, String ecgStartTime, String ecgEndTime, boolean isAddFormField, long uploadProgress, File zipFile) {
    // Upload used for re-running a model record. isEof and fdataTxt are fixed at "1" and
    // segmentType at "5" with a fixed reason. The offset is used only when isAddFormField is true,
    // so the caller works out resume state itself. No scheduler transformer is composed here.
    return getInstance().mServices.uploadEcg(
            assembleUploadBody(
                    AppUtils.getAppVersionName(AppContext.mAppContext),
                    appAlgVer,
                    appEcgId,
                    appGenTime,
                    machSn,
                    "1",
                    bpm,
                    "1",
                    "5",
                    "BDAC重跑",
                    ecgStartTime,
                    ecgEndTime,
                    isAddFormField,
                    zipFile,
                    isAddFormField ? uploadProgress : 0));
}

/**
 * @param startIndex 用于分页，起始值，上一次接口获取的参数，如果startIndex=0，则获取最新的分页记录数
 * @param callback
 */
@Deprecated
public static void ecgRepList(String startIndex, ResourceObserver<List<ReportEntity>> callback) {
    // Page of at most 31 type-1 reports from startIndex, in ascending report_date order. It has no
    // cache and no userId, unlike the DynamicKey overload.
    Map<String, String> params = new HashMap<>();
    params.put("startValue", startIndex);
    params.put("pageSize", "31");//默认31天
    params.put("sortField", "report_date");
    params.put("sortOrder", "asc");
    params.put("repType", "1");

    Observable observable = getInstance().mServices.ecgRepList(params)
                                                   .compose(TransformerFactory.dataTransformer1(ApiRequestCode.ECGREPLIST))
                                                   .compose(TransformerFactory.applySchedulers());

    observable.subscribe(callback);
}

public static Observable<List<ReportEntity>> ecgRepList(String startIndex, DynamicKey dynamicKey) {
    Map<String, String> params = new HashMap<>();
    params.put("startValue", startIndex);
    params.put("pageSize", "31");//默认
    params.put("sortField", "report_date");
    params.put("sortOrder", "asc");
    params.put("repType", "1");

    // Scopes the request to the currently selected kin's user id. Appending that id to the
    // DynamicKey gives each kin its own cache entry.
    String userId = String.valueOf(XUser.getCurrentSelectedKin().getFrUserId());
    params.put("userId", userId);

    Observable observable = getInstance().mServices.ecgRepList(params);
    if (initCacheProviderIfNeed()) {
        // Caches the raw service response. dataTransformer1 runs after the cache, so cached and
        // fresh data go through the same unwrapping and error handling.
        observable = cacheProvider.ecgRepList(observable, dynamicKey.append(userId));
    }


    return observable.compose(TransformerFactory.dataTransformer1(ApiRequestCode.ECGREPLIST))
                     .compose(TransformerFactory.applySchedulers());
}

/**
 * @param startIndex 用于分页，起始值，上一次接口获取的参数，如果startIndex=0，则获取最新的分页记录数
 */
public static Observable<List<ReportEntity>> ecgDoctorRepList(String startIndex, DynamicKey dynamicKey) {
    // Doctor-side list: src "2", 20 per page, newest first, and only repStatus "2". The cache key
    // is the caller's DynamicKey as given, with no user id appended.
    Map<String, String> params = new HashMap<>();
    params.put("src", "2");
    params.put("startValue", startIndex);
    params.put("pageSize", "20");//默认
    params.put("sortField", "report_date");
    params.put("sortOrder", "desc");
    params.put("repStatus", "2");

    Observable observable = getInstance().mServices.ecgRepList(params);
    if (initCacheProviderIfNeed()) {
        observable = cacheProvider.ecgRepList(observable, dynamicKey);
    }
    return observable.compose(TransformerFactory.dataTransformer1(ApiRequestCode.ECGREPLIST))
                     .compose(TransformerFactory.applySchedulers());
}

/**
 * @param range 请求参数
 */
public static Observable<List<ReportEntity>> ecgRepList(Map<String, String> range, DynamicKey dynamicKey) {

    // The caller supplies the whole query map. The caching and unwrapping order is the same as in
    // the other ecgRepList overload.
    Observable observable = getInstance().mServices.ecgRepList(range);
    if (initCacheProviderIfNeed()) {
        observable = cacheProvider.ecgRepList(observable, dynamicKey);
    }
    return observable.compose(TransformerFactory.dataTransformer1(ApiRequestCode.ECGREPLIST))
                     .compose(TransformerFactory.applySchedulers());
}

public static Observable<List<NetECGSegmentData>> getUserEcgHis(String startValue, DynamicKey dynamicKey) {
    // History of ECG records, 10 per page, in descending ecg_id order from startValue. The raw
    // response is cached under the caller's key before being unwrapped.
    Map<String, String> params = new HashMap<>();
    params.put("src", "2");
    params.put("pageSize", "10");//默认
    params.put("sortField", "ecg_id");
    params.put("sortOrder", "desc");
    params.put("startValue", startValue);

    Observable observable = getInstance().mServices.getUserEcgHis(params);
    if (initCacheProviderIfNeed()) {
        observable = cacheProvider.getUserEcgHis(observable, dynamicKey);
    }

    return observable.compose(TransformerFactory.dataTransformer1(ApiRequestCode.USERECGHIS))
                     .compose(TransformerFactory.applySchedulers());
}

public static void getTypeNameByTypeNo(String typeNo, ResourceObserver<List<TypeEntity>> callback) {
    // The cache key joins the logged-in phone number and typeNo with "&", so different accounts
    // and type numbers never share an entry. dataTransformer2 runs after the cache.
    Observable observable = getInstance().mServices.getTypeNameByTypeNo(typeNo)
                                                   .compose(TransformerFactory.dataTransformer1(ApiRequestCode.BASEDATA));
    if (initCacheProviderIfNeed()) {
        observable = cacheProvider.getTypeNameByTypeNo(observable, DynamicKey.get(XUser.getUserTel(AppContext.mAppContext) + "&" + typeNo));
    }
    observable.compose(TransformerFactory.dataTransformer2())
              .compose(TransformerFactory.applySchedulers()).subscribe(callback);
}

public static void getModelDataType(String typeNo, ResourceObserver<List<TypeEntity>> callback) {
    // Same kind of lookup as getTypeNameByTypeNo, with a different endpoint and no cache.
    getInstance().mServices.getModelDataType(typeNo)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.BASEDATA))
                           .compose(TransformerFactory.dataTransformer2())
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void submitEvent(Map<String, String> params, ResourceObserver<Object> callback) {
    // Sends the event map as given. The callback receives the unwrapped result tagged SUBMITEVENT.
    getInstance().mServices.submitEvent(params)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.SUBMITEVENT))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}


public static void createPdfByRepId(long repId, ResourceObserver<SubDataEntity<PdfInfoEntity>> callback) {
    // Asks the server to build a PDF for a report. "2" is passed as the first argument along with
    // the report id.
    getInstance().mServices.createPdfByRepId("2", repId)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.PRINTPDF))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

@Deprecated
public static void downloadPdfReport(String url, File targetFile, ResourceObserver<File> callback) {
    // Writes the body to targetFile through DownloadTransformer. No listener is registered, so no
    // progress is reported.
    getInstance().mServices.downloadFile(url)
                           .compose(new DownloadTransformer(targetFile))
                           .compose(TransformerFactory.applySchedulers()).
                           subscribe(callback);
}

public static void downloadPdfReport(String url, File targetFile, ResourceObserver<File> callback, DownloadProgressCallback loadCallback) {
    // Replaces any listener left over for this URL before the request starts, so the interceptor
    // reports to the newest caller. Because the map is a Hashtable, loadCallback must be non-null.
    if (loadCallbackMap.containsKey(url)) {
        loadCallbackMap.remove(url);
    }
    loadCallbackMap.put(url, loadCallback);

    getInstance().mServices.downloadFile(url)
                           .compose(TransformerFactory.downloadTransformer(targetFile))
                           .compose(TransformerFactory.applySchedulers()).
                           subscribe(callback);
}


@Deprecated
public static Observable<File> downloadEcgHisData(long id, final File ecghisDirFile) {
    // Looks up the download address for the history id, then downloads to the text after the last
    // "/" of the address, inside ecghisDirFile. No progress listener is registered.
    Observable<File> observable = getInstance().mServices.getUserEcgHisDownloadUrl("2", id)
                                                         .compose(TransformerFactory.dataTransformer1(ApiRequestCode.FINDDOWNLOADADDR))
                                                         .flatMap(new Function<NetECGDataUrl, ObservableSource<File>>() {
                                                             @Override
                                                             public ObservableSource<File> apply(NetECGDataUrl dataUrl) throws Exception {
                                                                 String url = dataUrl.getDownloadAddr();

                                                                 File destDir = new File(ecghisDirFile,
                                                                                         url.substring(url.lastIndexOf("/")));
                                                                 Observable<File> observable = getInstance().mServices
                                                                                                                    .downloadFile(dataUrl.getDownloadAddr())
                                                                                                                    .compose(TransformerFactory.downloadTransformer(destDir));

                                                                 return observable;
                                                             }
                                                         });
    return observable.compose(TransformerFactory.applySchedulers());
}

public static Observable<File> downloadEcgHisData(long id, final File ecghisDirFile, final DownloadProgressCallback loadCallback) {
    Observable<File> observable = getInstance().mServices.getUserEcgHisDownloadUrl("2", id)
                                                         .compose(TransformerFactory.dataTransformer1(ApiRequestCode.FINDDOWNLOADADDR))
                                                         .flatMap(new Function<NetECGDataUrl, ObservableSource<File>>() {
                                                             @Override
                                                             public ObservableSource<File> apply(NetECGDataUrl dataUrl) throws Exception {
                                                                 // Resolves the address first, because the target
                                                                 // file name and the progress key both come from the
                                                                 // URL the server returns.
                                                                 String url = dataUrl.getDownloadAddr();

                                                                 // url.substring keeps the leading "/", for example
                                                                 // "/b.zip" from ".../a/b.zip". The two-argument File
                                                                 // constructor joins it as the child b.zip under
                                                                 // ecghisDirFile.
                                                                 File destDir = new File(ecghisDirFile,
                                                                                         url.substring(url.lastIndexOf("/")));
                                                                 // A file that is already there is returned at once,
                                                                 // with no download and no progress listener
                                                                 // registration.
                                                                 if (destDir.exists() && destDir.isFile()) {
                                                                     Logger.w(TAG, "apply: 已经下载过临时文件了:" + url);
                                                                     return Observable.just(destDir);
                                                                 }

                                                                 if (loadCallbackMap.containsKey(url)) {
                                                                     loadCallbackMap.remove(url);
                                                                 }
                                                                 // Registered before downloadFile, keyed by the same
                                                                 // URL string the interceptor will report, so
                                                                 // progress reaches this caller.
                                                                 loadCallbackMap.put(url, loadCallback);

                                                                 Observable<File> observable = getInstance().mServices
                                                                                                                    .downloadFile(url)
                                                                                                                    .compose(TransformerFactory.downloadTransformer(destDir));

                                                                 return observable;
                                                             }
                                                         });
    return observable.compose(TransformerFactory.applySchedulers());
}

public static void getDoctors(int startIndex, ResourceObserver<List<DoctorEntity1>> callback) {
    // Page of 10 doctors sorted by user_name ascending. startIndex is sent as the page number.
    Map<String, String> params = new HashMap<>();
    params.put("sort", "user_name");
    params.put("order", "asc");
    params.put("rows", "10");
    params.put("page", String.valueOf(startIndex));
    getInstance().mServices.getDoctors(params)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.DOCTORS))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void checkUserMach(String machSN, ResourceObserver<BindPreInfo> callback) {
    Map<String, String> params = new HashMap<>();
    params.put("machSn", machSN);
    // makeMode "1" is added only in medical production mode. Otherwise only the SN is checked.
    if (AppMode.isMedicalProductionMode(AppContext.mAppContext)) {
        params.put("makeMode", String.valueOf(1));
    }
    getInstance().mServices.chkUserMach(params)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.CHKUSERMACH))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static Observable<WXPayParams> performWXPayment(long orderId, int orderType, int paymentChannel) {
    // Returned without applySchedulers, so the caller picks the threads. Unlike the Alipay call,
    // it also runs dataTransformer2.
    return getInstance().mServices.performWXPayment(orderId, orderType, paymentChannel)
                                  .compose(TransformerFactory.dataTransformer1(12))
                                  .compose(TransformerFactory.dataTransformer2());
}

public static Observable<AliPayParams> performAliPayment(long orderId, int orderType, int paymentChannel) {
    // Returned without applySchedulers and without dataTransformer2, so the caller gets the value
    // dataTransformer1 produces.
    return getInstance().mServices.performAliPayment(orderId, orderType, paymentChannel)
                                  .compose(TransformerFactory.dataTransformer1(12));
}

public static Observable<PayResult> payCallback(long orderId, int orderType, int result) {
    // Reports the payment result to the server and, unlike the two payment calls above, already
    // applies schedulers.
    return getInstance().mServices.payCallback(orderId, orderType, result)
                                  .compose(TransformerFactory.dataTransformer1(13))
                                  .compose(TransformerFactory.applySchedulers());
}

public static void appVerCheck(String version, ResourceObserver<UpdateVer> callback) {
    // src is "3" in medical mode and "2" otherwise. These values differ from the 1/2 used by login
    // and getVerifyCode.
    String src = "2";
    if (AppMode.isMedical()) {
        src = "3";
    }
    getInstance().mServices.appVerCheck(version, src)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.APPVERCHECK))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void appVerCheck(ResourceObserver<FirAppUpdateInfo> callback) {
    // Version check without parameters. The response goes to the callback without
    // dataTransformer1. An exception thrown while building or subscribing the chain is caught here
    // and not reported.
    try {
        getInstance().mServices.appVerCheck()
                               .compose(TransformerFactory.applySchedulers())
                               .subscribe(callback);
    } catch (Exception e) {
    }
}

public static void downloadUpgradeApk(String url, File targetFile, ResourceObserver<File> callback, DownloadProgressCallback loadCallback) {
    // loadCallback may be null here. Any earlier listener for the URL is still removed, and the
    // download then runs without progress reports.
    if (loadCallbackMap.containsKey(url)) {
        loadCallbackMap.remove(url);
    }
    if (loadCallback != null) {

        loadCallbackMap.put(url, loadCallback);
    }

    getInstance().mServices.downloadFile(url)
                           .compose(TransformerFactory.downloadTransformer(targetFile))
                           .compose(TransformerFactory.applySchedulers()).
                           subscribe(callback);
}


public static void userInfo(ResourceObserver<UserInfoEntity> callback) {
    // Requests the current user's profile with "2" as the argument and delivers the unwrapped
    // entity.
    getInstance().mServices.userInfo("2")
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.USERINFO))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void getVerifyCode(String tel, String use, ResourceObserver<Object> callback) {
    // src is 2 in medical mode and 1 otherwise, matching login. use is passed through unchanged.
    int src = 1;
    if (AppMode.isMedical()) {
        src = 2;
    }

    getInstance().mServices.getVerifyCode(tel, use, src)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.SENDVERIFYCODE))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

/**
 * 验证验证码
 *
 * @param tel
 * @param use
 * @param code
 * @param callback
 */
public static void checkVerifyCode(String tel, String use, String code, ResourceObserver<Object> callback) {
    // Sends the phone number, purpose and code. The callback gets a result only when
    // dataTransformer1 accepts the response.
    getInstance().mServices.checkVerifyCode(tel, use, code)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.CHECKVERIFYCODE))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void resetPassword(String tel, String password, ResourceObserver<Object> callback) {
    // Sends the phone number and new password together, with nothing else in the request.
    getInstance().mServices.resetPassword(tel, password)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.RESETPWD))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void bindDevice(BleDevice device, int mode, ResourceObserver<Object> callback) {
    // The map is typed Object because mode goes in as an int while the other values are strings.
    // The MAC is sent only when known, and makeMode "1" only in redesign or medical production
    // mode.
    Map<String, Object> params = new HashMap<>();
    String machSn = device.getSn();
    String machMac = device.getMacAddress();
    params.put("mode", mode);
    params.put("machSn", machSn);
    if (!TextUtils.isEmpty(machMac)) {
        params.put("machMac", machMac);
    }

    if (AppMode.isRedesignMode() || AppMode.isMedicalProductionMode(AppContext.mAppContext)) {
        params.put("makeMode", "1");
    }

    getInstance().mServices.bindDevice(params)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.MACHBIND))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void queryBindInfo(BleDevice device, ResourceObserver<BindCurInfo> callback) {
    Map<String, Object> params = new HashMap<>();
    params.put("machSn", device.getSn());
    // The response carries two sub-entities. Only the second, the current binding, reaches the
    // callback.
    getInstance().mServices.bindInfo(params)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.BINDINFO))
                           .map(SubDataEntity2::getSubData2)
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void uploadAvatar(File file, ResourceObserver<Avatar> subscriber) {

    // The file is sent as form part "avatar" with no progress listeners attached.
    MultipartBody.Builder builder = new MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("avatar", file.getName(), UploadRequestBody.create(file));
    getInstance().mServices.uploadAvatar(builder.build())
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.UPLOADAVATAR))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(subscriber);
}

public static void chatDoctor(String appDoctorIds, ResourceObserver<List<ChatDoctor>> callback) {
    // appDoctorIds is passed through as one string. The list is unwrapped twice, through
    // dataTransformer1 and then dataTransformer2.
    getInstance().mServices.chatDoctor(appDoctorIds)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.CHATDOCTOR))
                           .compose(TransformerFactory.dataTransformer2())
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void loadReportData(long reportId, ResourceObserver<ReportDataEntity> callback) {
    // The cache key combines the phone number, a "loadReportData" marker and the report id, so
    // each account and report is cached separately.
    Observable o = getInstance().mServices.loadReportData(reportId)
                                          .compose(TransformerFactory.dataTransformer1(ApiRequestCode.LOADREPORTDATA));
    if (initCacheProviderIfNeed()) {
        o = cacheProvider.loadReportData(o, DynamicKey.get(XUser.getUserTel(AppContext.mAppContext) + "&loadReportData&" + reportId));
    }

    o.compose(TransformerFactory.applySchedulers())
     .subscribe(callback);
}

public static Observable<SubDataEntity<String>> loadLogReq() {
    // Sends the fixed string "1.0.1" and returns the unwrapped result with schedulers applied.
    return getInstance().mServices.loadLogReq("1.0.1")
                                  .compose(TransformerFactory.dataTransformer1(ApiRequestCode.LOADLOGREQ))
                                  .compose(TransformerFactory.applySchedulers());
}

/**
 * @param uploadFile 上传的日志文件，文件名中"_"之前的部分作为日期参数
 * @return
 */
public static Observable<SubDataEntity> uploadLog(File uploadFile) {
    // The day value is the file name before the first "_". A name without "_" makes indexOf return
    // -1 and substring throw before any Observable exists, so the caller must pass a name
    // containing "_".
    String parentName = uploadFile.getName();
    String day = parentName.substring(0, parentName.indexOf("_"));

    RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), uploadFile);

    MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                                                               .addFormDataPart("day", day)
                                                               .addFormDataPart("logfile", parentName, requestBody);
    // The day is sent both as a form field and as a query string passed to the service.
    String dayQuery = "u/uploadLog?day=" + day;
    Logger.i(TAG, "[应用日志]日志请求参数为：day=" + day + " ,logfile=" + parentName + " ;文件的完整路径=" + uploadFile.getAbsolutePath());
    //检查日志的命名规则是否正常
    if ((day.length() == 8 || day.length() == 15) && (parentName.length() == 12 || parentName.length() == 19)) {
    } else {
        // The name check only reports: the upload goes ahead either way. It passes when the day is
        // 8 or 15 characters and the full name is 12 or 19. For example, "12345678_abc" (8 and 12)
        // passes, while "12345678_a.txt" (8 and 14) is reported.
        CrashReport.postCatchedException(new Throwable(BLEProcessHelper.getAccountInfo() + "日志文件上传请求的参数出现异常，dateString=" + day + " ,logfile=" + parentName + " ,文件的完整路径=" + uploadFile.getAbsolutePath()));
    }

    // Returned without applySchedulers, so the caller controls the threads.
    return getInstance().mServices.uploadLog(builder.build(), dayQuery)
                                  .compose(TransformerFactory.dataTransformer1(ApiRequestCode.UPLOADLOG));

}

/**
 * 获取与报告相关连的ecg文件记录
 *
 * @param repId
 * @param range
 */
public static void loadRepEcgs(long repId, String range, ResourceObserver<List<NetECGSegmentData>> callback) {
    // The cache key includes repId and range, so each range of a report is cached separately. The
    // double unwrapping runs after the cache.
    Observable observable = getInstance().mServices.loadRepEcgs(repId, range);
    if (initCacheProviderIfNeed()) {
        observable = cacheProvider.loadRepEcgs(observable, DynamicKey.get(XUser.getUserTel(AppContext.mAppContext) + "&loadRepEcgs&" + repId + "&" + range));
    }

    observable.compose(TransformerFactory.dataTransformer1(ApiRequestCode.LOADREPECGS))
              .compose(TransformerFactory.dataTransformer2())
              .compose(TransformerFactory.applySchedulers())
              .subscribe(callback);
}

public static void updateUserInfo(Map<String, Object> params, ResourceObserver<SubDataEntity<User>> callback) {
    // Sends the map as given. The updated user comes back inside the SubDataEntity wrapper.
    getInstance().mServices.updateUser(params)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.UPDATEUSER))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}


public static void loadHisUserEvent(long startValue, ResourceObserver<List<SymtomsEntity>> callback) {
    // 10 events per page, newest event_time first, starting at startValue.
    Map<String, String> params = new HashMap<>();
    params.put("pageSize", "10");//默认
    params.put("sortField", "event_time");
    params.put("sortOrder", "desc");
    params.put("startValue", String.valueOf(startValue));
    getInstance().mServices.loadHisUserEvent(params)
                           .compose(TransformerFactory.dataTransformer1(27))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void deleteHisUserEvent(long id, ResourceObserver<NetResponse> callback) {
    // Neither data transformer is applied, so the callback receives the raw NetResponse and must
    // check its result itself.
    getInstance().mServices.deleteHisUserEvent(id)
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void loadSumEcgInfo(ResourceObserver<SubDataEntity<SumEcgInfoEntity>> callback) {
    // Passes "2" to the service and unwraps the summary with dataTransformer1(27).
    getInstance().mServices.loadSumEcgInfo("2")
                           .compose(TransformerFactory.dataTransformer1(27))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void loadGoods(ResourceObserver<List<GoodsEntity>> callback) {
    // Passes "2" and unwraps the list twice before it reaches the callback.
    getInstance().mServices.loadGoods("2")
                           .compose(TransformerFactory.dataTransformer1(29))
                           .compose(TransformerFactory.dataTransformer2())
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void genSaleOrder(int orderTypeId, double totalFee, double virtualDeductionFee,
                                long goodsCategoryId, long goodsNameId, double goodsPrice,
                                int goodNum, AddressEntity addressEntity, ResourceObserver<SaleOrder> callback) {
    // Amounts go to the server in hundredths. The long cast drops any fraction after multiplying
    // by 100: 1.5 gives 150, and 1.234 gives 123. Exactly one goods entry, index 0, is sent.
    Map params = new HashMap<>();
    params.put("en.orderChannel", "1");
    params.put("en.orderTypeId", String.valueOf(orderTypeId));
    params.put("en.totalFee", String.valueOf((long) (totalFee * 100)));
    params.put("en.virtualDeductionFee", String.valueOf((long) (virtualDeductionFee * 100)));
    params.put("goods[0].goodsCategoryId", String.valueOf(goodsCategoryId));
    params.put("goods[0].goodsNameId", String.valueOf(goodsNameId));
    params.put("goods[0].price", String.valueOf((long) (goodsPrice * 100)));
    params.put("goods[0].goodsNum", String.valueOf(goodNum));
    params.put("en.deliveryMethod", "1");

    // Address fields are sent only with a non-null address. The full address is the node full name
    // followed directly by the street text, with no separator.
    if (addressEntity != null) {
        params.put("en.consignee", addressEntity.getConsigneeName());
        params.put("en.consigneePhone", addressEntity.getConsigneePhone());
        params.put("en.consigneeAddress", addressEntity.getNodeFullName() + addressEntity.getConsigneeAddr());
    }

    getInstance().mServices.genSaleOrder(params)
                           .compose(TransformerFactory.dataTransformer1(30))
                           .compose(TransformerFactory.dataTransformer2())
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void getWallet(ResourceObserver<Wallet> callback) {
    // Passes "2" and unwraps the wallet twice.
    getInstance().mServices.getWallet("2")
                           .compose(TransformerFactory.dataTransformer1(31))
                           .compose(TransformerFactory.dataTransformer2())
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void getWalletRecorder(int startValue, ResourceObserver<List<ScoreRecorder>> callback) {
    // 10 records per page, newest rec_id first, starting at startValue.
    Map<String, String> params = new HashMap<>();
    params.put("pageSize", "10");
    params.put("sortOrder", "desc");
    params.put("sortField", "rec_id");
    params.put("startValue", String.valueOf(startValue));
    getInstance().mServices.getWalletRecorder(params)
                           .compose(TransformerFactory.dataTransformer1(39))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void loadConsigneeAddressList(ResourceObserver<List<AddressEntity>> callback) {
    // Passes "2" and unwraps the address list twice.
    getInstance().mServices.loadConsigneeAddressList("2")
                           .compose(TransformerFactory.dataTransformer1(101))
                           .compose(TransformerFactory.dataTransformer2())
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}


public static void getSaleOrders(int startValue, int status, ResourceObserver<List<Order>> callback) {
    // A status of -1 leaves out the status filter and lists orders of every status. Any other
    // value is sent as is.
    Map<String, String> params = new HashMap<>();
    params.put("pageSize", "10");
    params.put("sortOrder", "desc");
    params.put("sortField", "order_id");
    params.put("startValue", String.valueOf(startValue));
    if (status != -1) {
        params.put("status", String.valueOf(status));
    }
    getInstance().mServices.getSaleOrders(params)
                           .compose(TransformerFactory.dataTransformer1(36))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void saveConsigneeAddr(AddressEntity addressEntity, ResourceObserver<NetResponse> callback) {
    // Raw map, so each value goes in as its getter returns it. Only isDefault is turned into
    // "true" or "false". No data transformer is applied, so the callback gets the raw NetResponse.
    Map params = new HashMap<>();
    params.put("en.consigneeName", addressEntity.getConsigneeName());
    params.put("en.consigneePhone", addressEntity.getConsigneePhone());
    params.put("en.consigneeAddr", addressEntity.getConsigneeAddr());
    params.put("en.addrId", addressEntity.getAddrId());
    params.put("en.postCode", addressEntity.getPostCode());
    params.put("en.areaId", addressEntity.getAreaId());
    params.put("en.isDefault", addressEntity.isDefault() + "");
    getInstance().mServices.saveConsigneeAddr(params)
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void genAnalysisOrder(String voucherId, String ecgStartTime, String ecgEndTime, String orderDesc, HttpResObserver<NetResponse> callback) {
    // The description is sent only when non-empty. Times and voucher id are always sent, and the
    // raw response goes to the HttpResObserver.
    Map<String, String> params = new HashMap<>();
    if (!TextUtils.isEmpty(orderDesc)) {
        params.put("en.orderDesc", orderDesc);
    }
    params.put("en.ecgStartTime", ecgStartTime);
    params.put("en.ecgEndTime", ecgEndTime);
    params.put("en.voucherId", voucherId);
    getInstance().mServices.genAnalysisOrder(params)
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}


public static void loadAnalysisOrders(String startValue, String orderType, HttpResObserver<List<AnalysisOrderEntity>> callback) {
    // Up to 100 orders newest rep_id first. The response is unwrapped, then filtered by the
    // transformer below.
    Map<String, String> params = new HashMap<>();
    params.put("pageSize", "100");
    params.put("sortField", "rep_id");
    params.put("sortOrder", "desc");
    params.put("startValue", startValue);
    params.put("orderType", orderType);
    getInstance().mServices.loadAnalysisOrders(params)
                           .compose(TransformerFactory.dataTransformer1(104))
                           .compose(new ObservableTransformer<List<AnalysisOrderEntity>, List<AnalysisOrderEntity>>() {
                               @Override
                               public ObservableSource<List<AnalysisOrderEntity>> apply(Observable<List<AnalysisOrderEntity>> upstream) {
                                   return upstream.map(new Function<List<AnalysisOrderEntity>, List<AnalysisOrderEntity>>() {
                                       @Override
                                       public List<AnalysisOrderEntity> apply(List<AnalysisOrderEntity> analysisOrderEntities) throws Exception {
                                           // An order with maOrderId 0 is kept only when it has a
                                           // PDF path. Any other order is always kept. For
                                           // example, {0, no path} is dropped, {0, path} is kept
                                           // and {7, no path} is kept. The result is a new list,
                                           // in the server's order.
                                           List<AnalysisOrderEntity> temp = new ArrayList<>();
                                           for (AnalysisOrderEntity analysisOrderEntity : analysisOrderEntities) {
                                               if (analysisOrderEntity.getMaOrderId() == 0L) {
                                                   if (!TextUtils.isEmpty(analysisOrderEntity.getPdfFilePath())) {
                                                       temp.add(analysisOrderEntity);
                                                   }
                                               } else {
                                                   temp.add(analysisOrderEntity);
                                               }
                                           }
                                           return temp;
                                       }
                                   });
                               }
                           })
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void activeCode(String cardno, String passcard, ResourceObserver<CodeGoods> callback) {
    // Sends the card number and pass together and delivers the goods the code unlocks.
    getInstance().mServices.activeCode(cardno, passcard)
                           .compose(TransformerFactory.dataTransformer1(37))
                           .compose(TransformerFactory.dataTransformer2())
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void loadVouchers(HttpResObserver<List<VoucherEntity>> callback) {
    // Calls the service method spelled loadVochers with "2" and unwraps the voucher list twice.
    getInstance().mServices.loadVochers("2")
                           .compose(TransformerFactory.dataTransformer1(105))
                           .compose(TransformerFactory.dataTransformer2())
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void analysisReportPreviewInfo(String startTime, String endTime, HttpResObserver<AnalysisReportPreviewInfoEntity> callback) {
    // Passes the two times through as strings and delivers the preview entity after
    // dataTransformer1(106).
    getInstance().mServices.analysisReportPreviewInfo(startTime, endTime)
                           .compose(TransformerFactory.dataTransformer1(106))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void loadOrders(ResourceObserver<List<ExchangeCode>> callback) {
    // Passes "2" and unwraps the list twice.
    getInstance().mServices.loadOrders("2")
                           .compose(TransformerFactory.dataTransformer1(38))
                           .compose(TransformerFactory.dataTransformer2())
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void delSaleOrder(int orderId, ResourceObserver<Object> callback) {
    // The int id is sent as a string, and the callback sees only whether dataTransformer1(40)
    // succeeds.
    getInstance().mServices.delSaleOrder(String.valueOf(orderId))
                           .compose(TransformerFactory.dataTransformer1(40))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void loadModelData(int typeId, ResourceObserver<List<ModelDataActivity.ModelData>> callback) {
    // startValue is the current time in milliseconds, so the list begins at the newest data. A
    // typeId of -1 leaves out the type filter.
    Map<String, String> params = new HashMap<>();
    params.put("pageSize", "100");
    params.put("sortField", "ecg_start_time");
    params.put("sortOrder", "desc");
    params.put("startValue", String.valueOf(System.currentTimeMillis()));
    if (typeId != -1) {
        params.put("typeId", String.valueOf(typeId));
    }
    getInstance().mServices.loadModelData(params)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.LOADMODELDATA))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}


public static void downloadModelDataZip(ModelDataActivity.ModelData modelData,
                                        final File dstFile, ResourceObserver<File> callback, final long fileName, final DownloadProgressCallback loadCallback) {
    // Resolves the download address, registers progress under that address, downloads to dstFile,
    // then unzips into a sibling directory named from the downloaded file and the fileName
    // argument.
    getInstance().mServices.findModelDataDownloadAddr(modelData.getEcgId())
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.findDownloadAddr))
                           .compose(TransformerFactory.dataTransformer2())
                           .flatMap(new Function<String, ObservableSource<ResponseBody>>() {
                               @Override
                               public ObservableSource<ResponseBody> apply(String s) throws Exception {
                                   // Done inside the flatMap because the URL is only known here.
                                   // Hashtable rejects null, so loadCallback must be non-null, or
                                   // the stream ends in an error.
                                   loadCallbackMap.remove(s);
                                   loadCallbackMap.put(s, loadCallback);
                                   return getInstance().mServices.downloadFile(s);
                               }
                           })
                           .compose(TransformerFactory.downloadTransformer(dstFile))
                           .compose(new ObservableTransformer<File, File>() {
                               @Override
                               public ObservableSource<File> apply(Observable<File> upstream) {
                                   return upstream.map(new Function<File, File>() {
                                       @Override
                                       public File apply(File file) throws Exception {
                                           // The new directory name is the part of the downloaded
                                           // name before the first "-", then "-" and fileName. For
                                           // example, "abc-1.zip" with fileName 42 becomes
                                           // "abc-42" in the same parent.
                                           String fileNameSuffix = fileName + "";
                                           String originName = file.getName().split("-")[0];
                                           String newName = originName + "-" + fileNameSuffix;

                                           String parent = file.getParent();
                                           File newFile = new File(parent, newName);
                                           boolean success = FileUtils.createDirectory(newFile.getAbsolutePath());
                                           // Once the directory is created, the zip is extracted
                                           // into it and then deleted, so only the unpacked
                                           // directory is left.
                                           if (success) {
                                               new Zip4jImpl().unzip(file.getAbsolutePath(), newFile.getAbsolutePath());
                                               FileUtils.deleteFile(file);
                                               return newFile;
                                           } else {
                                               return null;
                                           }
                                       }
                                   });
                               }
                           })
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);

}

@Deprecated
public static void loadHrData(long reportId, ResourceObserver<long[][]> callback) {
    // Delivers the heart-rate series for a report as a two-dimensional long array, after
    // unwrapping it twice.
    getInstance().mServices.loadHrData(reportId)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.LOADREPORTHRDATA))
                           .compose(TransformerFactory.dataTransformer2())
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void loadEcgDataInfo(long reportId, ResourceObserver<int[][]> callback) {
    // Same pattern as loadEctopyInfo but a different endpoint and code. The data arrives as an int
    // matrix.
    getInstance().mServices.loadEcgDataInfo(reportId)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.LOADECGDATAINFO))
                           .compose(TransformerFactory.dataTransformer2())
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void loadEctopyInfo(long reportId, ResourceObserver<int[][]> callback) {
    // Delivers ectopy data for the report as an int matrix, after unwrapping it twice.
    getInstance().mServices.loadEctopyInfo(reportId)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.LOADECTOPYNFO))
                           .compose(TransformerFactory.dataTransformer2())
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

@Deprecated
public static void loadAnalysedReuslt(long reportId, LoadStrategy strategy, ResourceObserver<Map<String, Object>> callback) {
}

public static void loadEventInfoV3(long reportId, LoadStrategy strategy, ResourceObserver<AnalyseResult> callback) {
    // The stream is unwrapped twice before the cache, so the cache stores the AnalyseResult
    // itself. The strategy is passed through to the cache.
    Observable o = getInstance().mServices.loadEventInfoV3(reportId)
                                          .compose(TransformerFactory.dataTransformer1(ApiRequestCode.LOADEVENTINFO))
                                          .compose(TransformerFactory.dataTransformer2());
    if (initCacheProviderIfNeed()) {
        // The key combines the phone number, a fixed marker and the report id, so cached results
        // are per account and report.
        o = cacheProvider.loadEventInfoV3(o, DynamicKey.get(XUser.getUserTel(AppContext.mAppContext) + "&loadEventInfoV3&AnalyseResult&" + reportId), strategy);
    }

    o.compose(TransformerFactory.applySchedulers())
     .subscribe(callback);
}

public static void submitLowAmplitudeIndex(long ecgId, int startIndex, int endIndex, ResourceObserver<NetResponse> callback) {
    // The three values are sent as strings under "en." field names, and the raw response goes to
    // the callback.
    Map<String, String> params = new HashMap<>();
    params.put("en.ecgId", String.valueOf(ecgId));
    params.put("en.startIndex", String.valueOf(startIndex));
    params.put("en.endIndex", String.valueOf(endIndex));
    getInstance().mServices.submitLowAmplitudeIndex(params)
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void loadLastEventInfo(ResourceObserver<LastEventInfo> callback) {
    // Passes "2" and unwraps twice. readScreen calls the same endpoint but unwraps only once.
    getInstance().mServices.loadLastEventInfo("2")
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.LOADLASTEVENTINFO))
                           .compose(TransformerFactory.dataTransformer2())
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void loadSnippetEcgData(final Context context, final AnalyseResult.Abr abr, int pointsNum, final int type,
                                      LoadStrategy strategy, ResourceObserver<AnalyseResult.SnippetData> callback) {
    // Index 0 is sent as the start and index 1 as the end, so getOccurTime must return at least
    // two values.
    long[] startAndEnd = abr.getOccurTime();
    Observable o = getInstance().mServices.loadSnippetEcgData(startAndEnd[0], startAndEnd[1], pointsNum, type)
                                          .compose(TransformerFactory.dataTransformer1(ApiRequestCode.LOADSNIPPETDATA))
                                          .compose(TransformerFactory.dataTransformer2())
                                          .map(new Function<float[], AnalyseResult.SnippetData>() {
                                              @Override
                                              public AnalyseResult.SnippetData apply(float[] datas) throws Exception {
                                                  // Pairs the returned samples with the requested Abr.
                                                  // The flag is true only when type is 1.
                                                  AnalyseResult.SnippetData snippetData = new AnalyseResult.SnippetData(datas, abr, type == 1);
                                                  return snippetData;
                                              }
                                          });

    if (initCacheProviderIfNeed()) {
        // The key uses abr.key(), so different segments of the same report are cached separately.
        o = cacheProvider.loadSnippetEcgData(o, DynamicKey.get(XUser.getUserTel(AppContext.mAppContext) + "&loadSnippetEcgData&" + abr.key()), strategy);
    }
    o.map(new Function<AnalyseResult.SnippetData, AnalyseResult.SnippetData>() {
        @Override
        public AnalyseResult.SnippetData apply(AnalyseResult.SnippetData snippetData) throws Exception {
            // Runs after the cache, so a cached snippet whose image file is missing is rendered
            // again. Rendering and saving failures are swallowed and the snippet is still emitted.
            if (!snippetData.isImgExist()) {
                try {
                    Bitmap bitmap = LuckySoftRenderer.instantiate(
                            context,
                            snippetData.getDatas(),
                            new SnippetSoftStrategy(snippetData.getDatas().size()),
                            null,
                            null).syncStartRender();
                    // Saved to the path the snippet reports, and the bitmap is recycled straight
                    // away because it is not used after the save.
                    BitmapUtils.saveBitmapToLocal(bitmap, snippetData.getImgPath(), false);
                    bitmap.recycle();
                } catch (Exception e) {
                }

            }

            return snippetData;
        }
    }).compose(TransformerFactory.applySchedulers())
     .subscribe(callback);

}

public static void getUserInfoByPhoneNum(String frInfo, ResourceObserver<KinUserInfo> callback) {
    // The argument is passed through as the lookup value, and the callback gets the matched user.
    getInstance().mServices.getUserInfoByPhoneNum(frInfo)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.GETUSERINFOBYTEL))
                           .compose(TransformerFactory.dataTransformer2())
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void sendKinListRequest(long frUserId, int relateType, ResourceObserver<Object> callback) {
    // Sends the target user id and relation type, and the callback sees only success or failure.
    getInstance().mServices.sendKinListRequest(frUserId, relateType)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.SENDKINLINKREQUEST))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void getFrActiveUsers(ResourceObserver<List<KinBindInfo>> callback, String fstatus) {
    // Active and passive kin lists both go through getBindKins, so they are sorted the same way.
    Observable o = getInstance().mServices.getFrActiveUsers(fstatus)
                                          .compose(TransformerFactory.dataTransformer1(ApiRequestCode.GETFRACTIVEUSERS))
                                          .compose(TransformerFactory.dataTransformer2());
    getBindKins(o, callback);
}

public static void getFrPassiveUsers(ResourceObserver<List<KinBindInfo>> callback, String fstatus) {
    // Passive side of getFrActiveUsers. The sorting and delivery are the same.
    Observable o = getInstance().mServices.getFrPassiveUsers(fstatus)
                                          .compose(TransformerFactory.dataTransformer1(ApiRequestCode.GETFRPASSIVEUSERS))
                                          .compose(TransformerFactory.dataTransformer2());
    getBindKins(o, callback);
}

private static void getBindKins(Observable<List<KinBindInfo>> o, ResourceObserver<List<KinBindInfo>> callback) {
    o.map(new Function<List<KinBindInfo>, List<KinBindInfo>>() {
                 @Override
                 public List<KinBindInfo> apply(List<KinBindInfo> kinBindInfos) throws Exception {
                     // Sorts in place. Equal status sorts by the appTime string ascending. Status
                     // 0 always comes after non-zero statuses, and other statuses go in ascending
                     // numeric order. For example, statuses [0, 2, 1] become [1, 2, 0].
                     Collections.sort(kinBindInfos, new Comparator<KinBindInfo>() {
                         @Override
                         public int compare(KinBindInfo o1, KinBindInfo o2) {
                             int o1Status = o1.getFrStatus();
                             int o2Status = o2.getFrStatus();
                             String o1Time = o1.getAppTime();
                             String o2Time = o2.getAppTime();

                             if (o1Status == o2Status) {
                                 return o1Time.compareTo(o2Time);
                             } else {
                                 if (o1Status == 0) {
                                     return 1;
                                 } else if (o2Status == 0) {
                                     return -1;
                                 } else {
                                     return Integer.compare(o1Status, o2Status);
                                 }
                             }
                         }
                     });
                     return kinBindInfos;
                 }
             }
    )
     .compose(TransformerFactory.applySchedulers())
     .subscribe(callback);
}

public static void operateKinLinkRequest(long frId, int result, ResourceObserver<NetResponse> callback) {
    // Sends the request id and the chosen result. The callback gets the raw NetResponse.
    getInstance().mServices.operateKinLinkRequest(frId, result)
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void operateKinUnbindRequest(long frId, ResourceObserver<NetResponse> callback) {
    // Sends only the request id. No data transformer is applied.
    getInstance().mServices.operateKinUnbindRequest(frId)
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void reportDataUploadError(int level, String detail) {
    // The result is only logged. handlerError returns true instead of passing to the superclass,
    // and callers have no way to observe the outcome.
    Map params = new HashMap<>();
    params.put("level", String.valueOf(level));

    //描述格式：用户名[手机号-设备SN]detail
    User user = XUser.getLocalUser(AppContext.mAppContext);
    // Builds "name[phone-SN]detail". For example, name "A", phone "1", SN "S" and detail "x" give
    // "A[1-S]x". With no device it is "A[1]x", and with no saved user just "x".
    String eventDesc = "";
    if (user != null) {
        eventDesc += user.getUserName() + "[" + user.getUserTel();
        BleDevice bleDevice = user.getBleDevice();
        if (bleDevice != null) {
            eventDesc += "-" + bleDevice.getSn();
        }
        eventDesc += "]";
    }

    eventDesc += detail;
    params.put("eventDesc", eventDesc);
    getInstance().mServices.reportDataUploadError(params)
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(new HttpResObserver<NetResponse>() {
                               @Override
                               public void onRequestResult(NetResponse resObj) {
                                   Logger.d(TAG, "数据无法上传上报异常上报结果:[" + detail + "]," + resObj.toString());
                               }

                               @Override
                               public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                                   Logger.e(TAG, "数据无法上传上报异常上报结果:[" + detail + "]", throwable);
                                   return true;
                               }
                           });
}

/**
 * 上报ADC异常
 *
 * @param logItem
 */
public static void reportADCError(LogItem logItem) {
    // The log timestamp is in seconds and is sent in milliseconds, with type "1" and an empty
    // description.
    postException("1", String.valueOf(logItem.getTimestamp() * 1000L), "");
}

/**
 * 升级异常上报，记录机器SN号、升级失败时间、升级失败原因
 *
 * @param logDetail
 */
public static void reportUpgradeError(String timeStamp, String logDetail) {
    // The timestamp is passed through unchanged, with type "2" and the given detail as the
    // description.
    postException("2", timeStamp, logDetail);
}

public static void reportEcgDataPckError(String expTime) {
    // Type "3" with the given time and an empty description.
    postException("3", expTime, "");
}


private static void postException(final String action, String expTime, String expDesc) {


    // Used for types 1, 2 and 3. Each one posts to the endpoint named reportADCError, tagged with
    // the current device SN.
    Map<String, String> params = new HashMap<>();
    params.put("machSn", XUser.getDeviceSn());//   设备机器号
    //expType 1 - ADC  2 - 版本更新  3 - ECG数据包异常
    params.put("expType", action);
    // 异常时间
    params.put("expTime", expTime);

    //异常描述
    params.put("expDesc", expDesc);

    getInstance().mServices.reportADCError(params)
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(new HttpResObserver<NetResponse>() {
                               @Override
                               public void onRequestResult(NetResponse resObj) {
                                   // The result is only logged, with the type, and handlerError
                                   // returns true instead of deferring to the superclass.
                                   Logger.d(TAG, "异常上报结果:type[" + action + "]," + resObj.toString());
                               }

                               @Override
                               public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                                   Logger.e(TAG, "异常上报结果:type[" + action + "]", throwable);
                                   return true;
                               }
                           });
}

public static void loadAnaFragInfo(long reportId, ResourceObserver<ArrayList<AnalyseResult.Abr>> callback) {
    getInstance().mServices.loadAnaFragInfo(reportId)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.LOADANAFRAGINFO))
                           .compose(TransformerFactory.dataTransformer2())
                           .map(new Function<Object[][], ArrayList<AnalyseResult.Abr>>() {
                               @Override
                               public ArrayList<AnalyseResult.Abr> apply(Object[][] abrFragInfo) throws Exception {
                                   // Each row gives a label in column 1 and start and end in
                                   // columns 2 and 3. A number is turned into a string, parsed as
                                   // a double and then cut to a long, so 12.0 becomes 12. A null
                                   // or empty array gives an empty list.
                                   ArrayList<AnalyseResult.Abr> temp = new ArrayList<>();
                                   if (abrFragInfo != null && abrFragInfo.length > 0) {
                                       for (Object[] item : abrFragInfo) {
                                           AnalyseResult.Abr abr = new AnalyseResult.Abr(
                                                   new long[]{
                                                           Double.valueOf(String.valueOf(item[2])).longValue(),
                                                           Double.valueOf(String.valueOf(item[3])).longValue()},
                                                   String.valueOf(item[1]));
                                           temp.add(abr);
                                       }
                                   }
                                   return temp;
                               }
                           })
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void loadHospital(String code, ResourceObserver<Company> callback) {
    // Looks up a hospital by code and delivers the Company after unwrapping it twice.
    getInstance().mServices.loadHospital(code)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.LOAD_HOSPITAL))
                           .compose(TransformerFactory.dataTransformer2())
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

@Deprecated
public static void checkMonitorSn(Department department, Patienter patienter, ResourceObserver<Assign> callback) {
    // Sends the department id and the patient's device SN. The callback gets the unwrapped
    // assignment.
    getInstance().mServices.checkMonitorSn(
            department.getDepartmentID(),
            patienter.getDeviceSn())
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.CHECK_MONITOR_SN))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

@Deprecated
public static void upRtRec(final Department department, Patienter patienter, ResourceObserver<MqttChannel> callback) {
    // Builds the real-time record request from the patient and department fields, and the callback
    // receives the MQTT channel.
    Map<String, String> params = new HashMap<>();
    params.put("en.machSn", patienter.getDeviceSn());
    params.put("en.bedNumber", patienter.getBedId());
    params.put("en.userName", patienter.getName());
    params.put("en.companyId", department.getHospital().getHospitalID());
    params.put("en.deptId", department.getDepartmentID());

    getInstance().mServices.upRtRec(params)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.UP_RT_REC))
                           .compose(TransformerFactory.dataTransformer2())
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void upRtRec2(User user, HospitalDevice hospitalDevice, ResourceObserver<MqttChannel> callback) {
    // Starts from the device bean's fields with an "en." prefix, then sets userName and machSn,
    // replacing any same-named entries. The user must have a bound device, or getSn throws.
    Map params = BeanUtils.beanToMap(hospitalDevice, "en.");
    String machSN = user.getBleDevice().getSn();
    params.put("en.userName", user.getUserName());
    params.put("en.machSn", machSN);

    getInstance().mServices.upRtRec(params)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.UP_RT_REC))
                           .compose(TransformerFactory.dataTransformer2())
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void stopRtRec(String ecgId, int stopCode, ResourceObserver<NetResponse> callback) {
    // Sends the ecg id and stop code. The raw response goes to the callback.
    getInstance().mServices.stopRtRec(ecgId, stopCode)
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void submitFeedback(int feedbackContentTypeId, String feedbackContentDes, ResourceObserver<Object> callback) {
    Map<String, String> params = new HashMap<>();
    params.put("fbTypeId", String.valueOf(feedbackContentTypeId));
    params.put("fbContent", feedbackContentDes);
    // fbChannel is "1" in redesign, market or medical mode and "3" otherwise.
    if (AppMode.isRedesignMode() || AppMode.isMarketMode() || AppMode.isMedical()) {
        params.put("fbChannel", "1");
    } else {
        params.put("fbChannel", "3");
    }
    getInstance().mServices.submitFeedback(params)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.FEEDBACK))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void getPrivacy(ResourceObserver<SubDataEntity<Cont>> callback) {
    // Asks for the content entry keyed "Privacy".
    getInstance().mServices.getCont("Privacy")
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.CONT))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void machCompConfig(String machSn, ResourceObserver<HospitalDevice> callback) {
    // Fetches the device's company configuration with no caching. machCompCheckOrderConfig is the
    // variant that stores the result.
    getInstance().mServices.machCompConfig(machSn)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.MACH_COMP_CONFIG))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void upDeviceQE(String machSN, String surplusElectricity, HttpResObserver<Object> callback) {
    // Sends the SN and remaining charge as strings, delivered to an HttpResObserver.
    getInstance().mServices.upDeviceQE(machSN, surplusElectricity)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.UP_DEVICE_QE))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void prescriberList(String hospitalId, String deptId, ResourceObserver<List<Prescriber>> callback) {
    // Both ids are passed through, and the list is unwrapped twice.
    getInstance().mServices.prescriberList(hospitalId, deptId)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.PRESCRIBER_LIST))
                           .compose(TransformerFactory.dataTransformer2())
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void loadScreenNotices(long orderId, ResourceObserver<AbnormalWarnListView.ScreenNotice> callback) {
    // Delivers the notices for an order after one unwrap.
    getInstance().mServices.loadScreenNotices(orderId)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.LOAD_SCREEN_NOTICES))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void loadScreenHour(long orderId, ResourceObserver<AnalyseHourResult> callback) {
    // Per-hour results for the order, unwrapped once.
    getInstance().mServices.loadScreenHour(orderId)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.LOAD_SCREEN_HOUR))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}


public static void loadScreenResult(long orderId, ResourceObserver<DayStatistic> callback) {
    // Day statistics for the order, unwrapped twice.
    getInstance().mServices.loadScreenResult(orderId)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.LOAD_SCREEN_RESULT))
                           .compose(TransformerFactory.dataTransformer2())
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void saveScreenNotice(int eventCode, int eventStartTime) {
    Map<String, String> params = new HashMap<>();
    params.put("en.eventCode", String.valueOf(eventCode));
    // Casting to long before multiplying keeps seconds-to-milliseconds from overflowing int.
    // 2,000,000,000 seconds becomes 2,000,000,000,000 milliseconds, which an int cannot hold.
    params.put("en.eventTime", String.valueOf((long) eventStartTime * 1000));
    getInstance().mServices.saveScreenNotice(params)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.SAVE_SCREEN_NOTICE))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(new HttpResObserver<Object>() {
                               @Override
                               public void onRequestResult(Object resObj) {
                                   Logger.v(TAG, "saveScreenNotice() called success.");
                               }

                               @Override
                               public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                                   Logger.e(TAG, "saveScreenNotice() error:", throwable);
                                   return true;
                               }
                           });
}

public static void readScreen(final Date date) {
    // The read is sent only when the last event has level 2 or 3 and its repDate equals the given
    // date formatted as yyyy-MM-dd. Otherwise false is emitted with no second request, and the
    // success log still runs.
    getInstance().mServices.loadLastEventInfo("2")
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.LOADLASTEVENTINFO))
                           .flatMap(lastEventInfoSubDataEntity -> {
                               LastEventInfo lastEventInfo = lastEventInfoSubDataEntity.getSubData1();
                               if (lastEventInfo.getLevel() == 2 || lastEventInfo.getLevel() == 3) {
                                   if (FFDateUtils.format(date, "yyyy-MM-dd").equals(lastEventInfo.getRepDate())) {
                                       return getInstance().mServices.readScreen("2")
                                                                     .compose(TransformerFactory.dataTransformer1(ApiRequestCode.READ_SCREEN));
                                   }
                               }
                               return Observable.just(Boolean.valueOf(false));
                           })

                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(new HttpResObserver<Object>() {
                               @Override
                               public void onRequestResult(Object resObj) {
                                   Logger.d(TAG, "[AI_EVENT]readScreen() called success." + FFDateUtils.format(date, "yyyyMMdd"));
                               }

                               @Override
                               public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                                   Logger.e(TAG, "[AI_EVENT]readScreen() error:" + FFDateUtils.format(date, "yyyyMMdd"), throwable);
                                   return true;
                               }
                           });
}

public static void gtBindAlias(String aliasId) {
    // The outcome is only logged, and handlerError returns true instead of deferring to the
    // superclass.
    getInstance().mServices.gtBindAlias(aliasId)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.GT_BIND_ALIAS))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(new HttpResObserver<Object>() {
                               @Override
                               public void onRequestResult(Object resObj) {
                                   Logger.d(TAG, "[GT-PUSH]gtBindAlias() called success.");
                               }

                               @Override
                               public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                                   Logger.e(TAG, "[GT-PUSH]gtBindAlias() error:", throwable);
                                   return true;
                               }
                           });
}

public static void applyReport(BleDevice bleDevice, MqttChannel mqttChannel, ResourceObserver<Object> callback) {
    Map<String, String> params = new HashMap<>();
    // Hospital and department come from the MQTT channel, and mode is fixed at "2". The MAC and
    // makeMode rules are the same as in bindDevice.
    params.put("companyId", mqttChannel.getHospitalId());
    params.put("deptId", mqttChannel.getDeparmentID());

    String machSn = bleDevice.getSn();
    String machMac = bleDevice.getMacAddress();
    params.put("mode", String.valueOf(2));
    params.put("machSn", machSn);
    if (!TextUtils.isEmpty(machMac)) {
        params.put("machMac", machMac);
    }

    if (AppMode.isRedesignMode() || AppMode.isMedicalProductionMode(AppContext.mAppContext)) {
        params.put("makeMode", String.valueOf(1));
    }

    getInstance().mServices.applyReport(params)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.APPLY_REPORT))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void workStationTest(final RetrofitRequestCallback callBack) {
    // Reports true on any successful result and false on error. The error is then still passed to
    // the superclass handler.
    String apiVer = "2";
    getInstance().mServices.workStationTest(apiVer)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.WORKSTATION_TEST))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(new HttpResObserver<Object>() {
                               @Override
                               public void onRequestResult(Object resObj) {
                                   callBack.callback(true);
                               }

                               @Override
                               public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                                   callBack.callback(false);
                                   return super.handlerError(throwable);
                               }
                           });
}

public static void remoteMqttTest(final RetrofitRequestCallback callBack) {
    // Same pattern as workStationTest, against the remote MQTT check endpoint.
    String apiVer = "2";
    getInstance().mServices.remoteMqttTest(apiVer)
                           .compose(TransformerFactory.dataTransformer1(ApiRequestCode.REMOTEMQTT_TEST))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(new HttpResObserver<Object>() {
                               @Override
                               public void onRequestResult(Object resObj) {
                                   callBack.callback(true);
                               }

                               @Override
                               public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                                   callBack.callback(false);
                                   return super.handlerError(throwable);
                               }
                           });
}

public static void machCompCheckOrderConfig(String machSN, ResourceObserver<HospitalDevice> callback) {
    getInstance().mServices.machCompCheckOrderConfig(machSN)
                           .compose(TransformerFactory.dataTransformer1(73))

                           .compose(new ObservableTransformer<HospitalDevice, HospitalDevice>() {
                               @Override
                               public ObservableSource<HospitalDevice> apply(Observable<HospitalDevice> upstream) {
                                   // Saves the device in SpCacheManager under this SN only when
                                   // canShowRemoteMqttSwitch accepts it. The device is passed on
                                   // unchanged in either case.
                                   return upstream.map(hospitalDevice -> {
                                       if (HospitalDevice.canShowRemoteMqttSwitch(hospitalDevice)) {
                                           SpCacheManager.setHospitalDevice(AppContext.mAppContext, machSN, hospitalDevice);
                                       }
                                       return hospitalDevice;
                                   });
                               }
                           })
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void doingCheckOrder(String orderType, ResourceObserver<List<CheckOrder>> callback) {
    // Passes orderType through and unwraps the list twice.
    getInstance().mServices.doingCheckOrder(orderType)
                           .compose(TransformerFactory.dataTransformer1(74))
                           .compose(TransformerFactory.dataTransformer2())
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void overtimeCheckOrder(ResourceObserver<List<CheckOrder>> callback) {
    // Passes "2" and unwraps the list twice.
    getInstance().mServices.overtimeCheckOrder("2")
                           .compose(TransformerFactory.dataTransformer1(75))
                           .compose(TransformerFactory.dataTransformer2())
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void addCheckOrder(HospitalDevice hospitalDevice, ResourceObserver<Object> callback) {
    // Copies the bean map with a "vo." prefix into a new map. vo.id is added, as a number, only
    // when the id is non-zero, so a zero id leaves the field out.
    Map params = new HashMap<>(BeanUtils.beanToMap(hospitalDevice, "vo."));
    if (hospitalDevice.getId() != 0) {
        params.put("vo.id", hospitalDevice.getId());
    }
    getInstance().mServices.addCheckOrder(params)
                           .compose(TransformerFactory.dataTransformer1(77))
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

public static void endAndApplyRep(CloseModel closeModel, ResourceObserver<Object> callback) {

    // Bean fields are sent with no prefix. After a successful response, the MQTT channel cache is
    // cleared before the callback runs, so a failed request leaves it in place.
    HashMap params = new HashMap<>(BeanUtils.beanToMap(closeModel, ""));
    getInstance().mServices.endAndApplyRep(params)
                           .compose(TransformerFactory.dataTransformer1(78))
                           .map(o -> {
                               MqttChannelCompat.clearMqttChannelCache();
                               return o;
                           })
                           .compose(TransformerFactory.applySchedulers())
                           .subscribe(callback);
}

/**
 * Single-method callback used by workStationTest and remoteMqttTest to report success as a plain
 * boolean.
 */
public interface RetrofitRequestCallback {
    void callback(boolean success);
}


}
