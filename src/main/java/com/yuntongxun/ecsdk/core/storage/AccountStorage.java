/*
 * Owns the per-user storage of one account: a message database plus image and voice folders, under
 * a directory named from a digest of the user number. The static block registers each module's
 * schema with Database before any instance exists, and registers the meeting schema only when
 * conferencing is enabled. setUserUin builds the folders, opens the database and creates the
 * config, cached-message, chat, optional meeting and contact stores on it. The cached-message,
 * meeting and contact getters throw while the number is 0. resetAccount only zeroes the number and
 * leaves the database open until close.
 */
package com.yuntongxun.ecsdk.core.storage;

import com.yuntongxun.ecsdk.core.chat.ChatStorage;
import com.yuntongxun.ecsdk.core.contact.CacheMsgStorage;
import com.yuntongxun.ecsdk.core.contact.ConfigValues;
import com.yuntongxun.ecsdk.core.contact.ContactStore;
import com.yuntongxun.ecsdk.core.contact.StoragePaths;
import com.yuntongxun.ecsdk.core.storage.Database;
import com.yuntongxun.ecsdk.core.file.FileUtils;
import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.core.meeting.MeetingStorage;
import com.yuntongxun.ecsdk.core.setup.SetupStatus;
import com.yuntongxun.ecsdk.core.util.DigestUtil;

import java.io.File;

/**
 * 账号存储
 */
public class AccountStorage {
	
	/**
	 * 日志标签
	 */
    private static final String TAG = ECLogger.tagFor(AccountStorage.class);
    /**
     * Opened in setUserUin and shared by every store created there; close sets it to null.
     */
    private Database database;
    
    /**
     * 存储配置
     */
    private ConfigValues profileStorage;
    private CacheMsgStorage cacheMsgStorage;
    private MeetingStorage meetingStorage;
    private ChatStorage chatStorage;
    private ContactStore contactStorage;
    /**
     * 当前登录用户编号
     */
    private int userUin = 0;
    /**
     * rootPath comes from the constructor. basePath and userPath are derived in setUserUin and
     * stay null until then.
     */
    private String rootPath;
    private String basePath;
    private String userPath;

    static {
    	//添加各个存储模块的数据库模块
        Database.registerSchema(new ConfigValues.ConfigSchemaProvider(), -518839183);
        Database.registerSchema(new CacheMsgStorage.Schema(), 20479022);
        Database.registerSchema(new ChatStorage.ChatSchemaProvider(), -123526706);
        if(SetupStatus.isConferenceEnabled()) {
        	Database.registerSchema(new MeetingStorage.MeetingSchemaProvider(), 1524382858);
        }
        Database.registerSchema(new ContactStore.ContactSchemaProvider(), 697915055);
    }

    /**
     * 构造函数
     */
    public AccountStorage(String rootPath) {
        this.rootPath = rootPath;
    }

    /**
     * Creates the internal message directory and its parents when they are missing, and returns it
     * either way.
     */
    public static File ensureRootDir() {
        File rootFile = new File(StoragePaths.internalMsgDir);
        if(!rootFile.exists()) {
            rootFile.mkdirs();
        }
        return rootFile;
    }

    /**
     * 重置账号
     */
    public final void resetAccount() {
    	this.userUin = 0;
        ECLogger.warn(TAG, "account storage reset");
    }

    /**
     * 设置用户编号
     */
    public final void setUserUin(int uin) {
        // Passing the current number again does nothing, so the open database is kept. It also
        // means setUserUin(0) on a reset account returns without throwing.
        if(uin == this.userUin) {
            return;
        }

        String tag = TAG;
        ECLogger.info(tag, "has set uin:" + uin);
        this.userUin = uin;
        // Both paths end in the digest of "CCP" followed by the number; for example, uin 1001
        // digests "CCP1001". basePath sits under rootPath and userPath under the internal message
        // directory, so the two are equal when rootPath is that directory.
        String hashUin = DigestUtil.digest(("CCP" + uin).getBytes());
        this.basePath = rootPath + hashUin + "/";
        this.userPath = StoragePaths.internalMsgDir + hashUin + "/";
        String DbPath = userPath + "ECSDK_Msg.db";
        ECLogger.info(tag, "start make storage dirs");
        File userDir = new File(userPath);
        if(!userDir.exists()) {
            userDir.mkdirs();
            // handleDirectory on basePath runs only when the user directory had to be created and
            // the two locations differ.
            if(!userPath.equalsIgnoreCase(this.basePath)) {
            	FileUtils.handleDirectory(new File(basePath));
            }
        }

        File file = new File(basePath);
        if(!file.exists()) {
            file.mkdir();
        }

        // The number is stored before the folders are made. An account switched from a non-zero
        // number to 0 therefore still gets basePath created, and then fails here with code 1.
        if(userUin == 0) {
            throw new StorageException();
        }
        
        String imageDir = basePath + "image/";
        file = new File(imageDir);
        if(!file.exists()) {
            file.mkdir();
        }

        if(userUin == 0) {
            ECLogger.warn(tag, "[getVoicePath] mUserUin == 0");
            throw new StorageException();
        }
        
        String voiceDir = basePath + "voice/";
        file = new File(voiceDir);
        if(!file.exists()) {
            file.mkdir();
        }

        // A fresh Database is opened for each newly accepted number. If open fails, the exception
        // is thrown before any store is rebuilt, so the store fields keep their earlier objects.
        this.database = new Database();
        if(!(this.database.open(DbPath))) {
            throw new StorageException();
        }

        ECLogger.info(tag, "start init db");
        profileStorage = new ConfigValues(this.database);
        cacheMsgStorage = new CacheMsgStorage(this.database);
        chatStorage = new ChatStorage(this.database);

        // clearNotify runs once per opened database, before the optional meeting store and the
        // contact store are created.
        cacheMsgStorage.clearNotify();
        //判断当前SDK版本类型
        if(SetupStatus.isMeetingEnabled()) {
            //创建会议模块存储
            meetingStorage = new MeetingStorage(this.database);
        }
        
        //创建联系人相关存储
        contactStorage = new ContactStore(this.database);
    }

    /**
     * 获取用户编号
     */
    public final int getUserUin() {
        return this.userUin;
    }

    /**
     * 是否未设置用户编号
     */
    public final boolean isUnset() {
        return this.userUin == 0;
    }

    /**
     * 获取配置存储
     */
    public final ConfigValues getProfileStorage() {
        // This getter does not check the user number, so it returns null before the first
        // setUserUin.
        return profileStorage;
    }

    /**
     * 获取缓存消息存储
     */
    public final CacheMsgStorage getCacheMsgStorage() {
    	
    	//用户编号未设置
        if(this.userUin == 0) {
            ECLogger.warn(TAG, "[getCacheMsgStorage] mUserUin == 0");
            // The byte-argument constructor gives code 0, which marks the unset-account case apart
            // from the code 1 thrown during setup.
            throw new StorageException((byte) 0);
        }

        return cacheMsgStorage;
    }

    /**
     * 获取会议存储
     */
    public final MeetingStorage getMeetingStorage() {
    	//用户编号未设置
        if(this.userUin == 0) {
            ECLogger.warn(TAG, "[getMeetingStorage] mUserUin == 0");
            throw new StorageException((byte) 0);
        }

        // This may be null even with a valid number, because the meeting store is created only
        // while meeting support is enabled.
        return meetingStorage;
    }

    /**
     * 获取联系人存储
     */
    public final ContactStore getContactStorage() {
    	//用户编号未设置
        if(this.userUin == 0) {
            ECLogger.warn(TAG, "[getContactStoragee] mUserUin == 0");
            throw new StorageException((byte) 0);
        }

        return contactStorage;
    }

    /**
     * 关闭数据库
     */
    public final void close() {
        // A second call returns here. The stores keep their references to the closed database.
        if(this.database == null) {
            return;
        }

        this.database.close();
        this.database = null;
    }
}
