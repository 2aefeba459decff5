package com.pelrirex.api.manager;

import android.text.TextUtils;

import com.pelrirex.api.DataManager;
import com.pelrirex.api.event.TypeBusMsg;
import com.pelrirex.api.exception.NoNetWorkException;
import com.pelrirex.api.manager.model.MessageGroup;
import com.pelrirex.api.manager.model.MessageGroupCost;
import com.pelrirex.api.manager.model.MessageGroupCostDetail;
import com.pelrirex.api.manager.model.MessageGroupDetail;
import com.pelrirex.api.manager.model.MessageLatest;
import com.pelrirex.api.manager.model.MessageSystem;
import com.pelrirex.api.manager.model.TypeConverInfo;
import com.pelrirex.api.manager.model.db.MessageBusiness;
import com.pelrirex.api.manager.model.db.MessageNotice;
import com.pelrirex.api.manager.model.db.MessageSms;
import com.pelrirex.api.manager.model.db.ZaoBaoInfo;
import com.pelrirex.network.utils.AppContext;
import com.pelrirex.network.utils.NetWorkLog;
import com.pelrirex.network.utils.SPHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class MessageManager extends WithClearBaseManager {


    private static final String TAG="MessageManager";
    /**
     * These are SPHelp keys holding the server's "time" cursor for each fetch. The default is "",
     * which is also the value clearCache restores.
     */
    private static final String SINCE = "FETCH_LATEST_MSG_SINCE";
    private static final String SINCE_BUSINESS = "BUSINESS_MESSAGE_LIST_SINCE";
    /**
     * volatile is needed for the double-checked locking in getInstance. Without it another thread
     * could see a reference to an instance that is not fully built.
     */
    private static volatile MessageManager instance;
    private List<MessageBusiness> mB2BList;
    private List<MessageBusiness> mNoticeList;
    private List<MessageBusiness> mSysAnnounceList;
    private List<MessageBusiness> mSysEventList;
    private List<MessageBusiness> mTouristsList;
    private List<ZaoBaoInfo> mZaoBaoList;

    public static MessageManager getInstance() {
        if (instance == null) {
            synchronized (MessageManager.class) {
                if (instance == null) {
                    instance = new MessageManager();
                }
            }
        }
        return instance;
    }

    public Observable<MessageLatest>  fetchLatestMsg(String who) {
        if(!AppContext.isNetworkAvailable()){
            return Observable.error(new NoNetWorkException());
        }
        // The since value is read when this method is called, not on subscription. An Observable
        // built earlier and subscribed later sends the cursor from the moment it was built.
        return   DataManager
                .fetchLatestMsg(who,(String) SPHelp.getAppParam(SINCE, ""))
                .flatMap(new Func1<MessageLatest, Observable<MessageLatest>>() {
                    @Override
                    public Observable<MessageLatest> call(MessageLatest data) {
                        // The new cursor is stored before the inserts and user updates run. If one
                        // of those throws, the stored cursor has still moved on.
                        SPHelp.setAppParam(SINCE,data.time);
                        // 插入公告 ，短信 数据库
                        GreenDaoManager.getInstance().insertMessageNotices(data.notice);
                        GreenDaoManager.getInstance().insertMessageSmss(data.sms);
                        UserManager.getInstance().updateJifen(data.jifen);
                        UserManager.getInstance().updateCertMask(data.certMask);
                        UserManager.getInstance().updateCertProcessingMask(data.certProcessingMask);
                        UserManager.getInstance().updateCertFailedMask(data.certFailedMask);
                        return Observable.just(data);
                    }
                });
    }


    /**
     * Values at or below their "absent" marker are left out: type below 0, and ids of 0 or less.
     * msgCount is always sent, and since only when non-empty. Example: type 2, fromMsgId 0,
     * lastMsgId 120, msgCount 20 and since "" send {type=2, last_msg_id=120, msg_count=20}.
     */
    public Observable<MessageSystem>  businessMessageList(int type, long fromMsgId, long lastMsgId, int msgCount, String since) {
        if(!AppContext.isNetworkAvailable()){
            return Observable.error(new NoNetWorkException());
        }
        Map<String, String> map= new HashMap<String, String>();
        if (type > -1){
            map.put("type", String.valueOf(type));
        }
        if(fromMsgId>0)
        {
            map.put("from_msg_id", String.valueOf(fromMsgId));
        }
        if (lastMsgId > 0){
            map.put("last_msg_id", String.valueOf(lastMsgId));
        }
        map.put("msg_count", String.valueOf(msgCount));
        if (!TextUtils.isEmpty(since)){
            map.put("since",since);
        }
        return   DataManager
                .businessMessageList(UserManager.getInstance().getUser().uid,map)
                .flatMap(new Func1<MessageSystem, Observable<MessageSystem>>() {
                    @Override
                    public Observable<MessageSystem> call(MessageSystem data) {
                        // The cursor is stored even when all three parts are null. messages,
                        // zaobao and top are each checked on their own, so a missing part does not
                        // stop the others from being saved.
                        SPHelp.setAppParam(SINCE_BUSINESS,data.time);

                        if(data.messages!=null)
                            GreenDaoManager.getInstance().insertMessageBusinesss(data.messages);

                        if(data.zaobao!=null)
                            GreenDaoManager.getInstance().insertZaobaos(data.zaobao.list);

                        if(data.top!=null)
                            GreenDaoManager.getInstance().insertMesssageTops(data.top.list);

                        return Observable.just(data);
                    }
                });
    }


    /**
     * 得到本地消息最大id
     */
    public long getMessageBusinessMax(int type)
    {
        // This returns 0 when no row of this type exists. businessMessageList treats 0 as absent,
        // so the result can be passed there as an id without a check.
        MessageBusiness msg = GreenDaoManager.getInstance().queryMessageBusinessMaxByType(type);
        if(msg!=null)
        {
            return msg.getId();
        }else
        {
            return 0;
        }
    }

    public long getMessageBusinessMin(int type)
    {
        // This returns 0 when no row of this type exists, which businessMessageList also treats as
        // absent.
        MessageBusiness msg = GreenDaoManager.getInstance().queryMessageBusinessMinByType(type);
        if(msg!=null)
        {
            return msg.getId();
        }else
        {
            return 0;
        }
    }

    public long getMessageNoticeMax(){
        MessageNotice msg = GreenDaoManager.getInstance().queryMessageNoticeMaxByUserId();
        if(msg!=null)
        {
            return msg.getId();
        }else
        {
            return 0;
        }
    }


    /**
     * This is "" before the first businessMessageList response and again after clearCache.
     */
    public String getSinceBusiness()
    {
        return (String) SPHelp.getAppParam(SINCE_BUSINESS, "");
    }

    /**
     * msg_type is always sent. The other values are sent only when non-empty, and category goes
     * out under the key "type".
     */
    public Observable<TypeConverInfo>  msgRead(int msgType,String  msgIds,String  lastMsgId,String  toUid,String category) {
        if(!AppContext.isNetworkAvailable()){
            return Observable.error(new NoNetWorkException());
        }
        Map<String, String> map= new HashMap<String, String>();
        map.put("msg_type",String.valueOf(msgType));
        if(!TextUtils.isEmpty(msgIds)){
            map.put("msg_ids", msgIds);
        }
        if(!TextUtils.isEmpty(lastMsgId))
        {
            map.put("last_msg_id", lastMsgId);
        }
        if(!TextUtils.isEmpty(toUid))
        {
            map.put("to_uid", toUid);
        }
        if(!TextUtils.isEmpty(category))
        {
            map.put("type", category);
        }
        return   DataManager
                .msgRead(map)
                .flatMap(new Func1<TypeConverInfo, Observable<TypeConverInfo>>() {
                    @Override
                    public Observable<TypeConverInfo> call(TypeConverInfo data) {
                        return Observable.just(data);
                    }
                });
    }


    /**
     * 标记消息为已阅读
     */
    public Observable<TypeConverInfo>  markMsgAsRead(String uid, int msgType, String msgId,String msgIdArr) {
        // This overload posts through DataManager.msgRead, while the three-argument one uses
        // DataManager.markMsgAsRead. uid and msgId are put as given, and msg_id_arr only when
        // non-empty.
        if(!AppContext.isNetworkAvailable()){
            return Observable.error(new NoNetWorkException());
        }
        Map<String, String> map= new HashMap<String, String>();
        map.put("uid",uid);
        map.put("msg_type", String.valueOf(msgType));
        map.put("msg_id", msgId);
        if(!TextUtils.isEmpty(msgIdArr))
        {
            map.put("msg_id_arr", msgIdArr);
        }
        return   DataManager
                .msgRead(map)
                .flatMap(new Func1<TypeConverInfo, Observable<TypeConverInfo>>() {
                    @Override
                    public Observable<TypeConverInfo> call(TypeConverInfo data) {
                        return Observable.just(data);
                    }
                });
    }


    /**
     * msgId is passed both as the first argument and inside the map.
     */
    public Observable<MessageSms> msgResponse(String uid,String msgId)
    {
        if(!AppContext.isNetworkAvailable()){
            return Observable.error(new NoNetWorkException());
        }
        Map<String, String> map= new HashMap<String, String>();
        map.put("uid",uid);
        map.put("msg_id", msgId);
        return   DataManager
                .msgResponse(msgId,map)
                .flatMap(new Func1<MessageSms, Observable<MessageSms>>() {
                    @Override
                    public Observable<MessageSms> call(MessageSms data) {
                        return Observable.just(data);
                    }
                });
    }

    /**
     * The page size goes out under the key "pageSize"; groupMsgCostDetail uses "perPage".
     */
    public Observable<MessageGroup>  getGroupMsgList(String uid,int page,int pageSize) {
        if(!AppContext.isNetworkAvailable()){
            return Observable.error(new NoNetWorkException());
        }
        Map<String, String> map= new HashMap<String, String>();
        map.put("uid",uid);
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        return   DataManager
                .getGroupMsgList(map)
                .flatMap(new Func1<MessageGroup, Observable<MessageGroup>>() {
                    @Override
                    public Observable<MessageGroup> call(MessageGroup data) {
                        return Observable.just(data);
                    }
                });
    }


    public Observable<MessageGroupDetail>  getGroupMsgDetail(String uid , String msgId)
    {
        if(!AppContext.isNetworkAvailable()){
            return Observable.error(new NoNetWorkException());
        }
        return   DataManager
                .getGroupMsgDetail(msgId,uid)
                .flatMap(new Func1<MessageGroupDetail, Observable<MessageGroupDetail>>() {
                    @Override
                    public Observable<MessageGroupDetail> call(MessageGroupDetail data) {
                        return Observable.just(data);
                    }
                });
    }

    /**
     * All six targeting values are sent even when null or empty. groupMsg leaves its optional
     * values out instead.
     */
    public Observable<MessageGroupCost> groupMsgCost(String areas,String busiType,String position,int jifen,String contactUIDs,String addressUIDs)
    {
        if(!AppContext.isNetworkAvailable()){
            return Observable.error(new NoNetWorkException());
        }
        Map<String, String> map= new HashMap<String, String>();
        map.put("areas",areas);
        map.put("busiType",busiType);
        map.put("position",position);
        map.put("jifen",String.valueOf(jifen));
        map.put("contactUIDs",contactUIDs);
        map.put("addressUIDs",addressUIDs);
        return   DataManager
                .groupMsgCost(map)
                .flatMap(new Func1<MessageGroupCost, Observable<MessageGroupCost>>() {
                    @Override
                    public Observable<MessageGroupCost> call(MessageGroupCost data) {
                        return Observable.just(data);
                    }
                });

    }


    public Observable<MessageGroupCostDetail> groupMsgCostDetail(String areas,String busiType,String position,String jifen,String contactUIDs,String addressUIDs,int page,int perPage)
    {
        if(!AppContext.isNetworkAvailable()){
            return Observable.error(new NoNetWorkException());
        }
        Map<String, String> map= new HashMap<String, String>();
        map.put("areas",areas);
        map.put("busiType",busiType);
        map.put("position",position);
        // jifen is already a String here, so String.valueOf turns a null into the text "null".
        map.put("jifen",String.valueOf(jifen));
        map.put("contactUIDs",contactUIDs);
        map.put("addressUIDs",addressUIDs);
        map.put("page", String.valueOf(page));
        map.put("perPage", String.valueOf(perPage));
        return   DataManager
                .groupMsgCostDetail(map)
                .flatMap(new Func1<MessageGroupCostDetail, Observable<MessageGroupCostDetail>>() {
                    @Override
                    public Observable<MessageGroupCostDetail> call(MessageGroupCostDetail data) {
                        return Observable.just(data);
                    }
                });
    }

    /**
     * content and the six targeting values are always sent. imgUrl, excludeUIDs and extra are sent
     * only when non-empty.
     */
    public Observable<MessageGroupCost> groupMsg(String content,String areas,String busiType,String position,int jifen,String contactUIDs,String addressUIDs,String imgUrl,String excludeUIDs,String extra)
    {
        if(!AppContext.isNetworkAvailable()){
            return Observable.error(new NoNetWorkException());
        }
        Map<String, String> map= new HashMap<String, String>();
        map.put("content",content);
        map.put("areas",areas);
        map.put("busiType",busiType);
        map.put("position",position);
        map.put("jifen",String.valueOf(jifen));
        map.put("contactUIDs",contactUIDs);
        map.put("addressUIDs",addressUIDs);
        if(!TextUtils.isEmpty(imgUrl)) {
            map.put("imgUrl", imgUrl);
        }
        if(!TextUtils.isEmpty(excludeUIDs))
        {
            map.put("excludeUIDs",excludeUIDs);
        }

        if(!TextUtils.isEmpty(extra)) {
            map.put("extra", extra);
        }

        return   DataManager
                .groupMsg(map)
                .flatMap(new Func1<MessageGroupCost, Observable<MessageGroupCost>>() {
                    @Override
                    public Observable<MessageGroupCost> call(MessageGroupCost data) {
                        return Observable.just(data);
                    }
                });

    }

    public Observable<TypeConverInfo> netcallComing(String fuid , String nimcallId,String callerName)
    {
        if(!AppContext.isNetworkAvailable()){
            return Observable.error(new NoNetWorkException());
        }
        Map<String,String> map= new HashMap<String,String>();
        map.put("fuid", fuid);
        map.put("nimcall_id", nimcallId);
        map.put("caller_name", callerName);
        return   DataManager
                .netcallComing(map)
                .flatMap(new Func1<TypeConverInfo, Observable<TypeConverInfo>>() {
                    @Override
                    public Observable<TypeConverInfo> call(TypeConverInfo data) {
                        return Observable.just(data);
                    }
                });

    }


    /**
     * This reads only the local database, so it never fails with NoNetWorkException. The list is
     * built when the method is called, not on subscription.
     */
    public Observable<List<MessageNotice>> getNewMessageNotice()
    {
        List<MessageNotice> dataList =new ArrayList<>();
        String maxTime = GreenDaoManager.getInstance().getMaxTime(UserManager.getInstance().getUser().uid);

        dataList =GreenDaoManager.getInstance().queryMessageNoticesByUserId(UserManager.getInstance().getUser().uid);

        return Observable.just(dataList);
    }

    /**
     * 标记消息为已阅读
     */
    public Observable<TypeConverInfo> markMsgAsRead(String uid,int msgType,String msgId){
        // uid and msgId are put into the map as given, without an emptiness check.
        if(!AppContext.isNetworkAvailable()){
            return Observable.error(new NoNetWorkException());
        }

        Map<String, String> map= new HashMap<String, String>();
        map.put("uid",uid);
        map.put("msg_type", String.valueOf(msgType));
        map.put("msg_id", msgId);

        return DataManager
                .markMsgAsRead(map)
                .flatMap(new Func1<TypeConverInfo, Observable<TypeConverInfo>>() {
                    @Override
                    public Observable<TypeConverInfo> call(TypeConverInfo data) {
                        return Observable.just(data);
                    }
                });

    }

    /**
     * 得到缓存的交易通知列表
     */
    public List<MessageBusiness> getB2BList()
    {
        // A null or empty cache triggers a full load of this type from the database; otherwise
        // only newer rows are merged. The field itself is returned, so a caller that changes the
        // list changes the cache.
        if(mB2BList==null || mB2BList.isEmpty())
        {
            mB2BList = GreenDaoManager.getInstance().queryMessageBusinesssByType(TypeBusMsg.TYPE_B2B.getCode());
        }
        else
        {
            // Index 0 is read as the newest cached row, so the cache must stay newest first. New
            // rows are therefore always inserted at index 0, never appended.
            List<MessageBusiness> messageBusinessList=GreenDaoManager.getInstance().queryNewMessageBusinessByType(TypeBusMsg.TYPE_B2B.getCode(), mB2BList.get(0).getId(),getMessageNoticeMax()); //获取新消息
            // Only a result of more than one row is merged. The merge expects rows newest first,
            // ending with the row already at the cache head, and the existing comment's duplicate
            // is that last row. Example: the cache holds ids [10, 9, 8] and the query returns [12,
            // 11, 10]. The 10 is dropped, [12, 11] goes in at index 0, and the cache becomes [12,
            // 11, 10, 9, 8]. A one-row result adds nothing.
            if(messageBusinessList.size()>1)
            {
                messageBusinessList.remove(messageBusinessList.size()-1); //去除重复的
                mB2BList.addAll(0,messageBusinessList);
            }
        }
        return mB2BList;
    }

    /**
     * This counts only the list held in memory and never queries the database, so it returns 0
     * until getB2BList has loaded. It counts entries with unread > 0, not the sum of the unread
     * values: values [2, 0, 1] give 2.
     */
    public  int  getB2BUnRead()

    {
        int unReadNum=0;
        if(mB2BList!=null && !mB2BList.isEmpty()){
            for(MessageBusiness  messageBusiness:mB2BList)
            {
                if(messageBusiness.getUnread()>0)
                    unReadNum++;
            }
        }
        return unReadNum;
    }
    /**
     * 得到缓存的平台公告 列表
     */
    public List<MessageBusiness> getNoticeList()
    {
        if(mNoticeList==null || mNoticeList.isEmpty()) {
            mNoticeList  = GreenDaoManager.getInstance().queryMessageBusinesssByType(TypeBusMsg.TYPE_NOTICE.getCode());
        }
        else
        {
            List<MessageBusiness> messageBusinessList=GreenDaoManager.getInstance().queryNewMessageBusinessByType(TypeBusMsg.TYPE_NOTICE.getCode(), mNoticeList.get(0).getId(),getMessageNoticeMax()); //获取新消息
            if(messageBusinessList.size()>1)
            {
                messageBusinessList.remove(messageBusinessList.size()-1); //去除重复的
                mNoticeList.addAll(0,messageBusinessList);
            }

        }
        return mNoticeList;
    }

    public  int  getNoticeUnRead()
    {
        int unReadNum=0;
        if(mNoticeList!=null && !mNoticeList.isEmpty()){
            for(MessageBusiness  messageBusiness:mNoticeList)
            {
                if(messageBusiness.getUnread()>0)
                    unReadNum++;
            }
        }
        return unReadNum;
    }
    /**
     * 得到缓存的系统公告列表
     */
    public List<MessageBusiness> getSysAnnounceList()
    {
        if(mSysAnnounceList==null || mSysAnnounceList.isEmpty()) {
            mSysAnnounceList= GreenDaoManager.getInstance().queryMessageBusinesssByType(TypeBusMsg.TYPE_SYS_ANNOUNCE.getCode());
        }
        else
        {
            List<MessageBusiness> messageBusinessList=GreenDaoManager.getInstance().queryNewMessageBusinessByType(TypeBusMsg.TYPE_SYS_ANNOUNCE.getCode(), mSysAnnounceList.get(0).getId(),getMessageNoticeMax()); //获取新消息
            if(messageBusinessList.size()>1)
            {
                messageBusinessList.remove(messageBusinessList.size()-1); //去除重复的
                mSysAnnounceList.addAll(0,messageBusinessList);
            }

        }
        return mSysAnnounceList;
    }

    public  int  getSysAnnounceUnRead()
    {
        int unReadNum=0;
        if(mSysAnnounceList!=null && !mSysAnnounceList.isEmpty()){
            for(MessageBusiness  messageBusiness:mSysAnnounceList)
            {
                if(messageBusiness.getUnread()>0)
                    unReadNum++;
            }
        }
        return unReadNum;
    }

    /**
     * 得到缓存的系统通知列表
     */
    public List<MessageBusiness> getSysEventList()
    {
        if(mSysEventList==null || mSysEventList.isEmpty()) {
            mSysEventList = GreenDaoManager.getInstance().queryMessageBusinesssByType(TypeBusMsg.TYPE_SYS_EVENT.getCode());
        }
        else
        {
            List<MessageBusiness> messageBusinessList=GreenDaoManager.getInstance().queryNewMessageBusinessByType(TypeBusMsg.TYPE_SYS_EVENT.getCode(), mSysEventList.get(0).getId(),getMessageNoticeMax()); //获取新消息
            if(messageBusinessList.size()>1)
            {
                messageBusinessList.remove(messageBusinessList.size()-1); //去除重复的
                mSysEventList.addAll(0,messageBusinessList);
            }

        }
        return mSysEventList;
    }

    public  int  getSysEventUnRead()
    {
        int unReadNum=0;
        if(mSysEventList!=null && !mSysEventList.isEmpty()){
            for(MessageBusiness  messageBusiness:mSysEventList)
            {
                if(messageBusiness.getUnread()>0)
                    unReadNum++;
            }
        }
        return unReadNum;
    }
    /**
     * 得到缓存的游客采购 列表
     */
    public List<MessageBusiness> getTouristsList()
    {
        if(mTouristsList==null || mTouristsList.isEmpty()) {
            mTouristsList = GreenDaoManager.getInstance().queryMessageBusinesssByType(TypeBusMsg.TYPE_SHOP.getCode());
        }
        else
        {
            List<MessageBusiness> messageBusinessList=GreenDaoManager.getInstance().queryNewMessageBusinessByType(TypeBusMsg.TYPE_SHOP.getCode(), mTouristsList.get(0).getId(),getMessageNoticeMax()); //获取新消息
            if(messageBusinessList.size()>1)
            {
                messageBusinessList.remove(messageBusinessList.size()-1); //去除重复的
                mTouristsList.addAll(0,messageBusinessList);
            }

        }
        return mTouristsList;
    }

    public  int  getTouristsUnRead()
    {
        int unReadNum=0;
        if(mTouristsList!=null && !mTouristsList.isEmpty()){
            for(MessageBusiness  messageBusiness:mTouristsList)
            {
                if(messageBusiness.getUnread()>0)
                    unReadNum++;
            }
        }
        return unReadNum;
    }

    /**
     * This is loaded once and then reloaded only when null or empty. Unlike the business lists,
     * newer rows are never merged in.
     */
    public  List<ZaoBaoInfo> getZaobaos()
    {

        if(mZaoBaoList==null || mZaoBaoList.isEmpty()) {
            mZaoBaoList = GreenDaoManager.getInstance().queryZaobaosByType(5);
        }
        return mZaoBaoList;

    }

    /**
     * A type with no branch here, or null, emits null instead of a list.
     */
    public Observable<List<MessageBusiness>> getMessageBusinnessList(TypeBusMsg typeBusMsg)
    {
        List<MessageBusiness> messageList=null;
        if(TypeBusMsg.TYPE_B2B == typeBusMsg) {
            messageList= getB2BList();
        }
        else if(TypeBusMsg.TYPE_NOTICE == typeBusMsg) {
            messageList= getNoticeList();
        }

        else if(TypeBusMsg.TYPE_SYS_ANNOUNCE == typeBusMsg) {
            messageList= getSysAnnounceList();
        }

        else if(TypeBusMsg.TYPE_SYS_EVENT == typeBusMsg) {
            messageList= getSysEventList();
        }

        else if(TypeBusMsg.TYPE_SHOP == typeBusMsg) {
            messageList= getTouristsList();
        }

        return Observable.just(messageList);

    }

    @Override
    void clearCache() {
        // An empty cursor makes the next fetchLatestMsg send "". businessMessageList leaves since
        // out when it is given "".
        SPHelp.setAppParam(SINCE, ""); //置空一次所有最新消息拉取
        SPHelp.setAppParam(SINCE_BUSINESS, ""); //经营消息
        GreenDaoManager.getInstance().deleteMessageNotices();
        GreenDaoManager.getInstance().deleteMessageSmss();
        GreenDaoManager.getInstance().deleteMessageBusinesss();
        GreenDaoManager.getInstance().deleteZaobaos();
        GreenDaoManager.getInstance().deleteMessageTops();
        // The memory lists must be cleared too. The getters reload only when a list is empty, and
        // would otherwise keep merging onto rows whose database records were just deleted.
        clearMessageBusiness();
    }


    /**
     * 内存缓存的消息记录
     */
    private void   clearMessageBusiness()
    {

        // The lists are emptied in place, not set to null, so a list a getter handed out earlier
        // becomes empty as well. An empty list makes the next getter call reload from the
        // database.
        if(mB2BList!=null)
        {
            mB2BList.clear();
        }
        if(mNoticeList!=null)
        {
            mNoticeList.clear();
        }

        if(mSysAnnounceList!=null)
        {
            mSysAnnounceList.clear();
        }
        if(mSysEventList!=null)
        {
            mSysEventList.clear();
        }
        if(mTouristsList!=null)
        {
            mTouristsList.clear();
        }

        if(mZaoBaoList!=null)
        {
            mZaoBaoList.clear();
        }
    }
    /**
     * 更新缓存
     */
    public  void  updateCache(MessageBusiness messageBusiness,TypeBusMsg typeBusMsg)
    {
        // The passed object is marked read and written to the database before the cached copies
        // are touched. Cached entries are matched by id because they may be other instances of the
        // same row.
        messageBusiness.setUnread(0); //都是更新标记已读
        GreenDaoManager.getInstance().updateMessageBusiness(messageBusiness);
        if(TypeBusMsg.TYPE_B2B == typeBusMsg && mB2BList!=null) {
                for(MessageBusiness  business:mB2BList)
                {
                    if(business.getId()==messageBusiness.getId()) {
                        business.setUnread(0);

                    }
                }
        }
        else if(TypeBusMsg.TYPE_NOTICE == typeBusMsg && mNoticeList!=null) {
            for(MessageBusiness  business:mNoticeList)
            {
                if(business.getId()==messageBusiness.getId()) {
                    business.setUnread(0);
                }
            }
        }

        else if(TypeBusMsg.TYPE_SYS_ANNOUNCE == typeBusMsg && mSysAnnounceList!=null) {
            for(MessageBusiness  business:mSysAnnounceList)
            {
                if(business.getId()==messageBusiness.getId()) {
                    business.setUnread(0);
                }
            }
        }

        else if(TypeBusMsg.TYPE_SYS_EVENT == typeBusMsg && mSysEventList!=null) {
            for(MessageBusiness  business:mSysEventList)
            {
                if(business.getId()==messageBusiness.getId()) {
                    business.setUnread(0);
                }
            }
        }

        else if(TypeBusMsg.TYPE_SHOP == typeBusMsg && mTouristsList!=null) {
            for(MessageBusiness  business:mTouristsList)
            {
                if(business.getId()==messageBusiness.getId()) {
                    business.setUnread(0);
                }
            }
        }

    }


    /***本地的未读消息**/

    public  int unReadNumMessage() {
        int unReadNum = 0;
        // This count comes from the database, not the memory lists, so it can differ from the
        // per-type get*UnRead counts while those lists are unloaded or stale.
        List<MessageBusiness> unreadTemp = GreenDaoManager.getInstance().queryMessageBusinesssUnRead();
        unReadNum = unreadTemp.size();
        NetWorkLog.d(TAG,"businessUnRead="+unReadNum);
        return unReadNum;
    }

    public MessageBusiness getMessageBusiness(int id)
    {
        return GreenDaoManager.getInstance().queryMessageBusinessByType(id);
    }

    public  void setAllReaded(int type)
    {
        GreenDaoManager.getInstance().insertOrReplaceMessageBusinesss(type);
        // Clearing the memory lists forces the next getter call to reload from the database, so
        // cached entries do not keep unread flags the database no longer has.
        clearMessageBusiness();
    }



}
