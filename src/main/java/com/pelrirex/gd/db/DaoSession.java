/*
 * Builds one session that owns seven DAOs, one for each message and contact entity, all over the
 * Database passed to the constructor. For each DAO, the constructor copies that DAO's config from
 * the given map and gives the copy an identity scope of the requested type. It then builds the DAO
 * on that copy and registers it under its entity class, so the base session's generic calls reach
 * the right DAO. clear() later empties those scopes, and the getters hand out the same DAO
 * instances for the session's whole life.
 */
package com.pelrirex.gd.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The project's generated greenDAO classes for the message database "db_message" (missing from the tree); written from MessageStore's use.
 * One session over the schema's DAOs (greenDAO 3 style).
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Each config is kept next to its DAO because clear() reaches the identity scope through the
     * config, not through the DAO.
     */
    private final DaoConfig messageBusinessDaoConfig;
    private final MessageBusinessDao messageBusinessDao;
    private final DaoConfig messagePeerDaoConfig;
    private final MessagePeerDao messagePeerDao;
    private final DaoConfig messageBusinessIdPointDaoConfig;
    private final MessageBusinessIdPointDao messageBusinessIdPointDao;
    private final DaoConfig messagePeerIdPointDaoConfig;
    private final MessagePeerIdPointDao messagePeerIdPointDao;
    private final DaoConfig contactGroupDaoConfig;
    private final ContactGroupDao contactGroupDao;
    private final DaoConfig contactInfoDaoConfig;
    private final ContactInfoDao contactInfoDao;
    private final DaoConfig contactNoticeDaoConfig;
    private final ContactNoticeDao contactNoticeDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The map must hold an entry for every one of the seven DAO classes: a missing key yields
        // null, and clone() then throws a NullPointerException. Cloning keeps the scope set on the
        // next line on this session's copy rather than on the map's config.
        messageBusinessDaoConfig = daoConfigMap.get(MessageBusinessDao.class).clone();
        // With IdentityScopeType.None greenDAO leaves the scope null. With Session it caches
        // loaded entities by key, so repeated loads of the same row can return one object until
        // clear() runs.
        messageBusinessDaoConfig.initIdentityScope(type);
        messageBusinessDao = new MessageBusinessDao(messageBusinessDaoConfig, this);
        // Registering by entity class lets AbstractDaoSession methods such as insert(entity) or
        // load(MessageBusiness.class, key) find this DAO. The same three steps repeat for each DAO
        // below.
        registerDao(MessageBusiness.class, messageBusinessDao);
        messagePeerDaoConfig = daoConfigMap.get(MessagePeerDao.class).clone();
        messagePeerDaoConfig.initIdentityScope(type);
        messagePeerDao = new MessagePeerDao(messagePeerDaoConfig, this);
        registerDao(MessagePeer.class, messagePeerDao);
        messageBusinessIdPointDaoConfig = daoConfigMap.get(MessageBusinessIdPointDao.class).clone();
        messageBusinessIdPointDaoConfig.initIdentityScope(type);
        messageBusinessIdPointDao = new MessageBusinessIdPointDao(messageBusinessIdPointDaoConfig, this);
        registerDao(MessageBusinessIdPoint.class, messageBusinessIdPointDao);
        messagePeerIdPointDaoConfig = daoConfigMap.get(MessagePeerIdPointDao.class).clone();
        messagePeerIdPointDaoConfig.initIdentityScope(type);
        messagePeerIdPointDao = new MessagePeerIdPointDao(messagePeerIdPointDaoConfig, this);
        registerDao(MessagePeerIdPoint.class, messagePeerIdPointDao);
        contactGroupDaoConfig = daoConfigMap.get(ContactGroupDao.class).clone();
        contactGroupDaoConfig.initIdentityScope(type);
        contactGroupDao = new ContactGroupDao(contactGroupDaoConfig, this);
        registerDao(ContactGroup.class, contactGroupDao);
        contactInfoDaoConfig = daoConfigMap.get(ContactInfoDao.class).clone();
        contactInfoDaoConfig.initIdentityScope(type);
        contactInfoDao = new ContactInfoDao(contactInfoDaoConfig, this);
        registerDao(ContactInfo.class, contactInfoDao);
        contactNoticeDaoConfig = daoConfigMap.get(ContactNoticeDao.class).clone();
        contactNoticeDaoConfig.initIdentityScope(type);
        contactNoticeDao = new ContactNoticeDao(contactNoticeDaoConfig, this);
        registerDao(ContactNotice.class, contactNoticeDao);
    }

    /**
     * Empties each DAO's cache of loaded entities without touching database rows; the null checks
     * cover sessions built with IdentityScopeType.None. Rows changed outside the DAOs, for example
     * by raw SQL, can be read stale from a scope until this runs.
     */
    public void clear() {
        if (messageBusinessDaoConfig.getIdentityScope() != null) {
            messageBusinessDaoConfig.getIdentityScope().clear();
        }
        if (messagePeerDaoConfig.getIdentityScope() != null) {
            messagePeerDaoConfig.getIdentityScope().clear();
        }
        if (messageBusinessIdPointDaoConfig.getIdentityScope() != null) {
            messageBusinessIdPointDaoConfig.getIdentityScope().clear();
        }
        if (messagePeerIdPointDaoConfig.getIdentityScope() != null) {
            messagePeerIdPointDaoConfig.getIdentityScope().clear();
        }
        if (contactGroupDaoConfig.getIdentityScope() != null) {
            contactGroupDaoConfig.getIdentityScope().clear();
        }
        if (contactInfoDaoConfig.getIdentityScope() != null) {
            contactInfoDaoConfig.getIdentityScope().clear();
        }
        if (contactNoticeDaoConfig.getIdentityScope() != null) {
            contactNoticeDaoConfig.getIdentityScope().clear();
        }
    }

    /**
     * Each getter returns the single DAO built in the constructor, so all callers share its
     * statements and identity scope.
     */
    public MessageBusinessDao getMessageBusinessDao() {
        return messageBusinessDao;
    }

    public MessagePeerDao getMessagePeerDao() {
        return messagePeerDao;
    }

    public MessageBusinessIdPointDao getMessageBusinessIdPointDao() {
        return messageBusinessIdPointDao;
    }

    public MessagePeerIdPointDao getMessagePeerIdPointDao() {
        return messagePeerIdPointDao;
    }

    public ContactGroupDao getContactGroupDao() {
        return contactGroupDao;
    }

    public ContactInfoDao getContactInfoDao() {
        return contactInfoDao;
    }

    public ContactNoticeDao getContactNoticeDao() {
        return contactNoticeDao;
    }
}
