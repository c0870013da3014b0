// Stand-in for the HPRT printer SDK's HPRTPrinterHelper under the obfuscated name the code uses (b):
// the port and print calls are HPRTPrinterHelper's static members.
package HPRTAndroidSDKA300;

import android.content.Context;

public class b extends HPRTPrinterHelper {
    public b() {
    }

    public b(Context context, String printerName) {
    }
}
