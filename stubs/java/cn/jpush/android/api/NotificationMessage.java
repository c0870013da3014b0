// Stand-in for JPush's api.NotificationMessage (JPush is not served by any registry); the code only prints it.
package cn.jpush.android.api;

public class NotificationMessage {
}
