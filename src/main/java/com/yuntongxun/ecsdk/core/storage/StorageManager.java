/*
 * A lazily built singleton picks the root directory for account storage and hands out the single
 * AccountStorage built on it. Construction creates the internal message directory. When the
 * external storage root exists, construction also switches the root to a per-account message
 * folder there and creates the camera, video, config and log folders. Whenever the account storage
 * is unset, getAccountStorage restores the user number from SystemInfoStore key 16. So after
 * resetAccountStorage, the next call picks up the saved number again.
 */
package com.yuntongxun.ecsdk.core.storage;

import com.yuntongxun.ecsdk.core.connection.SdkContext;
import com.yuntongxun.ecsdk.core.contact.StoragePaths;
import com.yuntongxun.ecsdk.core.contact.SystemInfoStore;
import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.core.util.StringUtils2;

import java.io.File;

/**
 * 存储管理器
 */
public class StorageManager {
	
	/**
	 * 调试标签
	 */
    public static final String TAG = ECLogger.tagFor(StorageManager.class);
    /**
     * 单例模式
     */
    private static StorageManager instance = null;
    
    /**
     * 账号存储
     */
    private final AccountStorage accountStorage;
    private SystemInfoStore settings;
    
    private final String rootPath;

    /**
     * 构造函数
     */
    private StorageManager() {
    	
        //内部存储数据库路径
    	String InternalMsgDbPath = StoragePaths.internalMsgDir;
        File InternalMsgDbDir = new File(InternalMsgDbPath);
        //判断消息存储路径是否存在
        if(!InternalMsgDbDir.exists()) {
            InternalMsgDbDir.mkdirs();
        }

        //判断外部存储根目录是否存在
        if(new File(StoragePaths.externalRoot).exists()) {
            // The external folder becomes the root only when it already exists or mkdirs succeeds.
            // Otherwise the internal path stays the root.
            InternalMsgDbDir = new File(getMsgDbDir());
            if(!InternalMsgDbDir.exists()) {
            	//如果不存在则创建路径
                boolean mkdirSuccess = InternalMsgDbDir.mkdirs();
                //如果建立路径成功，则赋值
                if(mkdirSuccess) {
                    InternalMsgDbPath = getMsgDbDir();
                }
            }else{
            	//如果外部消息目录存在，则赋值
            	InternalMsgDbPath = getMsgDbDir();
            }

            File cameraDir = new File(StoragePaths.cameraDir);
            if(!cameraDir.exists()) {
                cameraDir.mkdirs();
            }

            File videoDir = new File(StoragePaths.videoDir);
            if(!videoDir.exists()) {
                videoDir.mkdirs();
            }

            File configDirectory = new File(StoragePaths.configDir);
            if(!configDirectory.exists()) {
            	configDirectory.mkdirs();
            }

            File logDir = new File(StoragePaths.logDir);
            if(!logDir.exists()) {
            	logDir.mkdirs();
            }
        }
        //如果上面一系列操作产生的本地路径不存在，则重新建立本地路径
        InternalMsgDbDir = new File(InternalMsgDbPath);
        // Rechecks the chosen root and creates it if it is still missing.
        if(!InternalMsgDbDir.exists()) {
        	InternalMsgDbDir.mkdirs();
        }

        this.rootPath = InternalMsgDbPath;
        //初始化存储
        accountStorage = new AccountStorage(this.rootPath);
        settings = SystemInfoStore.getInstance();
    }

    /**
     * 获取账号存储
     */
    public static AccountStorage getAccountStorage() {
    	//获取账号存储
    	AccountStorage asAccount = getInstance().accountStorage;
        // For example, with key 16 holding 1001 and no number set, setUserUin(1001) builds that
        // user's folders and database before the storage is returned. A stored null or 0 returns
        // the storage still unset.
        if((asAccount == null) || (asAccount.isUnset())) {
        	//获取单例
        	StorageManager instance = getInstance();
        	//获取Key为16的Value值
            Integer userUin = (Integer)instance.settings.get(16);
            //如果获取的用户编号不为空，且不为0
            if((userUin == null) || (userUin.intValue() == 0)) {
                
            }else{
            	//设置用户编号
                ECLogger.warn(TAG, "auto set up account storage");
                asAccount.setUserUin(userUin.intValue());
            }
        }

        return asAccount;
    }

    /**
     * 重置存储管理器
     */
    public static void resetAccountStorage() {
    	// Returns without building the singleton if it was never created. Only the user number is
    	// cleared, so the database stays open.
    	if(instance == null) {
            return;
        }

        if(instance.accountStorage == null) {
            return;
        }
        
        instance.accountStorage.resetAccount();
    }

    /**
     * 获取存储管理器单例
     */
    private static StorageManager getInstance() {
        if(StorageManager.instance == null) {
            StorageManager.instance = new StorageManager();
        }

        return StorageManager.instance;
    }

    /**
     * 获取外部消息数据库路径
     */
    private static String getMsgDbDir() {
        // Without an account name the folder falls back to sdkvendor. For example, the name abc
        // gives externalRoot + "/abc/ECSDK_Msg/".
        String accName = SdkContext.getAccountName();
        if(StringUtils2.isNullOrEmpty(accName)) {
        	accName = "sdkvendor";
        }
        
        return StoragePaths.externalRoot + "/" + accName + "/ECSDK_Msg/";
        
    }
}
