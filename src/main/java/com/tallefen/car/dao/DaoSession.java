/*
 * Holds one instance of each of eleven DAOs for a single session, each bound to its own copy of
 * the master's configuration. The constructor clones every DaoConfig and sets up its identity
 * scope with the requested type. It then creates the DAOs from those copies and registers each
 * under its entity class, so the base session's generic entity methods can find it. clear empties
 * the per-DAO caches, and the getters return the same DAO objects for the session's whole life.
 */
package com.tallefen.car.dao;

import android.database.sqlite.SQLiteDatabase;

import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.FailServerAddress;
import com.tallefen.car.model.ParamsPlan;
import com.tallefen.car.model.PushMessage;
import com.tallefen.car.model.RK600;
import com.tallefen.car.model.SiteBean;
import com.tallefen.car.model.UEUpdateData;
import com.tallefen.car.model.UeStatus;
import com.tallefen.car.model.UserInfoData;
import com.tallefen.car.model.VehicleTypeData;
import com.tallefen.car.po.VehicleType410Param;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

	/**
	 * These are session-owned clones of the master's configs. Each carries the identity scope its
	 * DAO caches entities in, and clear reaches the caches through these fields.
	 */
	private final DaoConfig messageDaoConfig;
	private final DaoConfig cgDeviceDaoConfig;
	private final DaoConfig vehicleTypeDaoConfig;
	private final DaoConfig ueUpdateDaoConfig;
	private final DaoConfig userInfoDaoConfig;
	private final DaoConfig vehicleType410Config;
	private final DaoConfig siteConfig;
	private final DaoConfig failServerConfig;
	private final DaoConfig paramsPlanConfig;
	private final DaoConfig rk600Config;
	private final DaoConfig ueStatusConfig;
    

    /**
     * Created once in the constructor and returned as-is by the getters.
     */
    private final MessageDao messageDao;
    private final CGDeviceDao cgDeviceDao;
    private final VehicleTypeDao vehicleTypeDao;
    private final UEUpdateDao ueUpdateDao;
    private final UserInfoDao userInfoDao;
    private final VehicleType410Dao vehicleType410Dao;
    private final SiteDao siteDao;
    private final FailServerDao failServerDao;
    private final ParamsPlanDao paramsPlanDao;
    private final RK600Dao rk600Dao;
    private final UeStatusDao ueStatusDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own config and identity scope. Sessions therefore do not
        // share cached entities, and the master's map stays unchanged for the next newSession.
        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        // Must run before the DAO is constructed, because a greenDAO DAO takes its identity scope
        // from the config when it is built.
        messageDaoConfig.initIdentityScope(type);

        cgDeviceDaoConfig = daoConfigMap.get(CGDeviceDao.class).clone();
        cgDeviceDaoConfig.initIdentityScope(type);

        vehicleTypeDaoConfig = daoConfigMap.get(VehicleTypeDao.class).clone();
        vehicleTypeDaoConfig.initIdentityScope(type);

        ueUpdateDaoConfig = daoConfigMap.get(UEUpdateDao.class).clone();
        ueUpdateDaoConfig.initIdentityScope(type);

        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        vehicleType410Config = daoConfigMap.get(VehicleType410Dao.class).clone();
        vehicleType410Config.initIdentityScope(type);

        siteConfig = daoConfigMap.get(SiteDao.class).clone();
        siteConfig.initIdentityScope(type);
        
        failServerConfig = daoConfigMap.get(FailServerDao.class).clone();
        failServerConfig.initIdentityScope(type);

        paramsPlanConfig = daoConfigMap.get(ParamsPlanDao.class).clone();
        paramsPlanConfig.initIdentityScope(type);
        
        rk600Config = daoConfigMap.get(RK600Dao.class).clone();
        rk600Config.initIdentityScope(type);
        
        ueStatusConfig = daoConfigMap.get(UeStatusDao.class).clone();
        ueStatusConfig.initIdentityScope(type);

        // Each DAO receives the cloned config prepared above, plus this session as its owner.
        messageDao = new MessageDao(messageDaoConfig, this);
        cgDeviceDao = new CGDeviceDao(cgDeviceDaoConfig, this);
        vehicleTypeDao = new VehicleTypeDao(vehicleTypeDaoConfig, this);
        ueUpdateDao = new UEUpdateDao(ueUpdateDaoConfig, this);
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
        vehicleType410Dao = new VehicleType410Dao(vehicleType410Config, this);
        siteDao = new SiteDao(siteConfig, this);
        failServerDao = new FailServerDao(failServerConfig, this);
        paramsPlanDao = new ParamsPlanDao(paramsPlanConfig, this);
        rk600Dao = new RK600Dao(rk600Config, this);
        ueStatusDao = new UeStatusDao(ueStatusConfig, this);
        
        // Maps each entity class to its DAO, so AbstractDaoSession methods that take an entity,
        // such as insert or delete, pick the right one. Entity and DAO names differ: PushMessage
        // goes to MessageDao and SiteBean to SiteDao.
        registerDao(PushMessage.class, messageDao);
        registerDao(CGDevice.class, cgDeviceDao);
        registerDao(VehicleTypeData.class, vehicleTypeDao);
        registerDao(UEUpdateData.class, ueUpdateDao);
        registerDao(UserInfoData.class, userInfoDao);
        registerDao(VehicleType410Param.class, vehicleType410Dao);
        registerDao(SiteBean.class, siteDao);
        registerDao(FailServerAddress.class, failServerDao);
        registerDao(ParamsPlan.class, paramsPlanDao);
        registerDao(RK600.class, rk600Dao);
        registerDao(UeStatus.class, ueStatusDao);
        		
    }
    
    /**
     * Empties the in-memory entity cache of every DAO without touching the database. Later loads
     * read the rows again and return new objects instead of instances held earlier.
     */
    public void clear() {
        messageDaoConfig.getIdentityScope().clear();
        cgDeviceDaoConfig.getIdentityScope().clear();
        vehicleTypeDaoConfig.getIdentityScope().clear();
        ueUpdateDaoConfig.getIdentityScope().clear();
        userInfoDaoConfig.getIdentityScope().clear();
        vehicleType410Config.getIdentityScope().clear();
        siteConfig.getIdentityScope().clear();
        failServerConfig.getIdentityScope().clear();
        paramsPlanConfig.getIdentityScope().clear();
        rk600Config.getIdentityScope().clear();
        ueStatusConfig.getIdentityScope().clear();
        
    }

    /**
     * Returns the same MessageDao instance on every call for this session.
     */
    public MessageDao getMessageDao() {
        return messageDao;
    }

    /**
     * The cached device queries queryBTDevice and deleteDeviceByUeSn are reached through this
     * instance.
     */
    public CGDeviceDao getCgDeviceDao() {
        return cgDeviceDao;
    }

    public VehicleTypeDao getVehicleTypeDao() {
        return vehicleTypeDao;
    }

    public UEUpdateDao getUeUpdateDao() {
        return ueUpdateDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public VehicleType410Dao getVehicleType410Dao() {
        return vehicleType410Dao;
    }

    public SiteDao getSiteDao() {
        return siteDao;
    }

    public FailServerDao getFailServerDao() {
        return failServerDao;
    }

    public ParamsPlanDao getParamsPlanDao() {
        return paramsPlanDao;
    }

    public RK600Dao getRk600Dao() {
        return rk600Dao;
    }

    public UeStatusDao getUeStatusDao() {
        return ueStatusDao;
    }
}
