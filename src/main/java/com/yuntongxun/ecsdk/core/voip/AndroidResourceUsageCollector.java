/*
 * Gathers device and resource readings for the VoIP layer: the network type of the active
 * connection, the CPU core count, a CPU busy fraction sampled from /proc/stat, total and free RAM,
 * external storage size as JSON, and a 64-bit ARM check. The network path runs from getNetType
 * through getNetworkInfo to getConnectivityManager, and a null context or a missing service at any
 * step ends as NON_NETWORK. The two byte-parsing helpers scan a proc-style text buffer for a
 * labelled line and read its number, returning DEVICEINFO_UNKNOWN when nothing parses. Instances
 * hold no state, so calls may come in any order.
 */
package com.yuntongxun.ecsdk.core.voip;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import com.yuntongxun.ecsdk.core.log.ECLogger;

public class AndroidResourceUsageCollector {

    public static final String TAG = "ECDeviceSDK."
            + AndroidResourceUsageCollector.class.getSimpleName();
    public static final int POLICY_NONE = 0;
    public static final int POLICY_REJECT_METERED_BACKGROUND = 1;
    public static final String SDK_VERSION = "5.4.10";

    // background status
    /**
     * Background data usage is allowed.
     */
    public static final int TBACKGROUND_NOT_LIMITED = 0;
    public static final int TBACKGROUND_DATA_LIMITED = 2;
    public static final int TBACKGROUND_PROCESS_LIMITED = 1;
    public static final int TBACKGROUND_WIFI_LIMITED = 3;
    /**
     * Returned by the byte-parsing helpers when no labelled line or number is found, or when the
     * read fails.
     */
    public static final int DEVICEINFO_UNKNOWN = -1;
    /**
     * Network type codes returned by getNetType: NON_NETWORK shares -1 with DEVICEINFO_UNKNOWN,
     * WIFI is 0, each known APN name has its own code up to LTE at 10, and MOBILE covers any other
     * cellular connection.
     */
    public static final int NON_NETWORK = -1;
    public static final int WIFI = 0;
    public static final int UNINET = 1;
    public static final int UNIWAP = 2;
    public static final int WAP_3G = 3;
    public static final int NET_3G = 4;
    public static final int CMWAP = 5;
    public static final int CMNET = 6;
    public static final int CTWAP = 7;
    public static final int CTNET = 8;
    public static final int MOBILE = 9;
    public static final int LTE = 10;


    /**
     * Reads the first number that follows the given index, stopping at the end of the line.
     */
    private static int extractValue(byte[] buffer, int index) {
        // Scanning stops at the first newline, so only the line holding the matched label is
        // searched; a label with no digits after it on its line yields DEVICEINFO_UNKNOWN.
        for (; index < buffer.length && buffer[index] != '\n'; index++) {
            if (buffer[index] >= '0' && buffer[index] <= '9') {
                int end;
                // end moves past every consecutive ASCII digit, so in "MemTotal:  2048 kB" the run
                // "2048" is taken and the space before 'k' ends it.
                for (end = index + 1; end < buffer.length && buffer[end] >= '0' && buffer[end] <= '9'; end++) {
                }
                // This String constructor maps each byte to one char with a high byte of 0, which
                // is exact for ASCII digits; a run too long for an int throws
                // NumberFormatException, which parseFileForValue catches.
                return Integer.parseInt(new String(buffer, 0, index, end - index));
            }
        }
        return DEVICEINFO_UNKNOWN;
    }

    /**
     * Finds the line starting with the given text and returns the number on it.
     */
    private static int parseFileForValue(String textToMatch, FileInputStream stream) {
        // Only one read of up to 1024 bytes is examined, so a label that appears later in a longer
        // stream is not found.
        byte[] buffer = new byte[1024];
        try {
            int length = stream.read(buffer);
            for (int i = 0; i < length; i++) {
                // A match may start only at the beginning of a line: index 0 for the first line,
                // or the byte after a newline for the others.
                if (buffer[i] == '\n' || i == 0) {
                    if (buffer[i] == '\n') {
                        i++;
                    }
                    for (int j = i; j < length; j++) {
                        int textIndex = j - i;
                        // A mismatch abandons this line start, and reaching the buffer end partway
                        // through the label also ends the loop without a match.
                        if (buffer[j] != textToMatch.charAt(textIndex)) {
                            break;
                        }
                        // Once every character of the label has matched, the number is read from
                        // the label's last byte onward; for example, label "MemTotal" in
                        // "MemTotal: 2048 kB" returns 2048.
                        if (textIndex == textToMatch.length() - 1) {
                            return extractValue(buffer, j);
                        }
                    }
                }
            }
        } catch (IOException | NumberFormatException e) {
        }
        // Reached on a read error, on an unparsable number, on an empty stream where read returns
        // -1, or when no line begins with the label.
        return DEVICEINFO_UNKNOWN;
    }


    @SuppressLint("MissingPermission")
    public int getNetType(Context ctx) {
        // Null when the context is null or no network is active, which gives NON_NETWORK.
        NetworkInfo info = getNetworkInfo(ctx);
        if (info == null) {
            return NON_NETWORK;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return WIFI;
        } else if (info.getExtraInfo() != null) {
            if (info.getExtraInfo().equals("uninet")) {
                return UNINET;
            } else if (info.getExtraInfo().equals("uniwap")) {
                return UNIWAP;
            } else if (info.getExtraInfo().equals("3gwap")) {
                return WAP_3G;
            } else if (info.getExtraInfo().equals("3gnet")) {
                return NET_3G;
            } else if (info.getExtraInfo().equals("cmwap")) {
                return CMWAP;
            } else if (info.getExtraInfo().equals("cmnet")) {
                return CMNET;
            } else if (info.getExtraInfo().equals("ctwap")) {
                return CTWAP;
            } else if (info.getExtraInfo().equals("ctnet")) {
                return CTNET;
            } else if (info.getExtraInfo().equals("LTE")) {
                return LTE;
            }
            // Any other APN name, like a connection with no extra info at all, is reported as
            // generic MOBILE.
            return MOBILE;
        } else {
            return MOBILE;
        }
    }


	/**
	 * CPU核心数
	 */
	public int getCPUCoreNum() {
		return Runtime.getRuntime().availableProcessors();
	}

	/**
	 * CPU使用率
	 */
	@SuppressLint("NewApi")
	public double getCPURateDesc() {
		String path = "/proc/stat";// 系统CPU信息文件
		long totalJiffies[] = new long[2];
		long totalIdle[] = new long[2];
		int firstCpuEndIndex = 0;
		// Matches only numbers preceded by a space, so the digit in a name such as "cpu0" is
		// skipped and only the counter columns are read.
		Pattern pattern = Pattern.compile(" [0-9]+");
		double dValue = -1;
		BufferedReader localBufferedReader = null;
		// Pass 0 takes the first sample and pass 1 the second; the delay between them comes from
		// the sleeps in pass 0.
		for (int i = 0; i < 2; i++) {
			totalJiffies[i] = 0;
			totalIdle[i] = 0;
			int curIndex = 0;
			try {
				FileReader fileReader = new FileReader(path);
				localBufferedReader = new BufferedReader(fileReader, 8192);
				String line;

				while ((line = localBufferedReader.readLine()) != null) {
					// the second pass reads only as many cpu lines as the first one found
					if (i != 0 && curIndex >= firstCpuEndIndex) {
						break;
					}
					// The aggregate "cpu" line and every per-core line are all added into the same
					// totals.
					if (line.toLowerCase().startsWith("cpu")) {
						curIndex++;
						Matcher pm = pattern.matcher(line);
						int numindex = 0;
						while (pm.find()) {
							try {
								long temp = Long.parseLong(pm.group(0).trim());
								totalJiffies[i] += temp;
								// The fourth counter on a cpu line is idle time in the /proc/stat
								// column order (user, nice, system, idle), so only that counter
								// goes into totalIdle.
								if (numindex == 3) {
									totalIdle[i] += temp;
								}
								numindex++;
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}
					// In pass 0 the thread sleeps 50 ms after every line it reads, not only cpu
					// lines, so the gap between samples grows with the file length;
					// firstCpuEndIndex ends up as the count of cpu lines seen.
					if (i == 0) {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						firstCpuEndIndex = curIndex;
					}
				}
			} catch (IOException e) {
				if (localBufferedReader != null) {
					try {
						localBufferedReader.close();
					} catch (IOException ignored) {
					}
				}
				// A read failure in either pass returns 0, not -1.
				return 0;
			} finally {
				if (localBufferedReader != null) {
					try {
						localBufferedReader.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
		// Guards against an empty sample, and against division by zero when no ticks passed
		// between the samples.
		if (totalJiffies[0] > 0 && totalJiffies[1] > 0 && totalJiffies[0] != totalJiffies[1]) {
			// Busy ticks are total minus idle; for example, totals of 1000 then 1100 with idle of
			// 800 then 860 give (240 - 200) / 100 = 0.4.
			double dWorkRate = (totalJiffies[1] - totalIdle[1] - (totalJiffies[0] - totalIdle[0])) * 1.0
				/ (totalJiffies[1] - totalJiffies[0]);
			dValue = dWorkRate;
		}
		return dValue;
	}

	/**
	 * 内存占用单位：M
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public int[] getMemoryUsage(Context ctx) {
		if (ctx == null) {
			ECLogger.d(TAG, "[getMemoryUsage] context is null");
			return null;
		}
		int[] ret = new int[2];
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			// Integer division truncates: 4,294,967,296 bytes gives 4096, and 1,500,000,000 bytes
			// gives 1430.
			ret[0] = (int) (mi.totalMem / 1024 / 1024);
			ret[1] = (int) (mi.availMem / 1024 / 1024);
			return ret;
		} else {
			return null;
		}

	}

    /**
     * Package-private; it returns null for a null context so that getNetworkInfo can treat that
     * case as no network.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    ConnectivityManager getConnectivityManager(Context ctx) {
        if (ctx == null) {
            ECLogger.d(TAG, "[getConnectivityManager] ctx is null");
            return null;
        }
        return (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    }


	/**
	 * 获取SD卡的容量，单位：GB
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public String getSDCardMemory() {
		// 获取SdCard可用内存
		float[] result = new float[2];
		String status = Environment.getExternalStorageState();
		// When storage is not mounted, both values stay 0 and the JSON still carries both keys.
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long allBlocks = sf.getBlockCount();
			long availCount = sf.getAvailableBlocks();
			// The division runs in long arithmetic before the value is stored as a float, so sizes
			// are truncated to whole gigabytes: 5.9 GB is recorded as 5.0.
			result[0] = allBlocks * blockSize / 1024 / 1024 / 1024;
			result[1] = availCount * blockSize / 1024 / 1024 / 1024;
		}
		// The result is a JSON object string with the keys allSdCard and availSdCard, total first
		// and available second.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("allSdCard", result[0]);
			jsonObject.put("availSdCard", result[1]);
		} catch (JSONException e) {
		}
		return jsonObject.toString();
	}

	/**
	 * Returns null when the context is null, or when ConnectivityManager reports no active default
	 * network.
	 */
	NetworkInfo getNetworkInfo(Context ctx) {
        ConnectivityManager connectivityManager = getConnectivityManager(ctx);
        if (connectivityManager == null) {
            return null;
        }
        return connectivityManager.getActiveNetworkInfo();
    }


	public boolean isCpu64() {
		// Reads the primary ABI string; only ABIs whose name contains "arm64" count, so other
		// 64-bit ABIs return false.
		return android.os.Build.CPU_ABI.contains("arm64");
	}

}
