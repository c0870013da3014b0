// Stand-in for JPush's api.CustomMessage (JPush is not served by any registry).
package cn.jpush.android.api;

public class CustomMessage {
    public String message;
    public String extra;
    public String title;
}
