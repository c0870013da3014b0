// Stand-in for JPush's api.CmdMessage (JPush is not served by any registry); the code only prints it.
package cn.jpush.android.api;

public class CmdMessage {
}
