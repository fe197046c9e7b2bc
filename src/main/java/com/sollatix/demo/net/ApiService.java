/*
 * Declares, as a Retrofit service interface, the HTTP calls the app makes to its backend. These
 * cover accounts and verification codes, device binding, ECG upload and analysis, orders and
 * payment, wallet and vouchers, addresses, family binding and log upload. Retrofit builds the
 * implementation at runtime, and each method turns its arguments into a request, mostly a
 * form-encoded POST. Except for the parameterless appVerCheck and downloadFile, every method
 * expects a NetResponse envelope, whose payload is sometimes wrapped again in SubDataEntity or
 * SubDataEntity2. Observables send nothing until subscribed, and the two Call-returning cookie
 * logins run only when execute or enqueue is invoked. Several paths are declared more than once
 * with different fields or result types, so the Java method chosen, not the path, decides what is
 * sent and how the reply is parsed.
 */
package com.sollatix.demo.net;

import com.test.model.ModelDataActivity;
import com.sollatix.demo.entity.Avatar;
import com.sollatix.demo.entity.BindCurInfo;
import com.sollatix.demo.entity.BindPreInfo;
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
import com.sollatix.demo.entity.ecgEntity.ECGUploadInfo;
import com.sollatix.demo.entity.ecgEntity.ECGUploadStatus;
import com.sollatix.demo.entity.ecgEntity.NetECGDataUrl;
import com.sollatix.demo.entity.ecgEntity.NetECGSegmentData;
import com.sollatix.medical.model.Assign;
import com.sollatix.medical.model.Company;
import com.sollatix.medical.model.MqttChannel;
import com.sollatix.medical.model.Prescriber;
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
import com.sollatix.redesign.pay.model.AliPayParams;
import com.sollatix.redesign.pay.model.PayResult;
import com.sollatix.redesign.pay.model.SaleOrder;
import com.sollatix.redesign.pay.model.WXPayParams;
import com.sollatix.redesign.ui.fragments.data.AbnormalWarnListView;
import com.obdero.extern.network.DynamicTimeout;
import com.obdero.extern.network.NetResponse;
import com.obdero.extern.network.SubDataEntity;
import com.obdero.extern.network.SubDataEntity2;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {

    /**
     * 注册请求
     */
    @FormUrlEncoded
    @POST("u/reg")
    Observable<NetResponse<SubDataEntity<User>>> signIn(@FieldMap Map<String, String> map);

    /**
     * 重置密码
     */
    @FormUrlEncoded
    @POST("u/resetPwd")
    Observable<NetResponse<Object>> resetPassword(
            @Field("tel") String phoneNum, @Field("pwd") String password);


    /**
     * 根据电话号码获取验证码
     */
    @FormUrlEncoded
    @POST("base/sendVerifyCode")
    Observable<NetResponse<Object>> getVerifyCode(@Field("tel") String phone,
                                                  @Field("use") String use,
                                                  @Field("userType") int userType);

    /**
     * 发送验证码（参数以key-value传递）
     */
    @FormUrlEncoded
    @POST("base/sendVerifyCode")
    Observable<NetResponse> sendVerifyCode(@FieldMap Map<String, String> map);

    /**
     * 根据电话号码验证验证码是否正确
     */
    @FormUrlEncoded
    @POST("base/checkVerifyCode")
    Observable<NetResponse<Object>> checkVerifyCode(@Field("tel") String phone,
                                                    @Field("use") String use,
                                                    @Field("code") String code);

    /**
     * 用户登录（现在支持密码登录/验证码快捷登录）
     */
    @FormUrlEncoded
    @POST("u/login")
    Observable<NetResponse<SubDataEntity2<User, User.BindingInfo>>> loginWithCode(@Field("tel") String phone,
                                                                                  @Field("code") String code,
                                                                                  @Field("userType") int userType);

    /**
     * 用于保存用户的cookie(走密码登录)
     * 接口成功后，方可继续对本地数据库进行读取操作
     */
    @FormUrlEncoded
    @POST("u/login")
    Call<NetResponse> loginForCookie(@Field("src") String source,
                                     @Field("tel") String phone,
                                     @Field("pwd") String password,
                                     @Field("userType") int userType);

    /**
     * 用于保存用户的cookie(走验证码登录)
     * 接口成功后，方可继续对本地数据库进行读取操作
     */
    @FormUrlEncoded
    @POST("u/login")
    Call<NetResponse> loginForCookieWithCode(@Field("src") String source,
                                             @Field("tel") String phone,
                                             @Field("code") String code,
                                             @Field("userType") int userType);


    /**
     * 用户登录（现在支持密码登录/验证码快捷登录）
     */
    @FormUrlEncoded
    @POST("u/login")
    Observable<NetResponse<SubDataEntity2<User, User.BindingInfo>>> login(@Field("tel") String phone,
                                                                          @Field("pwd") String password,
                                                                          @Field("userType") int userType);

    /**
     * 用于更改用户信息
     */
    @FormUrlEncoded
    @POST("u/updateUser")
    Observable<NetResponse<SubDataEntity<User>>> updateUser(@FieldMap Map<String, Object> map);

    /**
     * 提交反馈
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("u/feedback")
    Observable<NetResponse<Object>> submitFeedback(@FieldMap Map<String, String> map);

    /**
     * 主圈模块
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("base/loadKbs")
    Observable<NetResponse<List<HealthyEntity>>> getHeaderData(@FieldMap Map<String, String> map);

    /**
     * 主圈下载链接分享模块
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("base/loadKbById")
    Observable<NetResponse<SubDataEntity<HealthyEntity>>> getHealthyInfo(@FieldMap Map<String, String> map);

    /**
     * 合适的内容数据加载
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("base/loadKbs")
    Observable<NetResponse<List<HealthyEntity>>> getContentData(@FieldMap Map<String, String> map);

    /**
     * 自动登录，获取用户信息
     *
     * @param source
     * @return
     */
    @FormUrlEncoded
    @POST("u/userInfo")
    Observable<NetResponse<UserInfoEntity>> userInfo(@Field("src") String source);

    /**
     * 退出登录
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("u/logout")
    Observable<NetResponse<Object>> logout(@FieldMap Map<String, String> params);

    /**
     * app版本检查
     *
     * @return
     */
    @GET("http://api.fir.im/apps/latest/YOUR_FIR_APP_ID?api_token=YOUR_FIR_API_TOKEN")
    @Headers("User-Agent: Mozilla/5.0")
    Observable<FirAppUpdateInfo> appVerCheck();

    /**
     * app版本检查
     *
     * @param curVer
     * @return
     */
    @FormUrlEncoded
    @POST("base/appVerCheck")
    Observable<NetResponse<UpdateVer>> appVerCheck(@Field("curVer") String curVer,
                                                   @Field("src") String src);

    /**
     * 提交求助（接口原来的写法是key-value可以自应用传递key）
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("u/submitEvent")
    Observable<NetResponse<Object>> submitEvent(@FieldMap Map<String, String> map);

    /**
     * 根据求助列表模块
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("u/userEventHis")
    Observable<NetResponse<List<SymtomsEntity>>> loadHisUserEvent(@FieldMap Map<String, String> map);

    /**
     * 删除求助
     *
     * @param eventId
     * @return
     */
    @FormUrlEncoded
    @POST("u/delEvent")
    Observable<NetResponse> deleteHisUserEvent(@Field("eventId") long eventId);

    /**
     * 上报停止实时监测
     *
     * @param endReason
     * @return
     */
    @FormUrlEncoded
    @POST("u/stopRtRec")
    Observable<NetResponse> stopRtRec(@Field("keyId") String keyId, @Field("endReason") int endReason);

    /**
     * 上传实时监测
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("u/upRtRec")
    Observable<NetResponse<SubDataEntity<MqttChannel>>> upRtRec(@FieldMap Map<String, String> map);

    /**
     * 获得使用流程地址
     */
    @FormUrlEncoded
    @POST("base/content")
    Observable<NetResponse<SubDataEntity<Cont>>> getCont(@Field("contCode") String contCode);

    /**
     * 检测上传数据状态
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("u/loadEcgUploadStatus")
    Observable<NetResponse<ECGUploadInfo>> getEcgUploadStatus(@FieldMap Map<String, String> map);

    /**
     * 获得联系医生
     *
     * @param ids 设备端传递过来的医生id.
     * @return
     */
    @FormUrlEncoded
    @POST("u/chatDoctor")
    Observable<NetResponse<SubDataEntity<List<ChatDoctor>>>> chatDoctor(@Field("ids") String ids);

    /**
     * 解绑请求
     */
    @FormUrlEncoded
    @POST("u/relieveFrUser")
    Observable<NetResponse> operateKinUnbindRequest(@Field("ids") long frId);

    /**
     * 根据联系人的电话号码，动态获取用户信息
     */
    @FormUrlEncoded
    @POST("u/user")
    Observable<NetResponse<SubDataEntity<KinUserInfo>>> getUserInfoByPhoneNum(@Field("tel") String tel);


    /**
     * 发送绑定请求
     */
    @FormUrlEncoded
    @POST("u/addFrUser")
    Observable<NetResponse<Object>> sendKinListRequest(
            @Field("frUserId") long frUserId,
            @Field("typeId") int typeId);

    /**
     * 操作关联请求
     */
    @FormUrlEncoded
    @POST("u/addFrResp")
    Observable<NetResponse> operateKinLinkRequest(
            @Field("frId") long frId,
            @Field("frStatus") int frStatus);

    /**
     * The map's values are Objects, so Retrofit sends each one through its string converter,
     * normally toString, before form encoding. A value whose toString is not the text the server
     * expects is sent unchanged. Unlike chkUserMach just below, which takes String values and
     * returns BindPreInfo, this call yields only an untyped payload.
     */
    @FormUrlEncoded
    @POST("u/machBind")
    Observable<NetResponse<Object>> bindDevice(@FieldMap Map<String, Object> map);


    /**
     * 绑定操作前置请求
     */
    @FormUrlEncoded
    @POST("u/chkUserMach")
    Observable<NetResponse<BindPreInfo>> chkUserMach(@FieldMap Map<String, String> map);

    /**
     * 获取销售订单列表
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("u/saleOrders")
    Observable<NetResponse<List<Order>>> getSaleOrders(@FieldMap Map<String, String> map);

    /**
     * 根据调查类型加载类型数据
     *
     * @param typeNo
     * @return
     */
    @FormUrlEncoded
    @POST("base/baseData")
    Observable<NetResponse<SubDataEntity<List<TypeEntity>>>> getTypeNameByTypeNo(
            @Field("typeNo") String typeNo);

    /**
     * Overload of the single-argument getTypeNameByTypeNo above. It posts to the same
     * base/baseData path with the same result type and adds a src field. Java picks between the
     * two by argument count, so callers that need src in the request must pass both strings in
     * this order: src first, then typeNo.
     */
    @FormUrlEncoded
    @POST("base/baseData")
    Observable<NetResponse<SubDataEntity<List<TypeEntity>>>> getTypeNameByTypeNo(
            @Field("src") String src,
            @Field("typeNo") String typeNo);

    /**
     * 上报低幅值信号
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("u/submitSignWeak")
    Observable<NetResponse> submitLowAmplitudeIndex(@FieldMap Map<String, String> map);

    /**
     * 心电报告列表
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("u/ecgRepList")
    Observable<NetResponse<List<ReportEntity>>> ecgRepList(@FieldMap Map<String, String> map);

    /**
     * 获取userecg历史补传
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("u/userEcgHis")
    Observable<NetResponse<List<NetECGSegmentData>>> getUserEcgHis(@FieldMap Map<String, String> map);

    /**
     * The keyId is a long and goes out as its decimal text. The reply is parsed straight into
     * NetECGDataUrl with no SubDataEntity layer. findModelDataDownloadAddr further down posts to a
     * path of the same name on a fixed absolute URL and expects SubDataEntity<String> instead, so
     * the two are not interchangeable.
     */
    @FormUrlEncoded
    @POST("u/findDownloadAddr")
    Observable<NetResponse<NetECGDataUrl>> getUserEcgHisDownloadUrl(
            @Field("src") String src,
            @Field("keyId") long keyId);

    /**
     * 上传头像
     *
     * @param body
     * @return url
     */
    @DynamicTimeout(ioTimeout = 120)
    @POST("u/uploadAvatar")
    Observable<NetResponse<Avatar>> uploadAvatar(@Body RequestBody body);


    @POST("u/machCompConfig")
    @FormUrlEncoded
    Observable<NetResponse<HospitalDevice>> machCompConfig(@Field("machSn") String machSn);

    /**
     * Sends only src, and returns a list of CheckOrder wrapped in SubDataEntity. doingCheckOrder
     * below has the same result shape, so code that renders either list can share the parsing
     * path.
     */
    @POST("u/overtimeCheckOrder")
    @FormUrlEncoded
    Observable<NetResponse<SubDataEntity<List<CheckOrder>>>> overtimeCheckOrder(@Field("src") String src);

    /**
     * Builds the form body from an Object-valued map, so every value is stringified by Retrofit.
     * Any null value makes the call throw before a request is made. Only an untyped payload comes
     * back, so callers judge success from the NetResponse envelope alone.
     */
    @POST("u/addCheckOrder")
    @FormUrlEncoded
    Observable<NetResponse<Object>> addCheckOrder(@FieldMap Map<String, Object> pram);

    /**
     * Filters by orderType, passed as a string even where the caller holds a number. The result
     * type is identical to overtimeCheckOrder above.
     */
    @POST("u/doingCheckOrder")
    @FormUrlEncoded
    Observable<NetResponse<SubDataEntity<List<CheckOrder>>>> doingCheckOrder(@Field("orderType") String orderType);

    /**
     * Posts three numeric fields: bizId as a long, bizType and payResult as ints, each written as
     * decimal text. The response is parsed into PayResult without a SubDataEntity layer. That
     * differs from performWXPayment, which wraps its result, and matches performAliPayment.
     */
    @POST("u/payCallback")
    @FormUrlEncoded
    Observable<NetResponse<PayResult>> payCallback(@Field("bizId") long bizId, @Field("bizType") int bizType, @Field("payResult") int payResult);


    /**
     * Sends only src, and the wallet arrives inside SubDataEntity. The history call below uses a
     * different shape.
     */
    @POST("u/getWallet")
    @FormUrlEncoded
    Observable<NetResponse<SubDataEntity<Wallet>>> getWallet(@Field("src") String src);

    /**
     * The list comes back directly as the NetResponse payload with no SubDataEntity wrapper. Any
     * paging or filtering keys must be put in the map by the caller, because this interface adds
     * none.
     */
    @POST("u/userEwalletHis")
    @FormUrlEncoded
    Observable<NetResponse<List<ScoreRecorder>>> getWalletRecorder(@FieldMap Map<String, String> map);


    /**
     * 绑定推送别名
     *
     * @param cid 设备ID
     * @return
     */
    @POST("u/gtBindAlias")
    @FormUrlEncoded
    Observable<NetResponse<Object>> gtBindAlias(@Field("cid") String cid);

    /**
     * 管理后台是否允许电脑扫描设备码
     *
     * @param machSn 设备码
     * @return
     */
    @POST("u/checkMonitorSn")
    @FormUrlEncoded
    Observable<NetResponse<Assign>> checkMonitorSn(@Field("deptId") String deptId, @Field("snNo") String machSn);

    /**
     * 读取优惠券信息
     *
     * @param source 用id拼接起来.
     * @return
     */
    @POST("u/vouchers")
    @FormUrlEncoded
    Observable<NetResponse<SubDataEntity<List<VoucherEntity>>>> loadVochers(@Field("src") String source);

    /**
     * 读取兑换券
     *
     * @param source 用id拼接起来.
     * @return
     */
    @POST("u/loadOrders")
    @FormUrlEncoded
    Observable<NetResponse<SubDataEntity<List<ExchangeCode>>>> loadOrders(@Field("src") String source);

    /**
     * Sends the card number and its code as two separate fields. The activated goods come back as
     * one CodeGoods wrapped in SubDataEntity. A null cardNo or code is left out of the body rather
     * than sent empty.
     */
    @POST("u/activeCard")
    @FormUrlEncoded
    Observable<NetResponse<SubDataEntity<CodeGoods>>> activeCode(@Field("cardNo") String cardNo, @Field("code") String code);

    /**
     * 读取收货人信息
     *
     * @param source
     * @return
     */
    @POST("u/loadConsigneeAddrs")
    @FormUrlEncoded
    Observable<NetResponse<SubDataEntity<List<AddressEntity>>>> loadConsigneeAddressList(@Field("src") String source);

    /**
     * Takes src like the other loaders in this group. Its result shape,
     * SubDataEntity<List<GoodsEntity>>, matches loadVochers, loadOrders and
     * loadConsigneeAddressList.
     */
    @POST("u/loadGoods")
    @FormUrlEncoded
    Observable<NetResponse<SubDataEntity<List<GoodsEntity>>>> loadGoods(@Field("src") String source);

    /**
     * Returns a raw NetResponse, so any payload the server sends after saving is not mapped to a
     * type. Every address field must be a non-null map entry, or Retrofit throws before sending.
     */
    @POST("u/saveConsigneeAddr")
    @FormUrlEncoded
    Observable<NetResponse> saveConsigneeAddr(@FieldMap Map<String, String> map);

    /**
     * 获取pdf打印信息
     *
     * @param repId
     * @return
     */
    @POST("u/printPdf")
    @FormUrlEncoded
    Observable<NetResponse<SubDataEntity<PdfInfoEntity>>> createPdfByRepId(@Field("src") String src, @Field("repId") long repId);

    /**
     * 创建供应商订单,返回订单id;
     *
     * @param map
     * @return
     */
    @POST("u/genOrder")
    @FormUrlEncoded
    Observable<NetResponse<SubDataEntity<AnalysisOrderEntity>>> genAnalysisOrder(@FieldMap Map<String, String> map);

    /**
     * 请求获取ECG 全天信息
     */
    @POST("u/loadSumEcgInfo")
    @FormUrlEncoded
    Observable<NetResponse<SubDataEntity<SumEcgInfoEntity>>> loadSumEcgInfo(@Field("src") String src);

    /**
     * 加载房颤页面信息
     */
    @POST("u/loadScreenFragInfo")
    @FormUrlEncoded
    Observable<NetResponse<SubDataEntity<Object[][]>>> loadAnaFragInfo(@Field("keyId") long keyId);

    /**
     * 加载动静脉信息
     */
    @POST("u/loadEcgDataInfo")
    @FormUrlEncoded
    Observable<NetResponse<SubDataEntity<int[][]>>> loadEcgDataInfo(@Field("keyId") long keyId);

    /**
     * 加载早晚搏数量阵列
     */
    @POST("u/loadEctopyInfo")
    @FormUrlEncoded
    Observable<NetResponse<SubDataEntity<int[][]>>> loadEctopyInfo(@Field("keyId") long keyId);

    /**
     * 加载心率过速、缓慢信息
     *
     * @param keyId
     * @return
     */
    @Deprecated
    @POST("u/loadHrData")
    @FormUrlEncoded
    Observable<NetResponse<SubDataEntity<long[][]>>> loadHrData(@Field("keyId") long keyId);

    /**
     * 加载片段心电数据
     */
    @POST("u/loadEcgData")
    @FormUrlEncoded
    Observable<NetResponse<SubDataEntity<float[]>>> loadSnippetEcgData(
            @Field("ecgId") long ecgId,
            @Field("startTime") long startTime,
            @Field("seconds") int seconds,
            @Field("isFrag") int isFrag);

    /**
     * 加载单次工单 事件信息
     */
    @POST("u/loadEventInfoV3")
    @FormUrlEncoded
    Observable<NetResponse<SubDataEntity<AnalyseResult>>> loadEventInfoV3(@Field("keyId") long keyId);

    /**
     * Sends src and expects no typed payload, so callers learn only whether the envelope reports
     * success.
     */
    @POST("u/readScreen")
    @FormUrlEncoded
    Observable<NetResponse<Object>> readScreen(@Field("src") String src);

    /**
     * The returned LastEventInfo sits inside SubDataEntity. In contrast, loadScreenHour and
     * loadReportData further down return their entities without that wrapper.
     */
    @POST("u/loadLastScreen")
    @FormUrlEncoded
    Observable<NetResponse<SubDataEntity<LastEventInfo>>> loadLastEventInfo(@Field("src") String src);

    /**
     * 加载按小时的报告
     */
    @POST("u/loadScreenHour")
    @FormUrlEncoded
    Observable<NetResponse<AnalyseHourResult>> loadScreenHour(@Field("keyId") long keyId);

    /**
     * 加载报警
     */
    @POST("u/loadScreenNotices")
    @FormUrlEncoded
    Observable<NetResponse<AbnormalWarnListView.ScreenNotice>> loadScreenNotices(@Field("keyId") long keyId);

    /**
     * 保存报警
     */
    @POST("u/saveScreenNotice")
    @FormUrlEncoded
    Observable<NetResponse<Object>> saveScreenNotice(@FieldMap Map<String, String> map);

    /**
     * 获取当天结果
     */
    @POST("u/loadScreenResult")
    @FormUrlEncoded
    Observable<NetResponse<SubDataEntity<DayStatistic>>> loadScreenResult(@Field("keyId") long keyId);

    /**
     * 加载报告数据
     */
    @POST("u/loadReportData")
    @FormUrlEncoded
    Observable<NetResponse<ReportDataEntity>> loadReportData(@Field("keyId") long keyId);


    /**
     * 加载方案
     */
    @POST("u/maOrders")
    @FormUrlEncoded
    Observable<NetResponse<List<AnalysisOrderEntity>>> loadAnalysisOrders(@FieldMap Map<String, String> map);


    /**
     * 请求获取ECG 某天信息
     */
    @POST("u/loadEcgDaysInfo")
    @FormUrlEncoded
    Observable<NetResponse<AnalysisReportPreviewInfoEntity>> analysisReportPreviewInfo(@Field("begin") String begin,
                                                                                       @Field("end") String end);

    /**
     * 支付宝支付
     */
    @FormUrlEncoded
    @POST("u/orderPay")
    Observable<NetResponse<AliPayParams>> performAliPayment(@Field("bizId") long bizId
            , @Field("bizType") int bizType, @Field("payChannel") int payChannel);


    /**
     * 微信支付
     */
    @FormUrlEncoded
    @POST("u/orderPay")
    Observable<NetResponse<SubDataEntity<WXPayParams>>> performWXPayment(@Field("bizId") long bizId
            , @Field("bizType") int bizType, @Field("payChannel") int payChannel);


    /**
     * The caller's map supplies all order fields, and the SaleOrder comes back inside
     * SubDataEntity. delSaleOrder below takes keyId as a String rather than a long, so a numeric
     * id must be converted to text by the caller.
     */
    @POST("u/genSaleOrder")
    @FormUrlEncoded
    Observable<NetResponse<SubDataEntity<SaleOrder>>> genSaleOrder(@FieldMap Map<String, String> map);

    /**
     * 删除销售订单
     */
    @POST("u/delSaleOrder")
    @FormUrlEncoded
    Observable<NetResponse<Object>> delSaleOrder(@Field("keyId") String keyId);

    /**
     * 崩溃日志反馈
     *
     * @param params 上传参数
     */
    @POST("u/update/explog")
    @FormUrlEncoded
    Observable<NetResponse> reportADCError(@FieldMap Map<String, String> params);

    /**
     * 问题上报
     */
    @FormUrlEncoded
    @POST("u/up/warning")
    Observable<NetResponse> reportDataUploadError(@FieldMap Map<String, String> params);

    /**
     * 获取七陆导心电记录
     */
    @FormUrlEncoded
    @POST("dr/loadRepEcgs")
    Observable<NetResponse<SubDataEntity<List<NetECGSegmentData>>>> loadRepEcgs(
            @Field("keyId") long keyId,
            @Field("repDate") String repDate);

    /**
     * 设备质量监测
     */
    @POST("u/upDeviceQE")
    @FormUrlEncoded
    Observable<NetResponse<Object>> upDeviceQE(@Field("machSn") String machSn, @Field("power") String voltageRatio);

    /**
     * Sends apiVer and reads back a single string wrapped in SubDataEntity. A caller that needs
     * that string must unwrap two levels: NetResponse, then SubDataEntity.
     */
    @POST("u/loadLogReq")
    @FormUrlEncoded
    Observable<NetResponse<SubDataEntity<String>>> loadLogReq(@Field("apiVer") String apiVer);


    @DynamicTimeout(ioTimeout = 120)
    @POST
    Observable<NetResponse<SubDataEntity>> uploadLog(@Body RequestBody file, @Url String url);

    /**
     * 加载模型范例类型
     */
    @FormUrlEncoded
    @POST("http://ecgpro.vendor.example:8082/beta/api/base/baseData")
    Observable<NetResponse<SubDataEntity<List<TypeEntity>>>> getModelDataType(
            @Field("typeNo") String typeNo);

    /**
     * 加载模型范例数据
     */

    @FormUrlEncoded
    @POST("http://ecgpro.vendor.example:8082/beta/api/u/ecgSampleList")
    Observable<NetResponse<List<ModelDataActivity.ModelData>>> loadModelData(@FieldMap Map<String, String> map);


    /**
     * The absolute URL replaces the base URL, so this call goes to a fixed host regardless of how
     * the service was configured. Of the three calls to that host, only this one carries
     * DynamicTimeout, with ioTimeout 180, the same value as downloadFile. The reply shape,
     * SubDataEntity<String>, differs from getUserEcgHisDownloadUrl.
     */
    @DynamicTimeout(ioTimeout = 180)
    @FormUrlEncoded
    @POST("http://ecgpro.vendor.example:8082/beta/api/u/findDownloadAddr")
    Observable<NetResponse<SubDataEntity<String>>> findModelDataDownloadAddr(
            @Field("keyId") long keyId);


    @DynamicTimeout(ioTimeout = 180)
    @GET
    @Streaming
    Observable<ResponseBody> downloadFile(@Url String url);

    /**
     * Posts to its own absolute URL, outside the configured base. The reply is still parsed as a
     * NetResponse envelope, so a server that answers in another format makes the Observable fail
     * with a conversion error rather than returning data.
     */
    @FormUrlEncoded
    @POST("http://vendor.example:8082/beta/sysInfo.action")
    Observable<NetResponse<Object>> workStationTest(@Field("src") String src);

    /**
     * Like workStationTest, this uses a fixed absolute URL on a separate port and sends only src.
     * The untyped payload is never mapped, so only reachability and the envelope matter to the
     * caller.
     */
    @FormUrlEncoded
    @POST("http://emqx.vendor.example:8081/status")
    Observable<NetResponse<Object>> remoteMqttTest(@Field("src") String src);

    //家属绑定模块:

    @FormUrlEncoded
    @POST("u/frActiveUsers")
    Observable<NetResponse<SubDataEntity<List<KinBindInfo>>>> getFrActiveUsers(@Field("bindStatus") String bindStatus);

    /**
     * Counterpart of getFrActiveUsers, with the same bindStatus field and result type on the
     * frPassiveUsers path. Callers tell the two lists apart by which method they call, not by
     * anything in the returned KinBindInfo objects.
     */
    @FormUrlEncoded
    @POST("u/frPassiveUsers")
    Observable<NetResponse<SubDataEntity<List<KinBindInfo>>>> getFrPassiveUsers(@Field("bindStatus") String bindStatus);

    @POST("b/uploadEcg")
    @DynamicTimeout(ioTimeout = 120)
    Observable<NetResponse<ECGUploadStatus>> uploadEcg(@Body RequestBody body);

    /**
     * 获得医生信息
     *
     * @param source
     * @return
     */
    @POST("u/doctors")
    @FormUrlEncoded
    Observable<NetResponse<List<DoctorEntity1>>> getDoctors(@FieldMap Map<String, String> source);

    /***
     * @param source  userType
     */
    @POST("u/applyReport")
    @FormUrlEncoded
    Observable<NetResponse<Object>> applyReport(@FieldMap Map<String, String> source);

    /**
     * Object-valued map like addCheckOrder and bindInfo, so each value is stringified and any null
     * value throws before sending. The reply carries no typed payload.
     */
    @POST("u/endAndApplyRep")
    @FormUrlEncoded
    Observable<NetResponse<Object>> endAndApplyRep(@FieldMap Map<String, Object> source);

    /**
     * Sends a single code field. The matching Company is returned inside SubDataEntity.
     */
    @POST("u/loadHospital")
    @FormUrlEncoded
    Observable<NetResponse<SubDataEntity<Company>>> loadHospital(@Field("code") String code);

    /***
     * 设备配置
     */
    @POST("u/machCompCheckOrderConfig")
    @FormUrlEncoded
    Observable<NetResponse<HospitalDevice>> machCompCheckOrderConfig(@Field("machSn") String machSn);

    /***
     * 绑定前请求(用于加载设备信息)
     */
    @POST("u/bindInfo")
    @FormUrlEncoded
    Observable<NetResponse<SubDataEntity2<Object, BindCurInfo>>> bindInfo(@FieldMap Map<String, Object> map);

    /**
     * 获取当前转医的科室
     *
     * @param companyId 医院Id
     * @param machSn
     * @return
     */
    @POST("u/prescriberList")
    @FormUrlEncoded
    Observable<NetResponse<SubDataEntity<List<Prescriber>>>> prescriberList(@Field("companyId") String companyId, @Field("deptId") String machSn);
}
