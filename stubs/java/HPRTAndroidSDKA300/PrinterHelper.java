// Stand-in for the HPRT printer SDK's PrinterHelper (vendor jar no registry serves): the same port and
// print calls as HPRTPrinterHelper, whose static members it shares.
package HPRTAndroidSDKA300;

public class PrinterHelper extends HPRTPrinterHelper {
}
