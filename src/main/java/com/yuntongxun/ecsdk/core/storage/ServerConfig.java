/*
 * Parses a JSON string into four server settings. Any key that is absent keeps its default of
 * false or -1, as does any key not reached because an earlier value failed to parse.
 */
package com.yuntongxun.ecsdk.core.storage;

import com.yuntongxun.ecsdk.core.util.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器配置
 */
public final class ServerConfig {
	
	public boolean enable;
	public int level;
	public int policy;
	public int timeout;
	
	public ServerConfig() {
		this.level = -1;
        this.enable = false;
        this.policy = -1;
        this.timeout = -1;
	}
	
	/**
	 * 解析JSON配置
	 */
	public static ServerConfig parse(String config) {
		ServerConfig serverConfig = new ServerConfig();
        if(StringUtils2.isNullOrEmpty(config)) {
            return serverConfig;
        }

        try {
        	JSONObject configObj = new JSONObject(config);
            if(configObj.has("enable")) {
                // Only the integer 1 switches enabling on; 0, 2 or any other number leaves it
                // false.
                serverConfig.enable = configObj.getInt("enable") == 1;
            }

            if(configObj.has("level")) {
            	serverConfig.level = configObj.getInt("level");
            }

            if(configObj.has("policy")) {
            	serverConfig.policy = configObj.getInt("policy");
            }

            if(configObj.has("timeout")) {
            	serverConfig.timeout = configObj.getInt("timeout");
            }
        }
        catch(JSONException e) {
            // Keys are read in order, so a bad value stops parsing at that key. For example,
            // {"enable":1,"level":"x","policy":2} gives enable true but leaves level and policy at
            // -1, because getInt fails on "x". Malformed JSON keeps every default.
            e.printStackTrace();
        }

        return serverConfig;
	}

}
