// Stand-in for the HPRT printer SDK's PublicFunction (vendor jar no registry serves):
// ReadSharedPreferencesData is the SDK's stored setting for key, "" when none is stored.
package HPRTAndroidSDKA300;

import android.content.Context;

public class PublicFunction {
    private final Context context;

    public PublicFunction(Context context) {
        this.context = context;
    }

    public String ReadSharedPreferencesData(String key) {
        return context.getSharedPreferences("HPRT", Context.MODE_PRIVATE).getString(key, "");
    }
}
