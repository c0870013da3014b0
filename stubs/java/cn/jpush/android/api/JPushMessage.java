// Stand-in for JPush's api.JPushMessage (JPush is not served by any registry): the result of an alias operation.
package cn.jpush.android.api;

public class JPushMessage {
    /** Broadcast action by which JPushInterface reports operation results to JPushMessageReceiver. */
    public static final String ACTION = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    private final int sequence;
    private final String alias;
    private final int errorCode;

    public JPushMessage(int sequence, String alias, int errorCode) {
        this.sequence = sequence;
        this.alias = alias;
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAlias() {
        return alias;
    }

    @Override
    public String toString() {
        return "JPushMessage{sequence=" + sequence + ", alias=" + alias + ", errorCode=" + errorCode + "}";
    }
}
