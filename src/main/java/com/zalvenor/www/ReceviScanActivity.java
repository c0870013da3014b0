/*
 * Scans a code with the camera and submits it to the server for the order given in the launch
 * intent. onCreate reads the mode, order id and total from the intent extras. It then builds a
 * CaptureManager over the preview views and asks for camera permission. Each decoded code reaches
 * onSuccess, which pauses scanning and sends either a confirm or a transfer request. Each network
 * callback turns the reply into a Message for resultHandler, which dismisses the shared loading
 * dialog and then either finishes the activity or resumes scanning.
 */
package com.zalvenor.www;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.Result;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.scan.CaptureManager;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.ResultCallback;
import com.zalvenor.www.util.StringUtils;

import java.util.List;

import okhttp3.Cookie;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks;

/**
 * Serves as its own click listener, scan-result callback and permission callback, so
 * CaptureManager and EasyPermissions report back into this instance.
 */
public final class ReceviScanActivity extends Activity implements View.OnClickListener, ResultCallback, PermissionCallbacks {

	SurfaceView previewView = null;

	View captureContainer;
	static public int counter = 0;
	View cropView;

    ImageView scanLine;
    private static final int REQUEST_CAMERA_PERMISSION = 1001;
    private CaptureManager capture;
    
	private int scanFlags;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_scan_code);

		// Handed to CaptureManager as its flags argument inside initViews, so it has to be
		// assigned before initViews runs.
		scanFlags = 512;
		// The "tag", "id" and "total" extras are expected here. A "tag" of "1" routes scans to
		// confirmOrder. Any other value routes them to transferOrder and is also sent with that
		// request.
		scanMode = getIntent().getExtras().getString("tag");
		orderId = getIntent().getExtras().getString("id");
		totalAmount = getIntent().getExtras().getString("total");
		
		initViews();
	      // Without permission this only starts the request; capture is restarted by
	      // onPermissionsGranted once the user allows it.
	      applyPermissionsCamera();

	}

	void initViews() {
		findViewById(R.id.headtext).setOnClickListener(this);

		previewView = (SurfaceView) findViewById(R.id.capture_preview);
		captureContainer = findViewById(R.id.capture_container);
		cropView = findViewById(R.id.capture_crop_view);
		scanLine = (ImageView) findViewById(R.id.capture_scan_line);

		returnButton = (ImageView)findViewById(R.id.authorize_return);
		returnButton.setOnClickListener(this);
          
        // Because this activity is passed as the callback, decoded codes arrive in onSuccess and
        // capture failures in onError.
        capture = new CaptureManager(this, previewView, captureContainer, cropView, scanLine, scanFlags, this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onResume always follows onCreate, so capture has been built by the time this runs.
		capture.resume();
	}

	@Override
	public void onPause() {
		// Capture is paused before super.onPause, mirroring onResume, which resumes it after
		// super.
		capture.pause();
		super.onPause();
	}

	ImageView returnButton;
	TextView titleText, subtitleText, hintText;
	TextView tipText, statusText;
	private Dialog loadingDialog;

	@Override
	public void onSuccess(final Result result, Bundle bundle) {		
		final String qrstring = result.getText();
		 // Pausing stops further decodes while the request for this code is pending; the failure
		 // paths below resume it.
		 capture.pause();

		
		// Requires the "tag" extra to be present, since equals is called on the value read from
		// it.
		if(scanMode.equals("1")) 
		submitOrder(qrstring);
		else submitTransfer(qrstring);
	}
	
	/**
	 * Handles the reply like submitOrder, except that a zero code becomes message 4. resultHandler
	 * treats message 4 like any unlisted value: it dismisses the dialog and resumes scanning.
	 */
	private void startPayment(String payCode) {
		
		this.loadingDialog = ExpressApi.createLoadingDialog(this, "支付宝支付等待，请稍后...");
         this.loadingDialog.show();
         String username = PreferenceUtils.getString2("username","");
         String token = PreferenceUtils.getString2("token","");
         username = StringUtils.encode(username);
         ExpressApi.getInstance().payOrder(
        		 username,token,orderId,payCode, new OkHttpDns.Callback(){

			@Override
			public void execute(int code, String text, List<Cookie> headers) {
				// Only -1 carries a JSON body with "code" and "info". -3 and every other value are
				// forwarded to resultHandler as the message's what.
				if(code==-1){					
					System.out.println(text);
					JSONObject jo = JSON.parseObject(text);
					// A missing or non-numeric "code" makes parseInt throw NumberFormatException.
					final int retcode = Integer.parseInt(jo.getString("code"));
					final String message = jo.getString("info");
					// Example: "code":"-2" shows the info text, dismisses the dialog and resumes
					// scanning. The work is posted so that it runs on the thread that owns
					// resultHandler.
					if(retcode <0) {
						resultHandler.post(new Runnable(){
							public void run() {
								System.out.println(message);
								ToastUtils.show(ReceviScanActivity.this, message);
								if (loadingDialog != null) {
		        	                  loadingDialog.dismiss();
		        	                  
		        	          }
								capture.resume();
								
							}
						});
						
						return;
					}
					Message msg=new Message();
					if (retcode==0){
						msg.what=4;
						Bundle bundle=new Bundle();
						bundle.putString("res", message);
						msg.setData(bundle);
	  		    		resultHandler.sendMessage(msg);
					}
					else if (retcode==2) {
						msg.what=2;
					resultHandler.sendMessage(msg);
							 }
				}else if(code==-3) {
					Message msg=new Message();
			          msg.what=3;
			          resultHandler.sendMessage(msg);
				}else
				resultHandler.sendEmptyMessage(code);
			}
        }, this);
	}
	
	private String orderId = "";
	private String totalAmount = "";
	private void submitOrder(String code) {

		this.loadingDialog = ExpressApi.createLoadingDialog(this, "正在请求，请稍后...");
         this.loadingDialog.show();
        String username = PreferenceUtils.getString2("username","");
        String token = PreferenceUtils.getString2("token","");
        
        username = StringUtils.encode(username);
        ExpressApi.getInstance().confirmOrder(
        		username,token,orderId,totalAmount,code, 
        		new OkHttpDns.Callback(){

			@Override
			public void execute(int code, String text, List<Cookie> headers) {
				if(code==-1){					
					System.out.println(text);
					JSONObject jo = JSON.parseObject(text);
					// Integer.parseInt requires "code" to be a whole number in the reply.
					final int retcode = Integer.parseInt(jo.getString("code"));
					final String message = jo.getString("info");
					if(retcode <0) {
						resultHandler.post(new Runnable(){
							public void run() {
								System.out.println(message);
								ToastUtils.show(ReceviScanActivity.this, message);
								if (loadingDialog != null) {
		        	                  loadingDialog.dismiss();
		        	                  
		        	          }
								capture.resume();
								
							}
						});
						
						return;
					}
					Message msg=new Message();
					// Example: "code":"0" sends message 1 with info under "res", and resultHandler
					// then closes the screen. "code":"2" sends message 2, which falls to the
					// default branch and resumes scanning. Positive codes other than 0 and 2 post
					// no message.
					if (retcode==0){
						msg.what=1;
						Bundle bundle=new Bundle();
						bundle.putString("res", message);
						msg.setData(bundle);
	  		    		resultHandler.sendMessage(msg);
					}
					else if (retcode==2) {
						msg.what=2;
					resultHandler.sendMessage(msg);
							 }
				}else if(code==-3) {
					Message msg=new Message();
			          msg.what=3;
			          resultHandler.sendMessage(msg);
				}else
				resultHandler.sendEmptyMessage(code);
			}
        }, this);
	}

	private void submitTransfer(String code) {

		this.loadingDialog = ExpressApi.createLoadingDialog(this, "正在请求，请稍后...");
         this.loadingDialog.show();
        String username = PreferenceUtils.getString2("username","");
        String token = PreferenceUtils.getString2("token","");
        
        username = StringUtils.encode(username);
        // Unlike confirmOrder, this request also carries scanMode; the reply handling below is
        // identical.
        ExpressApi.getInstance().transferOrder(
        		username,token,orderId,totalAmount,code,scanMode, 
        		new OkHttpDns.Callback(){

			@Override
			public void execute(int code, String text, List<Cookie> headers) {
				if(code==-1){					
					System.out.println(text);
					JSONObject jo = JSON.parseObject(text);
					final int retcode = Integer.parseInt(jo.getString("code"));
					final String message = jo.getString("info");
					if(retcode <0) {
						resultHandler.post(new Runnable(){
							public void run() {
								System.out.println(message);
								ToastUtils.show(ReceviScanActivity.this, message);
								if (loadingDialog != null) {
		        	                  loadingDialog.dismiss();
		        	                  
		        	          }
								capture.resume();
								
							}
						});
						
						return;
					}
					Message msg=new Message();
					if (retcode==0){
						msg.what=1;
						Bundle bundle=new Bundle();
						bundle.putString("res", message);
						msg.setData(bundle);
	  		    		resultHandler.sendMessage(msg);
					}
					else if (retcode==2) {
						msg.what=2;
					resultHandler.sendMessage(msg);
							 }
				}else if(code==-3) {
					Message msg=new Message();
			          msg.what=3;
			          resultHandler.sendMessage(msg);
				}else
				resultHandler.sendEmptyMessage(code);
			}
        }, this);
	}
	@Override
	public void onError(Exception error) {
		// Every capture error is shown as a long toast.
		Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
		// Only errors whose message starts with this prefix hide the preview surface; other errors
		// leave it visible.
		if (error.getMessage() != null && error.getMessage().startsWith("相机"))
			previewView.setVisibility(View.INVISIBLE);
	}

	final int fixedCode = 1111;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.authorize_return:
			finish();
			break;
		case R.id.headtext:
			// Tapping the header text switches the flash through CaptureManager.
			capture.toggleFlash();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
	    if (requestCode == REQUEST_CAMERA_PERMISSION) {
	    	// Calling onResume directly restarts capture once the camera permission arrives.
	    	onResume();
	    }
	    }

	    @Override
	    public void onPermissionsDenied(int requestCode, List<String> perms) {
	    if (requestCode == REQUEST_CAMERA_PERMISSION) {
	          ToastUtils.show(this,"申请相机权限已被拒绝!");
	          // The scanner cannot work without the camera, so a denial closes the screen.
	          finish();
	      }
	  }
	  /**
	   * EasyPermissions calls this method again after the grant, and the hasPermissions check then
	   * passes without a new request.
	   */
	  @AfterPermissionGranted(value = REQUEST_CAMERA_PERMISSION)
	 private void applyPermissionsCamera() {
	    if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
	               EasyPermissions.requestPermissions(this, "申请打开相机权限",REQUEST_CAMERA_PERMISSION,Manifest.permission.CAMERA); 
	    }
	  }

	@Override
	  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	      // Forwarding the result lets EasyPermissions dispatch it to onPermissionsGranted or
	      // onPermissionsDenied and to the annotated method.
	      EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	  }
	// 1: request succeeded, 3: still waiting for payment
	private Handler resultHandler = new Handler() {

        // The handler is created as a field while the activity is constructed on the main thread,
        // so every message is handled there. The dialog is dismissed for each message before the
        // switch.
        @Override
        public void handleMessage(Message msg) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {

            case 1:
          	JSON.parseObject(msg.getData().getString("res").toString());
          	// Sets the static flag on MainActivity, then closes this screen.
          	MainActivity.isVisible = true;
          	finish();
              break;
          case 3:
          	ToastUtils.show(ReceviScanActivity.this, "等待支付中");
            finish();
            break;
          default:
            // Any other value resumes scanning for another attempt. This includes 2, 4 and any raw
            // callback code other than -1 and -3.
            capture.resume();
            break;


            }
           
        }
    };
    /**
     * The initializer runs at construction; onCreate then replaces the value with the "tag" extra.
     */
    private String scanMode="";
}
