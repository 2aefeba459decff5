/*
 * Builds one session over the chat schema's three DAOs from the per-DAO configs that DaoMaster
 * registered. Each config is cloned and then given the requested identity scope before its DAO is
 * made, so each session gets its own scope and never shares one with another session. Each DAO is
 * then registered under its entity class, so that the session's generic calls can find it. clear()
 * empties whatever identity caches exist.
 */
package com.pelrirex.linechat.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.pelrirex.linechat.greendao.db.ChatInfo;
import com.pelrirex.linechat.greendao.db.ConversationListInfo;
import com.pelrirex.linechat.greendao.db.UserInfo;

/**
 * The LineChat library's greenDAO classes for its database "line_chat_db" (missing from the tree); written from GreenDaoManager's use.
 * One session over the schema's DAOs (greenDAO 3 style).
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig chatInfoDaoConfig;
    private final ChatInfoDao chatInfoDao;
    private final DaoConfig conversationListInfoDaoConfig;
    private final ConversationListInfoDao conversationListInfoDao;
    private final DaoConfig userInfoDaoConfig;
    private final UserInfoDao userInfoDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // daoConfigMap must hold an entry for each of the three DAO classes, as DaoMaster's
        // constructor registers them; if one were missing, get() would return null and the clone()
        // here would throw NullPointerException.
        chatInfoDaoConfig = daoConfigMap.get(ChatInfoDao.class).clone();
        chatInfoDaoConfig.initIdentityScope(type);
        chatInfoDao = new ChatInfoDao(chatInfoDaoConfig, this);
        registerDao(ChatInfo.class, chatInfoDao);
        conversationListInfoDaoConfig = daoConfigMap.get(ConversationListInfoDao.class).clone();
        conversationListInfoDaoConfig.initIdentityScope(type);
        conversationListInfoDao = new ConversationListInfoDao(conversationListInfoDaoConfig, this);
        registerDao(ConversationListInfo.class, conversationListInfoDao);
        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
        registerDao(UserInfo.class, userInfoDao);
    }

    /**
     * With IdentityScopeType.None, greenDAO creates no scope, so the null checks turn this into a
     * no-op for sessions made by DaoMaster.newSession().
     */
    public void clear() {
        if (chatInfoDaoConfig.getIdentityScope() != null) {
            chatInfoDaoConfig.getIdentityScope().clear();
        }
        if (conversationListInfoDaoConfig.getIdentityScope() != null) {
            conversationListInfoDaoConfig.getIdentityScope().clear();
        }
        if (userInfoDaoConfig.getIdentityScope() != null) {
            userInfoDaoConfig.getIdentityScope().clear();
        }
    }

    public ChatInfoDao getChatInfoDao() {
        return chatInfoDao;
    }

    public ConversationListInfoDao getConversationListInfoDao() {
        return conversationListInfoDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }
}
