/*
 * Tests VoIP calling: the dial pad from the home tab, calls that ring, are answered, fail or are
 * hung up, incoming calls, the call records, and handing a number to the phone's dialer. Time is
 * driven by hand: `advance` idles the main looper, where the engine's events are posted ahead, so
 * each assertion sits at a known point of a call (connecting at 150 ms, waiting from 700 ms,
 * answered at 2 s). The helpers read the call screen's status and timer by child index in its
 * header and press its buttons by label. An `@After` hangs up whatever call is left, so each test
 * starts with the engine free.
 */
package com.zalvenor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.core.jni.IVoIPNative;
import com.yuntongxun.ecsdk.core.jni.NativeInterface;
import com.zalvenor.www.bean.DgvItem;
import com.zalvenor.www.fragment.HomeFragment;
import com.zalvenor.www.widget.VoIPCallActivity;
import com.zalvenor.www.widget.YuntxNotifyReceiver;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Part L: VoIP calls from the app, against the engine stand-in (11 digits from 1 answer, others fail 175404). */
public class CallTest extends AppTest {

    /** Lets the engine's events, posted ahead on the main looper, come due. */
    static void advance(long ms) {
        // Under Robolectric's paused looper this runs every task due within `ms` and moves
        // SystemClock forward by the same amount, which is what the Chronometer checks rely on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Signs in, waits for the SDK's login and opens the dial pad from the home tab (网络电话). */
    static GridCallActivity dialPad() {
        MainActivity main = signIn();
        // The SDK is initialized and connected only after the app signs the user in, so calls must
        // wait for both.
        await(() -> ECDevice.isInitialized() && NativeInterface.isConnected());
        click(main, R.id.id_tab_0);
        // Waits for the home fragment itself before its grid is read.
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.id_fragment_container) instanceof HomeFragment);
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.id_fragment_container);
        GridView grid = (GridView) home.getView().findViewById(R.id.home_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // There is no break, so every item with code "wldh" is clicked; with none, nothing
            // starts and `awaitStarted` finds no GridCallActivity.
            if ("wldh".equals(((DgvItem) grid.getAdapter().getItem(i)).getCode())) grid.performItemClick(null, i, i);
        }
        return start(GridCallActivity.class, awaitStarted(main, GridCallActivity.class));
    }

    static VoIPCallActivity call(GridCallActivity pad, String number) {
        type(pad, R.id.et_call_result, number);
        click(pad, R.id.iv_call_phone);
        // The call screen only comes up when the pad accepts the number; a refused number leaves
        // nothing started.
        return start(VoIPCallActivity.class, awaitStarted(pad, VoIPCallActivity.class));
    }

    /** The call screen's status line. */
    static String status(Activity call) {
        // Header child 2 holds the status line; child 1 holds the number (see the incoming-call
        // test) and child 3 the timer.
        return ((TextView) ((ViewGroup) call.findViewById(R.id.call_header_ll)).getChildAt(2)).getText().toString();
    }

    static Chronometer timer(Activity call) {
        return (Chronometer) ((ViewGroup) call.findViewById(R.id.call_header_ll)).getChildAt(3);
    }

    static void press(Activity call, String label) {
        // Fails with a NullPointerException when no button in the control bar has this label, and
        // fails the assertion when the button has no click listener.
        assertTrue(AccountTest.button(call.findViewById(R.id.call_control_ll), label).performClick());
    }

    /** The engine keeps one call for the process: a test that stopped midway leaves none behind. */
    @After
    public void endCall() {
        // Runs after each test whether or not a call is still up; the 100 ms lets the hang-up
        // reach any open call screen.
        IVoIPNative.remoteHangup();
        advance(100);
    }

    @Test
    public void theSdkLogsInWhenTheUserDoes() {
        signIn();
        // Passes only when both the SDK's init and its connection follow a plain sign-in.
        await(() -> ECDevice.isInitialized() && NativeInterface.isConnected());
    }

    @Test
    public void aDirectCallRingsIsAnsweredAndShowsItsDuration() {
        GridCallActivity pad = dialPad();
        click(pad, R.id.iv_call_phone);
        // An empty number is refused on the pad with a toast and opens no call screen.
        awaitToast("请输入正确的号码！");
        VoIPCallActivity call = call(pad, "13900000123");
        advance(150);
        assertEquals(call.getString(R.string.ec_voip_call_connect), status(call));
        advance(600);
        // At 750 ms in, the status has moved from connecting to waiting, and the timer stays
        // hidden until the call is answered.
        assertEquals(call.getString(R.string.ec_voip_calling_wait), status(call));
        assertEquals(View.GONE, timer(call).getVisibility());
        advance(1500);
        assertEquals(View.VISIBLE, timer(call).getVisibility());
        advance(3000);
        // the call time counts from the answer (at 2 s)
        long shown = SystemClock.elapsedRealtime() - timer(call).getBase();
        // Total time is 150 + 600 + 1500 + 3000 = 5250 ms; the answer came at 2000 ms, so the
        // timer shows about 3250 ms, inside the 3000 to 4000 window.
        assertTrue(shown >= 3000 && shown < 4000);
        // the other side hangs up: the screen closes
        IVoIPNative.remoteHangup();
        advance(100);
        // A hang-up from the far side closes the screen within 100 ms.
        assertTrue(call.isFinishing());
    }

    @Test
    public void hangingUpEndsTheCall() {
        GridCallActivity pad = dialPad();
        VoIPCallActivity call = call(pad, "13900000124");
        // At 700 ms the dialled call is still ringing, so this hangs up an unanswered call.
        advance(700);
        assertEquals(call.getString(R.string.ec_voip_calling_wait), status(call));
        VoIPCallActivity next = endThenCall(pad, call, "挂断", "13900000125");
        press(next, "挂断");
        advance(100);
        // The second call, answered inside `endThenCall`, is ended the same way.
        assertTrue(next.isFinishing());
    }

    /** Ends the call with the button: the screen closes and the engine is free, the next call is answered. */
    static VoIPCallActivity endThenCall(GridCallActivity pad, VoIPCallActivity call, String button, String number) {
        press(call, button);
        // 100 ms is enough for the end of the call to close the screen.
        advance(100);
        assertTrue(call.isFinishing());
        VoIPCallActivity next = call(pad, number);
        // 3000 ms runs past the 2 s answer, so the timer of the new call must be showing.
        advance(3000);
        assertEquals(View.VISIBLE, timer(next).getVisibility());
        return next;
    }

    @Test
    public void aFailedCallShowsTheReason() {
        GridCallActivity pad = dialPad();
        // The number does not start with 1, so the call fails; by 700 ms the screen shows the
        // not-found status and is finishing.
        VoIPCallActivity call = call(pad, "01234567890");
        advance(700);
        assertEquals(call.getString(R.string.ec_voip_calling_notfound), status(call));
        assertTrue(call.isFinishing());
    }

    /** A call comes in from the caller and opens the call screen. */
    static VoIPCallActivity incoming(String caller) {
        Application app = RuntimeEnvironment.getApplication();
        // Returns the id given to the incoming call, checked below against the extra that the call
        // screen receives.
        String id = IVoIPNative.injectIncoming(caller, 0);
        // the SDK's broadcast reaches YuntxNotifyReceiver, which starts its NotifyService
        final Intent[] service = new Intent[1];
        // Each poll takes the next started service off the queue, so services started before the
        // NotifyService are passed over until it turns up.
        await(() -> (service[0] = shadowOf(app).getNextStartedService()) != null
                && service[0].getComponent().getClassName().equals(YuntxNotifyReceiver.NotifyService.class.getName()));
        // Robolectric does not run a started service by itself, so it is built from that intent
        // and run here; its start command is what starts the call screen.
        Robolectric.buildService(YuntxNotifyReceiver.NotifyService.class, service[0]).create().startCommand(0, 1);
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(VoIPCallActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(id, screen.getStringExtra("com.ccp.phone.callId"));
        return start(VoIPCallActivity.class, screen);
    }

    @Test
    public void anIncomingCallOpensTheCallScreen() {
        signIn();
        await(() -> ECDevice.isInitialized() && NativeInterface.isConnected());
        VoIPCallActivity call = incoming("13900000555");
        // Header child 1 shows the caller's number.
        assertEquals("13900000555", ((TextView) ((ViewGroup) call.findViewById(R.id.call_header_ll)).getChildAt(1)).getText().toString());
        press(call, "接听");
        advance(200);
        // Answering with "接听" shows the timer within 200 ms.
        assertEquals(View.VISIBLE, timer(call).getVisibility());
        IVoIPNative.remoteHangup();
        advance(100);
        assertTrue(call.isFinishing());
    }

    @Test
    public void aCallAfterARejectedOneGoesThrough() {
        GridCallActivity pad = dialPad();
        // An incoming call rejected with "拒绝" must free the engine so the next dialled call is
        // answered.
        endThenCall(pad, incoming("13900000556"), "拒绝", "13900000127");
    }

    /** A call comes in as the user dials: the engine gives the dialled call no id, and the SDK stays free. */
    @Test
    public void aCallTheEngineGivesNoIdLeavesTheLineFree() {
        GridCallActivity pad = dialPad();
        type(pad, R.id.et_call_result, "13900000128");
        click(pad, R.id.iv_call_phone);
        // The dialled call's screen is requested but not yet started when the incoming call
        // arrives.
        Intent dialled = awaitStarted(pad, VoIPCallActivity.class);
        IVoIPNative.injectIncoming("13900000557", 0);
        // Started after the incoming call took the line, the dialled screen finishes straight
        // away.
        assertTrue(start(VoIPCallActivity.class, dialled).isFinishing());
        IVoIPNative.remoteHangup();
        // After the far side hangs up, 2 s of idling lets the engine settle before dialling again.
        advance(2000);
        VoIPCallActivity next = call(pad, "13900000129");
        advance(3000);
        // Answered at 2 s of the 3 s run, the new call shows its timer, so the line was left free.
        assertEquals(View.VISIBLE, timer(next).getVisibility());
    }

    @Test
    public void theCallRecordsListShowsTheCallsAndRedialsOne() {
        GridCallActivity pad = dialPad();
        // A number that does not start with 1, so this call fails and closes its own screen by 700
        // ms.
        call(pad, "01234567891");
        advance(700);
        VoIPCallActivity ringing = call(pad, "13900000126");
        advance(700);
        press(ringing, "挂断");
        advance(100);
        // The records come from the server, so the list is opened only once the second call has
        // its call_realname row.
        await(() -> {
            synchronized (server) {
                return server.find("call_realname", "phone", "13900000126") != null;
            }
        });

        click(pad, R.id.tv_call_record);
        Intent request = awaitStarted(pad, CallRecordActivity.class);
        CallRecordActivity records = start(CallRecordActivity.class, request);
        ListView list = (ListView) records.findViewById(R.id.lv_record);
        await(() -> list.getAdapter().getCount() >= 2);
        // newest first
        View first = list.getAdapter().getView(0, null, list);
        // `textIn` returns its text only when the row has a view showing it, so this checks that
        // the number is shown in that row.
        assertEquals("13900000126", textIn(first, "13900000126"));
        assertEquals("01234567891", textIn(list.getAdapter().getView(1, null, list), "01234567891"));
        // a tapped record goes back to the dial pad, which calls it again
        list.performItemClick(first, 0, 0);
        // Tapping a record finishes the records screen with the number, and the pad starts a new
        // call screen with it.
        AccountTest.handBack(pad, request, records);
        VoIPCallActivity again = start(VoIPCallActivity.class, awaitStarted(pad, VoIPCallActivity.class));
        // The number arrives under this extra key as it stands.
        assertEquals("13900000126", again.getIntent().getStringExtra("con.yuntongxun.ecdemo.VoIP_CALL_NUMBER"));
        press(again, "挂断");
        advance(100);
    }

    @Test
    public void theCallRecordsSayWhenTheLoginHasLapsed() {
        GridCallActivity pad = dialPad();
        // a password reset on another phone ends this session
        synchronized (server) {
            // Clearing every session makes the next records request come back refused.
            server.sessions.clear();
        }
        click(pad, R.id.tv_call_record);
        start(CallRecordActivity.class, awaitStarted(pad, CallRecordActivity.class));
        awaitToast("登录已失效，请重新登录");
        // Once the toast is shown, the last dialog opened must no longer be showing.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void dailActivityHandsTheNumberToThePhonesDialer() {
        // the voice-call records of the seed's 13800000005 (home: 问题件群呼记录), 2024-03-05
        MainActivity main = (MainActivity) signIn("13800000005", "123456", MainActivity.class);
        click(main, R.id.id_tab_0);
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.id_fragment_container) instanceof HomeFragment);
        GridView grid = (GridView) main.getSupportFragmentManager().findFragmentById(R.id.id_fragment_container).getView().findViewById(R.id.home_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("wtjhj".equals(((DgvItem) grid.getAdapter().getItem(i)).getCode())) grid.performItemClick(null, i, i);
        }
        // The grid item with code "wtjhj" opens the voice-call records.
        VoicelistsoActivity records = start(VoicelistsoActivity.class, awaitStarted(main, VoicelistsoActivity.class));
        click(records, R.id.searchdate);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 2 shows as 3 in the field text awaited below.
        date.updateDate(2024, 2, 5);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        await(() -> "2024-3-5".equals(((TextView) records.findViewById(R.id.searchdate)).getText().toString()));
        // Searching takes the date that is now in the field; the first row of the result is used.
        records.search_reply(null);
        ListView list = (ListView) records.findViewById(R.id.listView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        String mobile = ((TextView) row.findViewById(R.id.item_mobile)).getText().toString();
        assertTrue(row.findViewById(R.id.callbutton).performClick());
        Intent dail = awaitStarted(records, DailActivity.class);

        // without the phone permission the screen asks for it and stays open for the answer
        DailActivity asking = start(DailActivity.class, dail);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
        // Without CALL_PHONE the screen asks for it and stays open to wait for the answer.
        assertTrue(!asking.isFinishing());

        // with the phone permission the number goes to the dialer, and the call is reported
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Started again from the same intent, now with the permission granted.
        DailActivity d = start(DailActivity.class, dail);
        Intent dialer = next(d);
        assertEquals(Intent.ACTION_CALL, dialer.getAction());
        // The dialer gets ACTION_CALL with "tel:" plus the mobile shown in the row.
        assertEquals("tel:" + mobile, dialer.getDataString());
        // The call is also reported to the server as a voice_call_state row under the record's id
        // extra.
        await(() -> {
            synchronized (server) {
                return server.find("voice_call_state", "id", dail.getStringExtra("id")) != null;
            }
        });
    }

    /** The text of the view in the row that shows it, or null. */
    static String textIn(View v, String text) {
        // Depth-first: returns the given text when any TextView in the tree shows exactly it, else
        // null, so callers use it as a presence check.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return text;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = textIn(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
