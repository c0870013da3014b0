/*
 * Turns a waybill label template written in XML into output for a Bluetooth label printer.
 * parsejson or parseqr store the waybill data and load the templates that WebPrintBridge hands to
 * a web page. testGetRoot parses the XML, and getNodes walks it depth-first, drawing each line,
 * text, image and barcode onto one page bitmap while recording it in static lists in dots.
 * zoomImage saves the bitmap and, unless only the image is wanted, sends the page to the printer
 * picked by the saved model name, either as the bitmap or as commands rebuilt from the lists. All
 * state is static, so jobs must not overlap.
 */
package com.zalvenor.www.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.zxing.WriterException;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.bean.PrintBean;
import com.zalvenor.www.printer.LabelPrinter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.qr.QrBluetoothPrinter;
import com.qr.QrCommandBuilder;
import com.qr.cpcl.QrPrinter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import HPRTAndroidSDKA300.HPRTPrinterHelper;
import zpCPCLSDK.zpCPCLSDK.zp_cpcl_BluetoothPrinter;

/**
 * 一些高复用的工具方法
 */
public class PrintUtils {

    // QR-386A / QR380A- 打印机
    public static QrPrinter printPP_cpcl = new QrPrinter();
    // XT 及 ZK 列表中型号的打印机
    public static zp_cpcl_BluetoothPrinter zpSDK = null;
    // -1：连接失败或出错，0：可以打印，2：缺纸，6：开盖
    private static int printerstate = -1;
    private static JSONObject obj;
    /**
     * Waybill data object from the first template entry, set by parsejson or parseqr and
     * serialised by WebPrintBridge.getData.
     */
    private static JSONObject data;
    public static LabelPrinter printer;
    /**
     * zoomImage uses this as the file name of the saved page image, so it decides the path under
     * /println/.
     */
    private static String waybillCode = "";
    /**
     * Page-sized drawing target created when getNodes meets the page element and recycled after
     * each job, so a page element must come before anything that draws.
     */
    private static Bitmap pageBitmap = null;

    /**
     * Shared by all line elements; a dash effect or stroke width set for one line stays on it
     * until another line changes it.
     */
    private static Paint paint;
    /**
     * Canvas over pageBitmap; every element draw in getNodes goes through it.
     */
    private static Canvas canvas;
    /**
     * Page width and height in millimetres, read from the page element and turned into dots with
     * mm2px wherever a printer needs them.
     */
    private static float w_page, h_page;
    private static float startX, startY;
    /**
     * Current layout box in millimetres, written by a layout element and read by every later text,
     * image and barcode element until the next layout replaces it.
     */
    private static float top, left;
    private static float width, height;
    private static float endX, endY;
    /**
     * Last bitmap made for an image or barcode element; testGetRoot recycles it after printing.
     */
    private static Bitmap image;
    private static String src;
    /**
     * Print-ready elements with positions in dots, cleared at the start of each testGetRoot,
     * filled by getNodes and consumed by the command branches of zoomImage.
     */
    private static List<PrintBean.Line> linelist = new ArrayList<PrintBean.Line>();
    private static List<PrintBean.Texts> textlist = new ArrayList<PrintBean.Texts>();
    private static List<PrintBean.Img> imglist = new ArrayList<PrintBean.Img>();
    private static List<PrintBean.Barcode> barcodelist = new ArrayList<PrintBean.Barcode>();
    private static String content = "";
    private static PrintUtils putil;
    private static Activity context;
    private static BluetoothAdapter mBtAdapter;
    private static boolean isText = false;
    private static boolean vertical = false;
    /**
     * Waybill attribute copied from the data; the value "4" raises the QR cell size in the command
     * branches.
     */
    private static String attribute = "2";
    private static QrBluetoothPrinter printPort = null;
    /**
     * Template texts loaded by parsejson or parseqr and sent to the web page, percent-encoded, by
     * getData.
     */
    private static String tpl = "";
    private static String cus_tpl = "";

    /**
     * Path of the page image written by zoomImage; it is set even when writing the file failed.
     */
    public static String strImageFile = "";

    /**
     * Searched with contains(name), so a saved name matches when it appears anywhere inside this
     * string, including a fragment of one entry.
     */
    public static String ZK = "ZTO588、ZTO688、UC888、UT888、CS3、UC888-2、IF3、K316、F01、XT4131A、HDT334、CS4、SP201";

    /**
     * Writes the shared static context, so creating another instance replaces the Activity that
     * every static method uses for printer lookups.
     */
    public PrintUtils(Activity context) {
        this.context = context;
    }

    /**
     * Lazily creates one shared instance; the Activity of the first call is kept and later
     * arguments are ignored. Creating it also sets the thread policy to permitAll, so StrictMode
     * imposes no penalties for the Bluetooth and file work below when it runs on the calling
     * thread, including the main thread.
     */
    public static PrintUtils getInstance(Activity context) {
        if (putil == null) {
            putil = new PrintUtils(context);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
        }
        return putil;
    }


    /**
     * 检测蓝牙打印机状态
     */
    public static int checkBloothe() {
        // Reset first, so a branch that cannot read a status, and a name that matches no branch,
        // both report -1.
        printerstate = -1;
        // The model name is stored under a key made of the saved Bluetooth address plus "name"; an
        // empty name matches none of the tests below, so the method returns -1.
        String printerinfo = PreferenceUtils.getString2("bt_address", "");
        printerinfo = PreferenceUtils.getString2(printerinfo + "name", "");  //打印机型号
        // The first matching test wins: the exact name compared with equals goes to the
        // HPRTPrinterHelper branch, while longer names containing it followed by a hyphen reach
        // the cpclPrinter branch.
        if (printerinfo.contains("JLP") || printerinfo.contains("EXP")) {
            printer = ((KDGApplication) context.getApplication()).labelPrinter;
            if (printer != null) {
                // checkStatus decides between -1 and 0; the cover-open and paper-out flags read
                // afterwards override that result even when the check failed, and cover open takes
                // priority, so a printer reporting both gives 6.
                if (!printer.checkStatus(3000)) {
                    printerstate = -1;
                } else {
                    printerstate = 0;
                }
                if (printer.coverOpen) {
                    printerstate = 6;
                } else if (printer.paperOut) {
                    printerstate = 2;
                }
            }
        } else if (printerinfo.contains("HM-") || printerinfo.equals("QR380A") || printerinfo.contains("KM-") || printerinfo.contains("BTP-")) {
            //HPRT
            try {
                // Keeps reading until a read returns at most one byte, which empties buffered data
                // before getstatus is asked; the getstatus value is returned as it is, without
                // mapping.
                byte[] barra = HPRTPrinterHelper.ReadData(1);
                while (barra.length > 1) { // 把缓冲里面的都读完
                    barra = HPRTPrinterHelper.ReadData(1);
                }
                printerstate = HPRTPrinterHelper.getstatus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (printerinfo.contains("QR-386A") || printerinfo.contains("QR380A-")) {
            printPP_cpcl = ((KDGApplication) context.getApplication()).cpclPrinter;
            // A disconnected printer keeps -1.
            if (printPP_cpcl.isConnected()) {
                String state = printPP_cpcl.getStatus();
                // Two-step mapping, from status text to a flag and from the flag to the shared
                // codes; unknown text stays at flag -1 and leaves printerstate at -1. Example:
                // "CoverOpened" gives flag 2 and then 6.
                int stateFlag = -1;
                switch (state) {
                    case "NoPaper":
                        stateFlag = 0;
                        break;
                    case "OK":
                        stateFlag = 1;
                        break;
                    case "CoverOpened":
                        stateFlag = 2;
                        break;
                    default:
                        break;
                }
                switch (stateFlag) {
                    case 0:
                        printerstate = 2;// 缺纸
                        break;
                    case 1:
                        printerstate = 0;// 可以打印
                        break;
                    case 2:
                        printerstate = 6;//开盖子
                        break;

                    default:
                        break;
                }
            }
        } else if (printerinfo.contains("XT") || (!printerinfo.isEmpty() && ZK.contains(printerinfo))) {
            zpSDK = ((KDGApplication) context.getApplication()).printer;
            try {
                // printerStatus is called before GetStatus; GetStatus codes 0, 1 and 2 become 0, 2
                // and 6, and any other value keeps -1.
                zpSDK.printerStatus();
                int states = zpSDK.GetStatus();
                switch (states) {
                    case -1:
                        printerstate = -1;
                        break;
                    case 0:
                        printerstate = 0;
                        break;
                    case 1:
                        printerstate = 2;
                        break;
                    case 2:
                        printerstate = 6;
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                printerstate = -1;
                e.printStackTrace();
            }
        } else if (printerinfo.contains("QR-588BT") || printerinfo.contains("QR-488BT")) {
            // A new QrCommandBuilder is bound to the application's port for each check; codes 0,
            // 1, 3 and 4 map to 2, 0, 6 and -1, and any other code, such as 2, keeps the -1 from
            // the reset.
            printPort = ((KDGApplication) context.getApplication()).qrHelper;
            QrCommandBuilder hr_qr_lib = new QrCommandBuilder();
            try {
                hr_qr_lib.setPort(printPort);
                int status = hr_qr_lib.getStatus();
                switch (status) {
                    case 0:
                        printerstate = 2;// 缺纸
                        break;
                    case 1:
                        printerstate = 0;// 可以打印
                        break;
                    case 3:
                        printerstate = 6;//开盖子
                        break;
                    case 4:
                        printerstate = -1;
                        break;
                }
            } catch (Exception e) {
                printerstate = -1;
                e.printStackTrace();
            }
        }
        return printerstate;
    }

    /**
     * 统一打印入口
     */
    public  static boolean print_cpcl(String data) {
        // Uses the same model lookup and branch order as checkBloothe; the text is passed to the
        // printer as commands, without changes.
        String printerinfo = PreferenceUtils.getString2("bt_address", "");
        printerinfo = PreferenceUtils.getString2(printerinfo + "name", "");  //打印机型号
        if (printerinfo.contains("JLP") || printerinfo.contains("EXP")) {
            printer = ((KDGApplication) context.getApplication()).labelPrinter;
            if (printer != null) {
                // The port is reset before writing, and flush pushes the buffered text out.
                printer.port.reset();
                printer.write(data);
                printer.flush();
            }
        } else if (printerinfo.contains("HM-") || printerinfo.equals("QR380A") || printerinfo.contains("KM-") || printerinfo.contains("BTP-")) {
            try {
                HPRTPrinterHelper.PrintData(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (printerinfo.contains("QR-386A") || printerinfo.contains("QR380A-")) {
            printPP_cpcl = ((KDGApplication) context.getApplication()).cpclPrinter;
            printPP_cpcl.write(data);
        } else if (printerinfo.contains("XT") || (!printerinfo.isEmpty() && ZK.contains(printerinfo))) {
            zpSDK = ((KDGApplication) context.getApplication()).printer;
            try {
                // Only this branch encodes explicitly, as GB2312 bytes; an unsupported encoding is
                // only logged and nothing is sent.
                zpSDK.Write(data.getBytes("GB2312"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (printerinfo.contains("QR-588BT") || printerinfo.contains("QR-488BT")) {
            printPort = ((KDGApplication) context.getApplication()).qrHelper;
            printPort.write(data);
        }
        // Returns true whenever it returns, including when no branch matched or a caught exception
        // stopped the write, so the result says nothing about success.
        return true;
    }

    /**
     * Reads a JSON array of two template entries: the first supplies data, waybillCode, attribute
     * and the main templateURL, the second supplies the custom templateURL. A JSONException stops
     * reading midway, so later fields keep their older values and any unread URL stays empty; both
     * templates are passed to CacheUtils.loadTemplate either way.
     */
    public static void parsejson(String json) {
        String tpl_url = "";
        String cus_tpl_url = "";
        try {
            JSONArray jsobj = new JSONArray(json);
            JSONObject item = jsobj.optJSONObject(0);
            data = item.getJSONObject("data");
            waybillCode = data.getString("waybillCode");
            attribute = data.getString("attribute");
            tpl_url = item.getString("templateURL");
            cus_tpl_url = jsobj.optJSONObject(1).getString("templateURL");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tpl = CacheUtils.loadTemplate(tpl_url);
        cus_tpl = CacheUtils.loadTemplate(cus_tpl_url);
        if (TextUtils.isEmpty(tpl)) {
        }
    }

    /**
     * Reads another layout: an array whose first object holds documentID and a contents array;
     * contents[0] gives data, attribute and the main templateURL, and contents[1], if present,
     * gives the custom one. Here documentID, not a field of data, becomes waybillCode and
     * therefore the image file name.
     */
    public static void parseqr(String json) {
        String tpl_url = null;
        String cus_tpl_url = "";
        try {
            JSONArray jsobj = new JSONArray(json);
            JSONObject root = jsobj.getJSONObject(0);

            JSONArray contents = root.getJSONArray("contents");
            JSONObject item = contents.getJSONObject(0);
            data = item.getJSONObject("data");
            waybillCode = root.getString("documentID");
            tpl_url = item.getString("templateURL");
            attribute = data.getString("attribute");

            // With a single contents entry cus_tpl is not reloaded and keeps the template from the
            // previous job, which getData still sends.
            if (contents.length() > 1)
                cus_tpl_url = contents.getJSONObject(1).getString("templateURL");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tpl = CacheUtils.loadTemplate(tpl_url);
        if (!TextUtils.isEmpty(cus_tpl_url))
            cus_tpl = CacheUtils.loadTemplate(cus_tpl_url);

        if (TextUtils.isEmpty(tpl)) {
        }
    }

    /**
     * 功能: 解析xml
     */
    @SuppressWarnings("rawtypes")
    public static void testGetRoot(String xmlStringtest, boolean imgPrint, boolean highDensity) {
        // The lists are emptied first because getNodes only appends; without this the previous
        // label's elements would print again.
        linelist.clear();
        textlist.clear();
        imglist.clear();
        barcodelist.clear();
        // Template markers and newlines are removed before parsing; replaceAll treats its first
        // argument as a regex, but none of these patterns contain characters that are special in
        // one.
        xmlStringtest = xmlStringtest.replaceAll("<%", "");
        xmlStringtest = xmlStringtest.replaceAll("%>", "");
        xmlStringtest = xmlStringtest.replaceAll("\n", "");
        // A bare "&&" is not well-formed XML, since "&" must begin an entity reference, so it
        // becomes "||" before the parse; "===" is shortened to "==" in the same pass.
        xmlStringtest = xmlStringtest.replaceAll("&&", "||");
        xmlStringtest = xmlStringtest.replaceAll("===", "==");
        StringReader stringReader = new StringReader(xmlStringtest);
        InputSource source = new InputSource(stringReader);
        SAXReader sax = createSaxReader();
        Document document = null;
        try {
            // A parse error is only logged and leaves document null, so the toString call that
            // follows throws NullPointerException.
            document = sax.read(source);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        document.toString();
        // getNodes fills the four lists and draws onto pageBitmap, then zoomImage saves and
        // prints, so the page element has to appear in the XML before any element that draws.
        Element root = document.getRootElement();
        getNodes(root);
        zoomImage(imgPrint, highDensity);
        // pageBitmap is recycled here as well because zoomImage returns early without recycling it
        // when no storage is mounted or the file path is rejected.
        if (image != null)
            image.recycle();
        pageBitmap.recycle();
    }

    /**
     * 功能: 解析xml
     */
    @SuppressWarnings("rawtypes")
    public static void testGetRoot(String xmlStringtest, String offset, String template, boolean imgPrint, boolean highDensity) {
        // Parses a base template and a content XML, moves every top attribute in the content down
        // by offset millimetres, and attaches the content root as the last child of the template
        // root, so getNodes draws the template's elements first and the shifted content after
        // them.
        linelist.clear();
        textlist.clear();
        imglist.clear();
        barcodelist.clear();
        StringReader stringReader = new StringReader(xmlStringtest);
        StringReader t_stringReader = new StringReader(template);
        InputSource t_source = new InputSource(t_stringReader);
        InputSource source = new InputSource(stringReader);
        SAXReader sax = createSaxReader();
        Document document = null;
        Document t_document = null;
        try {
            // The template is parsed before the content; if either parse fails, the logged
            // exception leaves a null document and the toString calls below throw.
            t_document = sax.read(t_source);
            document = sax.read(source);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        t_document.toString();
        document.toString();
        Element t_root = t_document.getRootElement();
        Element root = document.getRootElement();
        editNodes(root, offset);
        t_root.add(root);
        getNodes(t_root);
        zoomImage(imgPrint, highDensity);
        if (image != null)
            image.recycle();
        pageBitmap.recycle();
    }

    // 外部实体一律解析为空内容，防止XXE
    private static SAXReader createSaxReader() {
        // A new reader is built for each parse, so the entity resolver applies to every document
        // read in this class.
        SAXReader sax = new SAXReader();
        sax.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return sax;
    }

    /**
     * Recursively adds offset to every top attribute in the subtree, parsing both as doubles and
     * writing the sum back as text. Example: top "12" with offset "3.5" becomes "15.5", and "12"
     * with "0" becomes "12.0". A top or offset that is not a number throws NumberFormatException,
     * which nothing here catches.
     */
    private static void editNodes(Element node, String offset) {

        List list = node.attributes();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            Attribute attribute = (Attribute) iter.next();
            String str_name = attribute.getName();
            String str_value = attribute.getValue();
            if (str_name.equals("top")) {
                attribute.setValue("" + (Double.parseDouble(str_value) + Double.parseDouble(offset)));
            }
        }


        List list2 = node.elements();
        for (Iterator iter2 = list2.iterator(); iter2.hasNext(); ) {
            Element child_node = (Element) iter2.next();
            editNodes(child_node, offset);
        }

    }


    /**
     * Saves the drawn page under /println/ on external storage, reloads it, and unless imgPrint is
     * true sends it to the printer picked by the saved model name. The labelPrinter branch prints
     * the bitmap itself; the other branches ignore the bitmap and rebuild the label as printer
     * commands from the four lists, whose coordinates are already in dots. Each branch reads the
     * boolean "dir" preference, default true, to choose between two print modes.
     */
    private static void zoomImage(boolean imgPrint, boolean highDensity) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/println/";
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // With no mounted storage nothing is saved or printed, and pageBitmap is left for
        // testGetRoot to recycle.
        if (!sdCardExist) {
            return;
        }
        String old_name = waybillCode;
        // The file name comes from waybillCode; a name whose canonical path leaves /println/, such
        // as one containing "../", ends the job here.
        if (!isInsideFolder(new File(path), new File(path, old_name + "." + "jpg"))) {
            return;
        }
        File file = null;
        File makeFile = null;
        FileOutputStream fos = null;
        try {
            file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            makeFile = new File(file, old_name + "." + "jpg");
            fos = new FileOutputStream(makeFile);
            // The quality value 10 is ignored because PNG output is lossless.
            pageBitmap.compress(Bitmap.CompressFormat.PNG, 10, fos);
            fos.flush();
            fos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // strImageFile is set even if the write failed, and pageBitmap is replaced by whatever
        // loadCompressedBitmap returns from that path.
        strImageFile = path + old_name + "." + "jpg";
        try {
            pageBitmap = BitmapUtils.loadCompressedBitmap(strImageFile, 100);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // imgPrint true means the saved image is the only output.
        if (!imgPrint) {
            String printerinfo = PreferenceUtils.getString2("bt_address", "");
            printerinfo = PreferenceUtils.getString2(printerinfo + "name", "");
            boolean isHr = PreferenceUtils.getBoolean2("dir", true);
            if (printerinfo.contains("JLP") || printerinfo.contains("EXP")) {
                // Scaled to 576 dots wide and h_page * 8 dots high; 8 dots per millimetre is close
                // to mm2px's factor of about 7.99, so a 100 mm page becomes 800 dots. When "dir"
                // is false the scaled bitmap is also rotated 180 degrees.
                if (isHr)
                    pageBitmap = BitmapUtils.scaleBitmap(pageBitmap, 576, h_page * 8);
                else {
                    pageBitmap = BitmapUtils.scaleBitmap(pageBitmap, 576, h_page * 8);
                    pageBitmap = BitmapUtils.rotateBitmap(pageBitmap, 180f);
                }
                printer = ((KDGApplication) context.getApplication()).labelPrinter;
                printer.port.reset();
                printer.port.driver.printBitmap(0, pageBitmap, 0, 50);
                printer.flush();
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            } else if (printerinfo.contains("HM-") || printerinfo.equals("QR380A") || printerinfo.contains("KM-") || printerinfo.contains("BTP-")) {
                try {
                    // The page height is passed as h_page * 8 dots; every HPRTPrinterHelper
                    // argument below is a string built by concatenation.
                    HPRTPrinterHelper.printAreaSize("0", "203", "203", h_page * 8 + "", "1");
                    for (int i = 0; i < barcodelist.size(); i++) {
                        PrintBean.Barcode st_barcode = barcodelist.get(i);
                        // Code 128 module width: a box over 50 mm wide gives 4, under 35 mm gives
                        // 1 with the narrow setting "1", and anything else gives 3; values longer
                        // than 12 characters after trimming force "1" and 2. Example: a 45 mm box
                        // with a 14-character value prints at 2. getWidth is in millimetres
                        // because getNodes stores barcode widths without mm2px.
                        String wid = "2";
                        int ww = 2;
                        if (st_barcode.getType() == 1) {
                            if (st_barcode.getWidth() > 50)
                                ww = 4;
                            else if (st_barcode.getWidth() < 35) {
                                ww = 1;
                                wid = "1";
                            } else
                                ww = 3;
                            String barcode = st_barcode.getValue();
                            if (barcode.trim().length() > 12) {
                                barcode = barcode.trim();
                                wid = "1";
                                ww = 2;
                            }
                            // Rotation 3, which getNodes sets for any rotated barcode, selects the
                            // vertical barcode command.
                            if(st_barcode.getRotation() == 3){
                                HPRTPrinterHelper.Barcode(HPRTPrinterHelper.VBARCODE, HPRTPrinterHelper.code128, wid, ww + "",  ((int)mm2px( st_barcode.getHeight()))/8 + "", Math.round(st_barcode.getLeft()) + "", Math.round(st_barcode.getTop()) + "", false, "7", "0", "0", barcode);
                            }
                            else
                                HPRTPrinterHelper.Barcode(HPRTPrinterHelper.BARCODE, HPRTPrinterHelper.code128, wid, ww + "",  ((int)mm2px( st_barcode.getHeight())) /8+ "", Math.round(st_barcode.getLeft()) + "", Math.round(st_barcode.getTop()) + "", false, "7", "0", "0", barcode);
                        } else if (st_barcode.getType() == 0) {
                            // QR cell size is 6 when attribute is "4" and 5 otherwise; highDensity
                            // overrides both with 10.
                            int cel = 6;
                            if (attribute.equals("4"))
                                cel = 6;
                            else
                                cel = 5;

                            if (highDensity)
                                cel = 10;
                            String barcode = st_barcode.getValue();
                            HPRTPrinterHelper.PrintQR(HPRTPrinterHelper.BARCODE, st_barcode.getLeft() + "", st_barcode.getTop() + "",
                                    "2", cel + "", barcode);
                        }
                    }
                    for (int i = 0; i < imglist.size(); i++) {
                        HPRTPrinterHelper.Expanded(imglist.get(i).getLeft() + "", imglist.get(i).getTop() + "", imglist.get(i).getSrc(), 0);
                    }
                    // Dotted and solid lines go through the same call with width 1 in this branch.
                    for (int i = 0; i < linelist.size(); i++) {
                        if (linelist.get(i).getLineType().equals("dotted"))
                            HPRTPrinterHelper.Line(linelist.get(i).getStartX() + "", linelist.get(i).getStartY() + "", linelist.get(i).getEndX() + "",
                                    linelist.get(i).getEndY() + "", 1 + "");
                        else
                            HPRTPrinterHelper.Line(linelist.get(i).getStartX() + "", linelist.get(i).getStartY() + "", linelist.get(i).getEndX() + "",
                                    linelist.get(i).getEndY() + "", 1 + "");
                    }
                    for (int i = 0; i < textlist.size(); i++) {
                        PrintBean.Texts st_text = textlist.get(i);
                        boolean bold = false;
                        if (st_text.getFontWeight().equals("bold"))
                            bold = true;
                        // Alignment is set before every text, so each text uses its own align
                        // value and never inherits the previous one.
                        if (st_text.getAlign().equals("center"))
                            HPRTPrinterHelper.Align(HPRTPrinterHelper.CENTER);
                        else if (st_text.getAlign().equals("right"))
                            HPRTPrinterHelper.Align(HPRTPrinterHelper.RIGHT);
                        else
                            HPRTPrinterHelper.Align(HPRTPrinterHelper.LEFT);

                        // HMfontsize maps the layout text size to a printer font, and code 5 is
                        // turned into font 8 at double width. Example: a size of about 22.68, from
                        // an 8 mm style size, maps to 8; a size of 60 maps to 5 and so to
                        // double-width 8.
                        int fontsize = HMfontsize(st_text.getFontSize());
                        boolean double_width = false;
                        if (fontsize == 5) {
                            double_width = true;
                            fontsize = 8;
                        }
                        int width = Math.round(st_text.getWidth());
                        // Unrotated text wraps inside its width; rotated text uses TEXT90,
                        // anchored at left plus half the width and at a third of top plus the
                        // width, and it is never bold.
                        if (st_text.getRotation().equals("0"))
                            HPRTPrinterHelper.AutLine(Math.round(st_text.getLeft()) + "", Math.round(st_text.getTop()) + "", width, fontsize, bold, double_width, st_text.getStr());
                        else {
                            HPRTPrinterHelper.AutCenter(HPRTPrinterHelper.TEXT90, Math.round(st_text.getLeft() + st_text.getWidth() / 2) + "", Math.round(st_text.getTop() / 3 + st_text.getWidth()) + "",
                                    width, fontsize, false, st_text.getStr());
                        }

                    }
                    // Form closes the page before the print call, and "dir" picks Print or
                    // PoPrint.
                    HPRTPrinterHelper.Form();
                    if (isHr)
                        HPRTPrinterHelper.Print();
                    else
                        HPRTPrinterHelper.PoPrint();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("--------------", e.toString());
                }
            } else if (printerinfo.contains("QR-386A") || printerinfo.contains("QR380A-")) {//CPCL打印
                printPP_cpcl = ((KDGApplication) context.getApplication()).cpclPrinter;
                // pageSetup takes the page size in dots; list coordinates are already dots, so
                // they are only rounded.
                printPP_cpcl.pageSetup((int) mm2px(w_page), (int) mm2px(h_page));
                for (int i = 0; i < imglist.size(); i++) {
                    printPP_cpcl.drawGraphic(Math.round(imglist.get(i).getLeft()), Math.round(imglist.get(i).getTop()),
                            imglist.get(i).getSrc().getWidth(), imglist.get(i).getSrc().getHeight(), imglist.get(i).getSrc());
                }
                for (int i = 0; i < linelist.size(); i++) {
                    // The last argument is false for dotted lines and true for all others.
                    if (linelist.get(i).getLineType().equals("dotted"))
                        printPP_cpcl.drawLine(2, (int) linelist.get(i).getStartX(), (int) linelist.get(i).getStartY(), (int) linelist.get(i).getEndX(), (int) linelist.get(i).getEndY(), false);
                    else
                        printPP_cpcl.drawLine(2, (int) linelist.get(i).getStartX(), (int) linelist.get(i).getStartY(), (int) linelist.get(i).getEndX(), (int) linelist.get(i).getEndY(), true);
                }
                for (int i = 0; i < textlist.size(); i++) {
                    PrintBean.Texts st_text = textlist.get(i);
                    // Bold maps to fontWidth 1; text whose rotation is not "0" is anchored at left
                    // + width/2 and top + width/2 with rotation flag 1, which is the pivot
                    // getNodes used when it drew the bitmap.
                    int fontWidth = 0;
                    if (st_text.getFontWeight().equals("bold"))
                        fontWidth = 1;
                    if (st_text.getRotation().equals("0"))
                        printPP_cpcl.drawText(Math.round(st_text.getLeft()), Math.round(st_text.getTop()), Math.round(st_text.getWidth()),
                                Math.round(st_text.getHeight()), st_text.getStr(), fontsize(st_text.getFontSize()), 0, fontWidth, false, false);
                    else
                        printPP_cpcl.drawText(Math.round(st_text.getLeft() + st_text.getWidth() / 2), Math.round(st_text.getTop() + st_text.getWidth() / 2),
                                Math.round(st_text.getWidth()), Math.round(st_text.getHeight()), st_text.getStr(), fontsize(st_text.getFontSize()), 1, fontWidth, false, false);

                }
                for (int i = 0; i < barcodelist.size(); i++) {
                    PrintBean.Barcode st_barcode = barcodelist.get(i);
                    if (st_barcode.getType() == 1) {
                        // Module width is 3, reduced to 2 for boxes under 35 mm or values over 12
                        // trimmed characters; the stored rotation, 0 or 3, goes straight to
                        // drawBarCode.
                        int ww = 3;
                        if (st_barcode.getWidth() < 35)
                            ww = 2;
                        String barcode = st_barcode.getValue();
                        if (barcode.trim().length() > 12) {
                            barcode = barcode.trim();
                            ww = 2;
                        }
                        printPP_cpcl.drawBarCode(Math.round(st_barcode.getLeft()), Math.round(st_barcode.getTop()),
                                barcode, 1, st_barcode.getRotation(), ww, Math.round(st_barcode.getHeight()));
                    } else if (st_barcode.getType() == 0) {
                        // QR cell size is 4, 6 for attribute "4", and 10 with highDensity, which
                        // is checked last and wins.
                        int cel = 4;
                        if (attribute.equals("4"))
                            cel = 6;
                        if (highDensity)
                            cel = 10;
                        printPP_cpcl.drawQrCode(Math.round(st_barcode.getLeft()), Math.round(st_barcode.getTop()), st_barcode.getValue(), 0, cel, 20);
                    }

                }
                // The first print argument is 0 or 1, depending on "dir".
                if (isHr)
                    printPP_cpcl.print(0, 1);
                else
                    printPP_cpcl.print(1, 1);
            } else if (printerinfo.contains("XT") || (!printerinfo.isEmpty() && ZK.contains(printerinfo))) {
                zpSDK = ((KDGApplication) context.getApplication()).printer;
                // Same drawing order as the cpclPrinter branch, images, lines, texts, then
                // barcodes, but texts use fontsizext and rotation 3 becomes the boolean flag of
                // drawBarCode.
                zpSDK.pageSetup(Math.round(mm2px(w_page)), Math.round(mm2px(h_page)));
                for (int i = 0; i < imglist.size(); i++) {
                    zpSDK.drawGraphic((int) imglist.get(i).getLeft(), (int) imglist.get(i).getTop(),
                            imglist.get(i).getSrc().getWidth(), imglist.get(i).getSrc().getHeight(), imglist.get(i).getSrc());
                }
                for (int i = 0; i < linelist.size(); i++) {
                    if (linelist.get(i).getLineType().equals("dotted"))
                        zpSDK.drawLine(2, (int) linelist.get(i).getStartX(), (int) linelist.get(i).getStartY(), (int) linelist.get(i).getEndX(), (int) linelist.get(i).getEndY(), false);
                    else
                        zpSDK.drawLine(2, (int) linelist.get(i).getStartX(), (int) linelist.get(i).getStartY(), (int) linelist.get(i).getEndX(), (int) linelist.get(i).getEndY(), true);
                }
                for (int i = 0; i < textlist.size(); i++) {
                    PrintBean.Texts st_text = textlist.get(i);
                    int fontWidth = 0;
                    if (st_text.getFontWeight().equals("bold"))
                        fontWidth = 1;
                    if (st_text.getRotation().equals("0"))
                        zpSDK.drawText(Math.round(st_text.getLeft()), Math.round(st_text.getTop()), Math.round(st_text.getWidth()),
                                Math.round(st_text.getHeight()), st_text.getStr(), fontsizext(st_text.getFontSize()), 0, fontWidth, false, false);
                    else
                        zpSDK.drawText(Math.round(st_text.getLeft() + st_text.getWidth() / 2), Math.round(st_text.getTop() + st_text.getWidth() / 2),
                                Math.round(st_text.getWidth()), Math.round(st_text.getHeight()), st_text.getStr(), fontsizext(st_text.getFontSize()), 1, fontWidth, false, false);

                }
                for (int i = 0; i < barcodelist.size(); i++) {
                    PrintBean.Barcode st_barcode = barcodelist.get(i);
                    int ww = 3;
                    if (st_barcode.getType() == 1) {
                        if (st_barcode.getWidth() < 35)
                            ww = 2;
                        String barcode = st_barcode.getValue();
                        if (barcode.trim().length() > 12) {
                            barcode = barcode.trim();
                            ww = 2;
                        }
                        if(st_barcode.getRotation() == 3)
                            zpSDK.drawBarCode((int) st_barcode.getLeft(), (int) st_barcode.getTop(), barcode, 1, true, ww, (int) st_barcode.getHeight());
                        else
                            zpSDK.drawBarCode((int) st_barcode.getLeft(), (int) st_barcode.getTop(), barcode, 1, false, ww, (int) st_barcode.getHeight());
                    } else if (st_barcode.getType() == 0) {
                        int cel = 3;
                        if (attribute.equals("4"))
                            cel = 4;
                        else if (st_barcode.getValue().contains("http://") || st_barcode.getValue().contains("https://"))
                            cel = 2;
                        if (highDensity)
                            cel = 10;
                        zpSDK.drawQrCode((int) st_barcode.getLeft(), (int) st_barcode.getTop(), st_barcode.getValue(), 0, cel, 20);
                    }

                }
                if (isHr)
                    zpSDK.print(0, 1);
                else
                    zpSDK.print(1, 1);
            }else if (printerinfo.contains("QR-588BT") || printerinfo.contains("QR-488BT")) {
            	// Commands are collected as byte arrays and sent in one sendCommands call at the
            	// end, so nothing reaches the printer until the whole page is built.
            	ArrayList<byte[]> list = new ArrayList<byte[]>();
                printPort = ((KDGApplication) context.getApplication()).qrHelper;
                QrCommandBuilder hr_qr_lib = new QrCommandBuilder();
                // A block of twelve zero bytes is sent first, ahead of the page setup.
                list.add(new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                // Page size in dots, then page info chosen by "dir", the start command, option,
                // density 6, speed 10 and a cleared page, all in that order before any drawing.
                list.add(hr_qr_lib.setPageSize(Math.round(mm2px(w_page)), Math.round(mm2px(h_page))));
                if(isHr)
                	list.add(hr_qr_lib.setPageInfo(0, 0));
                else
                	list.add(hr_qr_lib.setPageInfo(1, 0));
                list.add(hr_qr_lib.setStartCommand(true));//打印开始命令
                list.add(hr_qr_lib.setOption(true));
                list.add(hr_qr_lib.setDensity(6));
                list.add(hr_qr_lib.setSpeed(10));
                list.add(hr_qr_lib.clearPage());
                
                int offset = 0;
                // 页宽大于80mm时横向偏移32点，否则偏移135点
                if(w_page > 80)
                	offset = 32;
                else
                	offset = 135;
                // The horizontal offset is added to every x coordinate, for images, lines, texts
                // and barcodes alike, while y values are used unchanged.
                for (int i = 0; i < imglist.size(); i++) {
                	list.add(hr_qr_lib.printPicture((Math.round(imglist.get(i).getLeft()))+offset, (int)imglist.get(i).getTop(), imglist.get(i).getSrc()));
                }
                for (int i = 0; i < linelist.size(); i++) {
                    // The last drawLine argument is 1 for dotted lines and 0 for solid ones.
                    if (linelist.get(i).getLineType().equals("dotted"))
                        list.add(hr_qr_lib.drawLine(Math.round(linelist.get(i).getStartX())+offset, Math.round(linelist.get(i).getStartY()), Math.round(linelist.get(i).getEndX())+offset,
                                        Math.round(linelist.get(i).getEndY()), 2, 1));

                    else
                        list.add(hr_qr_lib.drawLine(Math.round(linelist.get(i).getStartX())+offset, Math.round(linelist.get(i).getStartY()), Math.round(linelist.get(i).getEndX())+offset,
                                        Math.round(linelist.get(i).getEndY()), 2, 0));
                }
                for (int i = 0; i < textlist.size(); i++) {
                    PrintBean.Texts st_text = textlist.get(i);
                    int bold = 0;
                    if (st_text.getFontWeight().equals("bold"))
                       bold = 1;
                    
                    // QR588fontsize picks a code that the switch turns into a font name and a
                    // scale used for both width and height; unknown codes fall back to the
                    // default. Example: size 22.68 gives code 2 and scale 1, and size 50 gives
                    // code 4 and scale 2.
                    int fontsize = QR588fontsize(st_text.getFontSize());
                    String ptype = "TSS24.BF2";
                    switch(fontsize){
	                    case 1:
	                    	ptype = "TSS16.BF2";
	                    	fontsize = 1;
	                    	break;
	                    case 2:
	                    	ptype = "TSS24.BF2";
	                    	fontsize = 1;
	                    	break;
	                    case 3:
	                    	ptype = "TSS32.BF2";
	                    	fontsize = 1;
	                    	break;
	                    case 4:
	                    	ptype = "TSS24.BF2";
	                    	fontsize = 2;
	                    	break;
	                    case 5:
	                    	ptype = "TSS32.BF2";
	                    	fontsize = 2;
	                    	break;
	                    case 6:
	                    	ptype = "TSS24.BF2";
	                    	fontsize = 3;
	                    	break;
	                    	default:
	                    	ptype = "TSS24.BF2";
	                    	fontsize = 1;
                    }
                    
                    // Unrotated text with a positive alpha goes to drawAlphaText with a fixed font
                    // and sizes instead of the computed ones; getNodes stores alpha as text, so
                    // "0.0" counts as no alpha. Rotated text is drawn at 270 degrees from the box
                    // centre.
                    if(st_text.getRotation().equals("0"))
                    	if(!TextUtils.isEmpty(st_text.getAlpha())&&Float.valueOf(st_text.getAlpha())>0)
                    		list.add(hr_qr_lib.drawAlphaText(Math.round(st_text.getLeft())+offset, Math.round(st_text.getTop()), "TSS32.BF2", 0, 5, 5,true, 8, st_text.getStr()));
                    	else
                    		list.add(hr_qr_lib.drawText(Math.round(st_text.getLeft())+offset, Math.round(st_text.getTop()), ptype, 0,true,fontsize,fontsize, Math.round(st_text.getWidth()),
                                Math.round(st_text.getFontSize()), bold == 1 ? true : false, st_text.getStr()));
                    else
                    	list.add(hr_qr_lib.drawText(Math.round(st_text.getLeft() + st_text.getWidth() / 2)+offset, Math.round(st_text.getTop() + st_text.getWidth() / 2), ptype, 270,
                                true, fontsize,fontsize, Math.round(st_text.getWidth()), Math.round(st_text.getFontSize()), bold == 1 ? true : false, st_text.getStr()));
                }
                for (int i = 0; i < barcodelist.size(); i++) {
                    PrintBean.Barcode st_barcode = barcodelist.get(i);
                    if (st_barcode.getType() == 1) {
                        // Module width starts at 6 for boxes taller than 100 dots holding fewer
                        // than 16 characters, else 4; under 35 mm gives 2, over 12 characters
                        // gives 4, and under 65 mm finally gives 2, so any box narrower than 65 mm
                        // prints at 2. Example: a 70 mm box 120 dots tall with a 14-character
                        // value starts at 6 and ends at 4.
                        String barcode = st_barcode.getValue().trim();
                        int ww = st_barcode.getHeight() > 100 && barcode.trim().length() < 16 ? 6 : 4;
                        if (st_barcode.getWidth() < 35)
                            ww = 2;
                        if (barcode.length() > 12)
                            ww = 4;
                        if (st_barcode.getWidth() < 65)
                            ww = 2;
                        // A stored rotation of 3 is sent as 90 degrees.
                        if(st_barcode.getRotation() == 3)
                        	list.add(hr_qr_lib.drawBarcode(Math.round(st_barcode.getLeft())+offset, (int)st_barcode.getTop(), 0, (int)st_barcode.getHeight(), 0, 90, ww, barcode));
                        else
                        	list.add(hr_qr_lib.drawBarcode(Math.round(st_barcode.getLeft())+offset, (int)st_barcode.getTop(), 0, (int)st_barcode.getHeight(), 0, 0, ww, barcode));
                    } else if (st_barcode.getType() == 0) {
                        // QR cell size is 4, or 8 with highDensity.
                        int cel = 4;
                        if (highDensity)
                            cel = 8;
                        
                        list.add(hr_qr_lib.drawQrCode(Math.round(st_barcode.getLeft())+offset, (int)st_barcode.getTop(), 3, 0, cel, st_barcode.getValue()));
                    }
                }
                
                // printPage(1) is the last command, then the whole list goes out at once.
                list.add(hr_qr_lib.printPage(1));
                printPort.sendCommands(list);
            }
        }
        // Reached once the file was saved, whichever model branch ran, including none.
        pageBitmap.recycle();
    }

    /**
     * Compares canonical paths, which resolve "..", "." and symbolic links, so a target is
     * accepted only if it really lies below base. Appending the separator to base keeps a sibling
     * such as /sdcard/println2/x from counting as inside /sdcard/println. Any IOException rejects
     * the target.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Visits node and then each child element in document order, so a parent's attributes are
     * handled before its children. The recognised names are page, line, layout, text, image and
     * barcode; any other element is only descended into. Because layout only stores a box that
     * later elements read, each text, image or barcode must follow its layout in document order.
     */
    public static void getNodes(Element node) {
        if (node.getName().equals("page")) {
            List list = node.attributes();
            for (Iterator iter = list.iterator(); iter.hasNext(); ) {
                Attribute attribute = (Attribute) iter.next();
                String str_name = attribute.getName();
                String str_value = attribute.getValue();

                if (str_name.equals("width")) {
                    w_page = Float.parseFloat(str_value);
                }
                if (str_name.equals("height")) {
                    h_page = Float.parseFloat(str_value);
                }
                // This runs after every attribute, so once both sizes are positive a fresh white
                // RGB_565 bitmap, canvas and paint are made each time, and the last one, built
                // with the final sizes, is kept. Example: 100 by 150 mm gives 799 by 1198 dots.
                if (mm2px(w_page) > 0 && mm2px(h_page) > 0) {
                    pageBitmap = Bitmap.createBitmap((int) mm2px(w_page), (int) mm2px(h_page), Bitmap.Config.RGB_565);
                    canvas = new Canvas(pageBitmap);
                    canvas.drawColor(Color.WHITE);

                    paint = new Paint();
                    // The paint starts transparent with stroke 3; each line element sets it to
                    // black before drawing.
                    paint.setColor(Color.TRANSPARENT);
                    paint.setStrokeWidth(3);
                    paint.setFilterBitmap(true);
                }
            }
        }
        if (node.getName().equals("line")) {
            String line_style = "";
            String line_style_size = "";
            List list = node.attributes();
            for (Iterator iter = list.iterator(); iter.hasNext(); ) {
                Attribute attribute = (Attribute) iter.next();
                String str_name = attribute.getName();
                String str_value = attribute.getValue();
                if (str_name.equals("startX")) {
                    startX = Float.parseFloat(str_value);
                }
                if (str_name.equals("startY")) {
                    startY = Float.parseFloat(str_value);
                }
                if (str_name.equals("endX")) {
                    endX = Float.parseFloat(str_value);
                }
                if (str_name.equals("endY")) {
                    endY = Float.parseFloat(str_value);
                }
                // A style containing "dotted" puts an 8-on, 8-off dash on the shared paint, and
                // any other style clears it; a line without a style attribute keeps whatever dash
                // the previous line left.
                if (str_name.equals("style")) {
                    if (str_value.contains("dotted")) {
                        float[] f = {8, 8, 8, 8};
                        PathEffect pathEffect = new DashPathEffect(f, 1);
                        paint.setPathEffect(pathEffect);
                    } else
                        paint.setPathEffect(null);
                    // Style is a "key:value;key:value" list; fontSize sets the thickness, and
                    // lineType is stored for the command branches, which compare it with "dotted".
                    String[] stylesstr = str_value.split(";");
                    for (int i = 0; i < stylesstr.length; i++) {
                        String[] styles = stylesstr[i].split(":");
                        if (styles[0].equals("fontSize")) {
                            line_style_size = styles[1];
                        } else if (styles[0].equals("lineType")) {
                            line_style = styles[1];
                        }
                    }
                }
                if (str_name.equals("editor:_deg_")) {
                    vertical = true;
                }
            }
            // The stroke is the fontSize number times 3 dots, or 3 without one. Example:
            // fontSize:2 gives 6. A size that is not an integer throws NumberFormatException.
            if (!line_style_size.equals(""))
                paint.setStrokeWidth(Integer.parseInt(line_style_size) * 3);
            else
                paint.setStrokeWidth(3);

            paint.setColor(Color.BLACK);
            // The line is drawn and recorded with coordinates in dots.
            canvas.drawLine(mm2px(startX), mm2px(startY), mm2px(endX), mm2px(endY), paint);
            PrintBean.Line line = new PrintBean.Line();
            line.setStartX(mm2px(startX));
            line.setStartY(mm2px(startY));
            line.setEndX(mm2px(endX));
            line.setEndY(mm2px(endY));
            line.setLineType(line_style);
            line.setVertical(vertical);
            linelist.add(line);

        }
        // Stores the box for the elements that follow; an attribute missing here keeps the value
        // from the previous layout.
        if (node.getName().equals("layout")) {
            List list = node.attributes();
            for (Iterator iter = list.iterator(); iter.hasNext(); ) {
                Attribute attribute = (Attribute) iter.next();
                String str_name = attribute.getName();
                String str_value = attribute.getValue();
                if (str_name.equals("left")) {
                    left = Float.parseFloat(str_value);
                }
                if (str_name.equals("top")) {
                    top = Float.parseFloat(str_value);
                }
                if (str_name.equals("width")) {
                    width = Float.parseFloat(str_value);
                }
                if (str_name.equals("height")) {
                    height = Float.parseFloat(str_value);
                }
            }
        }
        if (node.getName().equals("text")) {
            List list = node.attributes();
            // Defaults are size "8", rotation "0" and empty strings for the rest; style keys that
            // are absent keep these values.
            String fontSizeStr = "8";
            String fontWeight = "";
            String fontFamily = "";
            String backgroundColor = "";
            String fontColor = "";
            String fontAlign = "";
            float alpha = 0;
            String alignFloat = "";
            String rotation = "0";
            String mark = "";
            for (Iterator attrIt = list.iterator(); attrIt.hasNext(); ) {
                Attribute attribute = (Attribute) attrIt.next();
                String str_name = attribute.getName();
                String str_value = attribute.getValue();
                if (str_name.equals("style")) {//style
                    String[] stylesstr = str_value.split(";");
                    for (int i = 0; i < stylesstr.length; i++) {
                        String[] styles = stylesstr[i].split(":");
                        if (styles[0].equals("fontSize")) {
                            fontSizeStr = styles[1];
                        }
                        if (styles[0].equals("fontColor")) {
                            fontColor = styles[1];
                        }
                        if (styles[0].equals("fontWeight")) {
                            fontWeight = styles[1];
                        }
                        if (styles[0].equals("backgroundColor")) {
                            backgroundColor = styles[1];
                        }
                        if (styles[0].equals("fontFamily")) {
                            fontFamily = styles[1];
                        }
                        if (styles[0].equals("align")) {
                            fontAlign = styles[1];
                        }
                        if (styles[0].equals("valign")) {
                            alignFloat = styles[1];
                        }
                        if (styles[0].equals("alpha")) {
                            alpha = Float.parseFloat(styles[1]);
                        }
                        if (styles[0].equals("rotation")) {
                            rotation = styles[1];
                        }
                    }
                }
                // An attribute whose value equals this marker string turns the element into a
                // watermark, and its trimmed text is rendered as an image rather than laid out as
                // normal text.
                if (str_value.equals("二段码水印")) {
                    mark = node.getTextTrim();
                }
            }
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.BLACK);
            textPaint.setAntiAlias(true);
            // The size is in points: a millimetre value times 72 / 25.4, so "8" gives about 22.68;
            // "auto" or an empty size starts at 190 and is fitted below.
            float fontSize = 190;
            if (!fontSizeStr.equals("auto") && !TextUtils.isEmpty(fontSizeStr))
                fontSize = Float.valueOf(fontSizeStr) * 72f / 25.4f;
            textPaint.setTextSize(fontSize);
            if (fontWeight.equals("bold"))
                textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            else
                textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            // Every "%%" is removed from the text.
            content = node.getTextTrim();
            content = content.replaceAll("%%", "");

            // The watermark is rendered twice at size 120 into box-sized images passed through
            // applyCheckerMask, with 0 for the copy kept for printers and 1 for the copy drawn on
            // the page bitmap. content is then cleared, so the layout below draws nothing,
            // although an empty text entry is still recorded.
            if (!TextUtils.isEmpty(mark)) {
                Bitmap dst = BitmapUtils.applyCheckerMask(createTextImage(Math.round(mm2px(width)), Math.round(mm2px(height)), 120, mark), 0);
                PrintBean.Img img = new PrintBean.Img();
                img.setTop(mm2px(top));
                img.setHeight(mm2px(height));
                img.setLeft(mm2px(left));
                img.setWidth(mm2px(width));
                img.setSrc(dst);
                imglist.add(img);

                Bitmap b = BitmapUtils.applyCheckerMask(createTextImage(Math.round(mm2px(width)), Math.round(mm2px(height)), 120, mark), 1);
                canvas.drawBitmap(b, mm2px(left), mm2px(top), null);
                b.recycle();
                content = "";
            }

            // t is the unrotated top in dots; it is the translate target for unrotated text and
            // the top stored for printers.
            float t = mm2px(top);
            Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;
            if (fontAlign.equals("center")) {
                align = Layout.Alignment.ALIGN_CENTER;
            } else if (fontAlign.equals("right")) {
                align = Layout.Alignment.ALIGN_CENTER;
            }
            // Any non-empty fontColor, whatever its value, makes the text white, and a non-empty
            // backgroundColor fills the box black, so together they give white on black.
            if (!TextUtils.isEmpty(fontColor)) {
                textPaint.setColor(Color.WHITE);
            } else
                textPaint.setColor(Color.BLACK);
            if (alpha > 0)
                textPaint.setAlpha((int) (alpha * 225));
            // StaticLayout wraps the text to the box width in dots, with a line spacing multiplier
            // of 1 and no extra spacing.
            StaticLayout layout = new StaticLayout(content, textPaint, (int) mm2px(width), align, 1, 0, false);
            if (!TextUtils.isEmpty(backgroundColor)) {
                Paint p = new Paint();
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                canvas.drawRect(new RectF(mm2px(left), t, mm2px(width + left), mm2px(height + top)), p);
            }

            // Each pass measures line count times the font's top-to-bottom height, moves the size
            // 0.3 toward the box height and rebuilds the layout, stopping within 20 dots or after
            // 999 passes, so the size can move by at most about 300. Example: a 10 mm box is about
            // 80 dots tall, so fitting stops once the text is about 60 to 100 dots high.
            if (fontSizeStr.equals("auto")) {
                // 逐步调整字号, 使文本高度接近区域高度
                float text_height = layout.getLineCount() * (textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top);
                int t_ = 1;
                while (Math.abs(text_height - mm2px(height)) > 20 && t_ < 1000) {
                    text_height = layout.getLineCount() * (textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top);
                    if (text_height > mm2px(height)) {
                        fontSize -= 0.3f;
                    } else if (text_height < mm2px(height)) {
                        fontSize += 0.3f;
                    }
                    textPaint.setTextSize(fontSize);
                    t_++;
                    layout = new StaticLayout(content, textPaint, (int) mm2px(width), align, 1, 0, false);
                }
            } else
                fontSize = Float.valueOf(fontSizeStr) * 72f / 25.4f;
            // save and restore keep the translate and rotate local to this text; rotated text
            // pivots on left + width/2 and top + width/2 in millimetres, the same anchor the
            // printer branches use.
            canvas.save();
            if (!rotation.equals("0")) {
                canvas.translate(mm2px(left + width / 2), mm2px(top + width / 2));
                canvas.rotate(Float.parseFloat(rotation));
            } else {
                canvas.translate(mm2px(left), t);
            }
            layout.draw(canvas);
            canvas.restore();
            // The record holds position and size in dots, the computed text size, and style values
            // as strings; alpha is stored as text such as "0.0".
            PrintBean.Texts text = new PrintBean.Texts();
            text.setStr(content);
            text.setWidth(mm2px(width));
            text.setHeight(mm2px(height));
            text.setRotation(rotation);
            text.setLeft(mm2px(left));
            text.setTop(t);
            text.setFontSize(fontSize);
            text.setAlpha(String.valueOf(alpha));
            text.setAlign(fontAlign);
            text.setFontFamily(fontFamily);
            text.setFontWeight(fontWeight);
            text.setValign(alignFloat);
            textlist.add(text);
        } else if (node.getName().equals("image")) {
            // The rotation from style is an integer number of degrees.
            List list = node.attributes();
            int rotation = 0;
            for (Iterator iter = list.iterator(); iter.hasNext(); ) {
                Attribute attribute = (Attribute) iter.next();
                String str_name = attribute.getName();
                String str_value = attribute.getValue();
                if (str_name.equals("style")) {
                    String[] stylesstr = str_value.split(";");
                    for (int i = 0; i < stylesstr.length; i++) {
                        String[] styles = stylesstr[i].split(":");
                        if (styles[0].equals("rotation")) {
                            rotation = Integer.parseInt(styles[1]);
                        }
                    }
                }
                // The image is loaded synchronously at the box size in dots, then cropped and
                // scaled to exactly that size by extractThumbnail; a load error is only logged.
                if (str_name.equals("src")) {
                    src = str_value;
                    ImageSize targetImageSize = new ImageSize(Math.round(mm2px(width)), Math.round(mm2px(height)));
                    try {
                        image = ImageLoader.getInstance().loadImageSync(src, targetImageSize);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    image = ThumbnailUtils.extractThumbnail(image, Math.round(mm2px(width)), Math.round(mm2px(height)));
                }
            }
            // A positive rotation rotates the bitmap with filtering, so 90 degrees swaps its width
            // and height; a NullPointerException from a missing image is only logged.
            if (rotation > 0) {
                try {
                    Matrix m = new Matrix();
                    m.postScale(1f, 1f);
                    m.postRotate(rotation);
                    image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m, true);
                } catch (NullPointerException e) {
                    Log.e("drawBitmap error:", e.toString());
                }
            }
            // The image is drawn at the box corner in dots; a null image from a failed load makes
            // drawBitmap throw.
            canvas.drawBitmap(image, mm2px(left), mm2px(top), null);
            PrintBean.Img img = new PrintBean.Img();
            img.setTop(mm2px(top));
            img.setHeight(mm2px(height));
            img.setLeft(mm2px(left));
            img.setWidth(mm2px(width));
            img.setSrc(image);
            imglist.add(img);
        } else if (node.getName().equals("barcode")) {
            // The record's width stays in millimetres while its position and height are in dots.
            PrintBean.Barcode barcode = new PrintBean.Barcode();
            List list = node.attributes();
            String content2 = "";
            String type = "";
            String hideText = "";
            String rotationSr = "";
            int rotation = 0;
            for (Iterator iter = list.iterator(); iter.hasNext(); ) {
                Attribute attribute = (Attribute) iter.next();
                String str_name = attribute.getName();
                String str_value = attribute.getValue();
                // The type is decided by any attribute whose value is exactly code128 or qrcode,
                // whatever that attribute's name is; with neither, no new bitmap is made for the
                // element.
                if (str_name.equals("value"))
                    content2 = str_value;

                if (str_value.equals("code128"))
                    type = "barcode";
                else if(str_value.equals("qrcode"))
                    type = "qrcode";

                if (str_name.equals("style")) {
                    String[] stylesstr = str_value.split(";");
                    for (int i = 0; i < stylesstr.length; i++) {
                        String[] styles = stylesstr[i].split(":");
                        if (styles[0].equals("hideText")) {
                            hideText = styles[1];
                        }
                        if (styles[0].equals("rotation")) {
                            rotationSr = styles[1];
                        }
                    }
                }
                // rotationSr is parsed again after every attribute once it is set; a value that is
                // not an integer throws NumberFormatException.
                if(!TextUtils.isEmpty(rotationSr))
                    rotation = Integer.parseInt(rotationSr);

            }
            // With no value attribute, the trimmed element text is used with "&amp;" turned back
            // into "&".
            if (TextUtils.isEmpty(content2)) {
                String str_value = node.getTextTrim();
                str_value = str_value.replaceAll("&amp;", "&");
                content2 = str_value;
            }
            barcode.setValue(content2);

            // w stays in millimetres and h is in dots; the command branches compare the width
            // against millimetre limits such as 35, 50 and 65.
            float w = width;
            float h = mm2px(height);
            if (type.equals("barcode")) {
                if (!TextUtils.isEmpty(content2)) {
                    // hideText "true" makes the barcode fill the whole box with no caption.
                    if (hideText.equals("true")) {
                        try{
                            image = BarcodeUtils.createCode128(content2,(int) mm2px(width), (int) mm2px(height));
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // 条码占区域上部4/5, 下部1/5绘制条码文字
                        try {
                            image = BarcodeUtils.createCode128(content2, (int) mm2px(width), (int) mm2px(height - height / 5));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        w = width;
                        h = mm2px(height - height / 5);
                        String showText = "";
                        // Short values are spaced out: the value needs fewer than 15 characters
                        // and either a box at least 40 mm wide or at most 8 characters. Example:
                        // "AB12" becomes "A B 1 2 " with a trailing space.
                        if (content2.length() < 15 && (width >= 40 || content2.length() <= 8))
                            showText = appendSpace(content2);
                        else
                            showText = content2;
                        TextPaint textPaint = new TextPaint();
                        textPaint.setColor(Color.BLACK);
                        textPaint.setAntiAlias(true);
                        // Caption fitting starts at size 50 and uses the same 0.3-step loop as
                        // auto text, aiming at one fifth of the box height.
                        float fontSize = 50;
                        textPaint.setTextSize(fontSize);
                        StaticLayout layout = new StaticLayout(showText, textPaint, (int) mm2px(width), Layout.Alignment.ALIGN_CENTER, 1, 0, true);
                        float text_height = layout.getLineCount() * (textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top);
                        int t = 1;
                        while (Math.abs(text_height - mm2px(height / 5)) > 20 && t < 1000) {
                            text_height = layout.getLineCount() * (textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top);
                            if (text_height > mm2px(height / 5)) {
                                fontSize -= 0.3f;
                            } else if (text_height < mm2px(height / 5)) {
                                fontSize += 0.3f;
                            }
                            textPaint.setTextSize(fontSize);
                            t++;
                            layout = new StaticLayout(showText, textPaint, (int) mm2px(width), Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                        }
                        canvas.save();
                        canvas.translate(mm2px(left), mm2px(top + height * 4 / 5));
                        layout.draw(canvas);
                        canvas.restore();
                        // The caption is recorded as its own text so the command branches print it
                        // themselves; its stored width is mm2px of twice the box width, and its
                        // height is the whole box.
                        PrintBean.Texts text = new PrintBean.Texts();
                        text.setStr(showText);
                        text.setWidth(mm2px(width * 2));
                        text.setHeight(mm2px(height));
                        text.setLeft(mm2px(left));
                        text.setTop(mm2px(top + height * 4 / 5));
                        text.setFontSize(fontSize);
                        text.setAlpha("");
                        text.setAlign("");
                        text.setFontFamily("");
                        text.setFontWeight("");
                        text.setValign("");
                        text.setRotation("0");
                        textlist.add(text);
                    }
                    // Type 1 marks Code 128 and type 0 marks QR for the printer branches; an empty
                    // value sets neither.
                    barcode.setType(1);
                }
            } else if (type.equals("qrcode")) {
                if (!TextUtils.isEmpty(content2)) {
                    try {
                        // createQrCode is given only the box width in dots.
                        image = BarcodeUtils.createQrCode(content2, (int) mm2px(width));
                    } catch (WriterException ex) {
                        ex.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    barcode.setType(0);
                }
            }

            // Any non-zero rotation rotates the bitmap, draws it one image width right of and one
            // image width above the box corner, and records rotation 3 with y set to top plus
            // twice the image width. Example: a 100-dot-wide rotated image at left 50 and top 200
            // is drawn at 150, 100 and recorded at 150, 400.
            if (!TextUtils.isEmpty(content2)) {
                float x=0,y=0;
                if (rotation != 0) {
                    Matrix m = new Matrix();
                    m.postScale(1, 1);
                    m.postRotate(rotation);
                    image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m, true);
                    Bitmap qr = image;
                    canvas.drawBitmap(qr, mm2px(left)+image.getWidth(), mm2px(top)-image.getWidth(), null);
                    x = mm2px(left)+image.getWidth();
                    y = mm2px(top)+image.getWidth()*2;
                    barcode.setRotation(3);
                } else {
                    canvas.drawBitmap(image, mm2px(left), mm2px(top), null);
                    x = mm2px(left);
                    y = mm2px(top);
                    barcode.setRotation(0);
                }
                barcode.setLeft(x);
                barcode.setTop(y);
                barcode.setWidth(w);
                barcode.setHeight(h);
                barcodelist.add(barcode);
            }
        }
        // Children are handled after the node itself, which gives the depth-first, document-order
        // walk.
        List list2 = node.elements();
        for (Iterator iter2 = list2.iterator(); iter2.hasNext(); ) {
            Element child_node = (Element) iter2.next();
            getNodes(child_node);
        }

    }

    /**
     * Draws text in bold sans-serif black on a transparent ARGB_8888 bitmap of w by h. The x start
     * assumes each character is about fontSize wide and centres on that estimate, and the baseline
     * sits a quarter of fontSize above the bottom. Example: w 400 with four characters at 120
     * starts at 200 - 240 = -40, with the baseline at h - 30.
     */
    public static Bitmap createTextImage(int w, int h, int fontSize, String text) {
        Bitmap bitmap = Bitmap
                .createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        Paint p = new Paint();
        p.setColor(Color.BLACK);//默认为黑色
        p.setTextSize(fontSize);
        p.setFakeBoldText(true);
        p.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        int startX = w / 2 - text.length() * fontSize / 2;
        canvas.drawText(text, startX, h - fontSize / 4, p);
        canvas.save();
        canvas.restore();
        return bitmap;
    }

    /**
     * Returns a string twice as long with a space after every character, including the last; an
     * empty input gives an empty string. Example: "123" becomes "1 2 3 ".
     */
    public static String appendSpace(String src) {
        int len = src.length();
        char[] dst = new char[len << 1];
        for (int i = 0, j = 0; i < len; ) {
            dst[j++] = src.charAt(i++);
            dst[j++] = ' ';
        }
        return new String(dst);
    }

    /**
     * Ignores the model name and hands the text to a new BluetoothPrinter for the saved address,
     * printing only if connect succeeds. getRemoteDevice throws IllegalArgumentException when the
     * saved address is not a valid Bluetooth address, and getDefaultAdapter returns null on a
     * device without Bluetooth.
     */
    public static void print_cpcl(Context context, String data) {
        String btdevice = PreferenceUtils.getString2("bt_address", "");
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice mBluetoothDevice = mBtAdapter.getRemoteDevice(btdevice);
        BluetoothPrinter printer = new BluetoothPrinter(context, mBluetoothDevice.getAddress(), data);
        if (printer.connect()) {
            printer.print();
        }

    }

    /**
     * mm转化为像素
     * 按每英寸203像素点计算
     */
    private static float mm2px(float mm) {
        // 0.03937008 is inches per millimetre, so the factor is about 7.992 dots per millimetre at
        // 203 dots per inch. Example: 50 mm gives 399.6 dots, which callers round or truncate.
        return mm * 203 * 0.03937008f;
    }

    /**
     * Maps the text size to a helper font code by band: under 18 gives 55, 18 to under 26 gives 8,
     * 26 to under 56 gives 4, and 56 or more gives 5, which zoomImage turns into double-width 8. A
     * NaN size fails every test and gives 3.
     */
    private static int HMfontsize(float f) {
        if (f < 18)
            return 55;
        else if (18 <= f && f < 26)
            return 8;
        else if (26 <= f && f < 56)
            return 4;
        else if (56 <= f)
            return 5;
        else
            return 3;
    }
    
    /**
     * 588BT适配的字体大小计算
     */
    private static int QR588fontsize(float f) {
        // Bands of the text size: under 18 gives 1, 18 to under 32 gives 2, 32 to under 48 gives
        // 3, 48 to under 64 gives 4, 64 to under 72 gives 5, and 72 to under 120 gives 6; 120 and
        // above, and NaN, give 2.
        if (f < 18)
            return 1;
        else if (18 <= f && f < 32)
            return 2;
        else if (32 <= f && f < 48)
            return 3;
        else if (48 <= f && f < 64)
            return 4;
        else if (64 <= f && f < 72)
            return 5;
        else if (72 <= f && f < 120)
            return 6;
        else
            return 2;
    }


    /**
     * CPCL打印机字体大小计算
     */
    private static int fontsize(float f) {
        // Same bands and codes as QR588fontsize, used by the cpclPrinter branch; sizes of 120 and
        // up, and NaN, fall back to 2.
        if (f < 18)
            return 1;
        else if (18 <= f && f < 32)
            return 2;
        else if (32 <= f && f < 48)
            return 3;
        else if (48 <= f && f < 64)
            return 4;
        else if (64 <= f && f < 72)
            return 5;
        else if (72 <= f && f < 120)
            return 6;
        else
            return 2;
    }

    /**
     * 中崎字体差别
     */
    private static int fontsizext(float f) {
        // Same bands as fontsize except that 64 to under 72 gives 7 rather than 5; the zpSDK
        // branch uses it.
        if (f < 18)
            return 1;
        else if (18 <= f && f < 32)
            return 2;
        else if (32 <= f && f < 48)
            return 3;
        else if (48 <= f && f < 64)
            return 4;
        else if (64 <= f && f < 72)
            return 7;
        else if (72 <= f && f < 120)
            return 6;
        else
            return 2;
    }


    /**
     * 与网页交互打印的js接口
     */
    public static class WebPrintBridge {
        /**
         * Receives the page's requests as messages, so the work runs on the handler's own thread.
         */
        private Handler hand;
        /**
         * Forces both logo flags on in getData even when the print_logo preference is off.
         */
        private boolean topLogo;

        public WebPrintBridge(Handler hand, boolean topLogo) {
            this.hand = hand;
            this.topLogo = topLogo;
        }

        /**
         * 向页面提供运单数据以及模板
         *
         * @return json字符串
         */
        @JavascriptInterface
        public String getData() {
            // Builds JSON text with four percent-encoded fields, data, tpl, cfg and cus_tpl, which
            // the page has to decode itself. parsejson or parseqr must have set data first;
            // otherwise data is null and toString throws.
            String jsoncfg = "";
            // The logo flags are on when either the print_logo preference or the constructor flag
            // is set, and the two flags are always equal.
            boolean setTopLogo = PreferenceUtils.getBoolean2("print_logo", false);
            if (setTopLogo || topLogo)
                jsoncfg = "{\"needTopLogo\":true,\"needBottomLogo\":true}";
            else
                jsoncfg = "{\"needTopLogo\":false,\"needBottomLogo\":false}";
            String tpl1 = StringUtils.urlEncode(tpl);
            String cus_tpl1 = StringUtils.urlEncode(cus_tpl);
            // Single quotes are used while building and swapped for double quotes afterwards; the
            // swap covers the whole string, so it relies on the encoded values holding no raw
            // single quote.
            String json = "{'data':'" + StringUtils.urlEncode(data.toString()) +
                    "','tpl':'" + tpl1 + "','cfg':'" + StringUtils.urlEncode(jsoncfg) +
                    "','cus_tpl':'" + cus_tpl1 +
                    "'}";
            json = json.replaceAll("'", "\"");
            // Every "+" in the finished string becomes "%20", so a space encoded as "+" decodes
            // back to a space under plain percent-decoding.
            json = json.replaceAll("\\+", "%20");
            return json;
        }

        /**
         * 将模板的html值转交到handler中主线程运行
         */
        @JavascriptInterface
        public void parsetpl(String datastr) {
            // JavaScript interface methods run on a WebView background thread, so the template
            // result is passed on as message 100, with the text under "res", for the handler's
            // thread to act on.
            Message msg = Message.obtain();
            msg.what = 100;
            Bundle data = new Bundle();
            data.putString("res", datastr);
            msg.setData(data);
            hand.sendMessage(msg);
        }

        /**
         * 页面toast提示
         */
        @JavascriptInterface
        public void toast(String text) {
            // The same hand-off as parsetpl, using message code 4.
            Message msg = Message.obtain();
            msg.what = 4;
            Bundle data = new Bundle();
            data.putString("res", text);
            msg.setData(data);
            hand.sendMessage(msg);
        }
    }
}
