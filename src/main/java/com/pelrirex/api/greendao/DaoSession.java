/*
 * Per-session holder of the nine DAOs. The constructor clones each DAO configuration from the
 * master's map, gives each clone its own identity scope of the requested type, builds the DAO on
 * that clone with this session, and registers it under its entity class. Because the
 * configurations are cloned, sessions made from one DaoMaster do not share cached entities, and
 * clear empties only this session's caches. Everything is set up in the constructor; the getters
 * only hand out what it built.
 */
package com.pelrirex.api.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.pelrirex.api.manager.model.db.ContactGroup;
import com.pelrirex.api.manager.model.db.ContactInfo;
import com.pelrirex.api.manager.model.db.MessageBusiness;
import com.pelrirex.api.manager.model.db.MessageNotice;
import com.pelrirex.api.manager.model.db.MessageSms;
import com.pelrirex.api.manager.model.db.MessageTop;
import com.pelrirex.api.manager.model.db.NimContactRelate;
import com.pelrirex.api.manager.model.db.PeerNewInfo;
import com.pelrirex.api.manager.model.db.ZaoBaoInfo;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Kept as fields so clear can reach each clone's identity scope after construction.
     */
    private final DaoConfig contactGroupDaoConfig;
    private final DaoConfig contactInfoDaoConfig;
    private final DaoConfig messageBusinessDaoConfig;
    private final DaoConfig messageNoticeDaoConfig;
    private final DaoConfig messageSmsDaoConfig;
    private final DaoConfig messageTopDaoConfig;
    private final DaoConfig nimContactRelateDaoConfig;
    private final DaoConfig peerNewInfoDaoConfig;
    private final DaoConfig zaoBaoInfoDaoConfig;

    /**
     * One DAO per entity, created once in the constructor and returned by the getters below.
     */
    private final ContactGroupDao contactGroupDao;
    private final ContactInfoDao contactInfoDao;
    private final MessageBusinessDao messageBusinessDao;
    private final MessageNoticeDao messageNoticeDao;
    private final MessageSmsDao messageSmsDao;
    private final MessageTopDao messageTopDao;
    private final NimContactRelateDao nimContactRelateDao;
    private final PeerNewInfoDao peerNewInfoDao;
    private final ZaoBaoInfoDao zaoBaoInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone is required: calling initIdentityScope on the master's shared configuration
        // would give every session the same cache. get returns null for a DAO class DaoMaster did
        // not register, and the clone call then throws, so each DAO named here must also be
        // registered there.
        contactGroupDaoConfig = daoConfigMap.get(ContactGroupDao.class).clone();
        // type chooses the caching: Session keeps one object per key, None keeps none.
        contactGroupDaoConfig.initIdentityScope(type);

        // Same clone-then-scope step for ContactInfoDao, and likewise for each configuration
        // below.
        contactInfoDaoConfig = daoConfigMap.get(ContactInfoDao.class).clone();
        contactInfoDaoConfig.initIdentityScope(type);

        messageBusinessDaoConfig = daoConfigMap.get(MessageBusinessDao.class).clone();
        messageBusinessDaoConfig.initIdentityScope(type);

        messageNoticeDaoConfig = daoConfigMap.get(MessageNoticeDao.class).clone();
        messageNoticeDaoConfig.initIdentityScope(type);

        messageSmsDaoConfig = daoConfigMap.get(MessageSmsDao.class).clone();
        messageSmsDaoConfig.initIdentityScope(type);

        messageTopDaoConfig = daoConfigMap.get(MessageTopDao.class).clone();
        messageTopDaoConfig.initIdentityScope(type);

        nimContactRelateDaoConfig = daoConfigMap.get(NimContactRelateDao.class).clone();
        nimContactRelateDaoConfig.initIdentityScope(type);

        peerNewInfoDaoConfig = daoConfigMap.get(PeerNewInfoDao.class).clone();
        peerNewInfoDaoConfig.initIdentityScope(type);

        zaoBaoInfoDaoConfig = daoConfigMap.get(ZaoBaoInfoDao.class).clone();
        zaoBaoInfoDaoConfig.initIdentityScope(type);

        // The DAOs are built only after all nine configurations are ready, each on its own clone
        // and each given this session.
        contactGroupDao = new ContactGroupDao(contactGroupDaoConfig, this);
        contactInfoDao = new ContactInfoDao(contactInfoDaoConfig, this);
        messageBusinessDao = new MessageBusinessDao(messageBusinessDaoConfig, this);
        messageNoticeDao = new MessageNoticeDao(messageNoticeDaoConfig, this);
        messageSmsDao = new MessageSmsDao(messageSmsDaoConfig, this);
        messageTopDao = new MessageTopDao(messageTopDaoConfig, this);
        nimContactRelateDao = new NimContactRelateDao(nimContactRelateDaoConfig, this);
        peerNewInfoDao = new PeerNewInfoDao(peerNewInfoDaoConfig, this);
        zaoBaoInfoDao = new ZaoBaoInfoDao(zaoBaoInfoDaoConfig, this);

        // Maps each entity class to its DAO, so the base session's generic calls, which take only
        // an entity object, can find the right DAO by the object's class.
        registerDao(ContactGroup.class, contactGroupDao);
        registerDao(ContactInfo.class, contactInfoDao);
        registerDao(MessageBusiness.class, messageBusinessDao);
        registerDao(MessageNotice.class, messageNoticeDao);
        registerDao(MessageSms.class, messageSmsDao);
        registerDao(MessageTop.class, messageTopDao);
        registerDao(NimContactRelate.class, nimContactRelateDao);
        registerDao(PeerNewInfo.class, peerNewInfoDao);
        registerDao(ZaoBaoInfo.class, zaoBaoInfoDao);
    }

    /**
     * Empties the identity caches of all nine DAOs, so later loads read from the database again;
     * objects already handed out keep their values but are no longer the cached instances.
     */
    public void clear() {
        contactGroupDaoConfig.clearIdentityScope();
        contactInfoDaoConfig.clearIdentityScope();
        messageBusinessDaoConfig.clearIdentityScope();
        messageNoticeDaoConfig.clearIdentityScope();
        messageSmsDaoConfig.clearIdentityScope();
        messageTopDaoConfig.clearIdentityScope();
        nimContactRelateDaoConfig.clearIdentityScope();
        peerNewInfoDaoConfig.clearIdentityScope();
        zaoBaoInfoDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the same DAO instance for the whole lifetime of the session.
     */
    public ContactGroupDao getContactGroupDao() {
        return contactGroupDao;
    }

    public ContactInfoDao getContactInfoDao() {
        return contactInfoDao;
    }

    public MessageBusinessDao getMessageBusinessDao() {
        return messageBusinessDao;
    }

    public MessageNoticeDao getMessageNoticeDao() {
        return messageNoticeDao;
    }

    public MessageSmsDao getMessageSmsDao() {
        return messageSmsDao;
    }

    public MessageTopDao getMessageTopDao() {
        return messageTopDao;
    }

    public NimContactRelateDao getNimContactRelateDao() {
        return nimContactRelateDao;
    }

    public PeerNewInfoDao getPeerNewInfoDao() {
        return peerNewInfoDao;
    }

    public ZaoBaoInfoDao getZaoBaoInfoDao() {
        return zaoBaoInfoDao;
    }
}
