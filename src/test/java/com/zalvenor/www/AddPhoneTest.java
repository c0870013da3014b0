/*
 * Checks that contacts picked from the address book reach the dial pad and are dialled. Book is a
 * ContentProvider registered under the contacts authority: it answers the contact list and, for
 * each contact, its number. The test opens the picker from the dial pad, returns its result with
 * AccountTest.handBack and checks the number that VoIPCallActivity is started with. It does this
 * for an empty pick, a tapped row and a search result. endCall hangs up after every test so no
 * call outlives it.
 */
package com.zalvenor.www;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.yuntongxun.ecsdk.core.jni.IVoIPNative;
import com.zalvenor.www.widget.VoIPCallActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Picking contacts from the phone's address book for the dial pad. */
public class AddPhoneTest extends AppTest {

    /** The address book: id, name, number; Wang Wu has only a landline. */
    static final String[][] BOOK = {
            {"1", "Zhang San", "13900000202"},
            {"2", "Wang Wu", "01062345678"},
            {"3", "Li Lei", "13900000201"},
    };

    /** Answers the contacts list (_id, display_name) and a contact's phones (data1 for "contact_id=N"). */
    public static class Book extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The contact list query gets every contact; every other query is treated as a lookup
            // of one contact's phone numbers.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                for (String[] row : BOOK) c.addRow(new Object[]{row[0], row[1]});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String[] row : BOOK) {
                // The selection must be exactly "contact_id=N"; any other form matches no row and
                // returns an empty cursor.
                if (selection.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + row[0])) c.addRow(new Object[]{row[2]});
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @After
    public void endCall() {
        // A remote hang-up plus a clock advance ends any call left running, so the next test
        // starts without one.
        IVoIPNative.remoteHangup();
        CallTest.advance(100);
    }

    static AddPhoneActivity openBook(GridCallActivity pad, Intent[] request) {
        click(pad, R.id.tv_call_mail_list);
        request[0] = awaitStarted(pad, AddPhoneActivity.class);
        return start(AddPhoneActivity.class, request[0]);
    }

    @Test
    public void twoContactsPickedFromTheAddressBookAreDialled() {
        // The fake address book is served under the real contacts authority, so the app's
        // ContactsContract queries reach Book.
        Robolectric.setupContentProvider(Book.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.CALL_PHONE);
        GridCallActivity pad = CallTest.dialPad();
        Intent[] request = new Intent[1];
        AddPhoneActivity book = openBook(pad, request);

        // only contacts with a mobile number are listed, by name
        ListView list = (ListView) book.findViewById(R.id.country_lvcountry);
        await(() -> list.getAdapter() != null);
        // Two of the three contacts appear, because Wang Wu's landline does not qualify; Li Lei
        // sorts before Zhang San.
        assertEquals("共有 2 位联系人", ((TextView) book.findViewById(R.id.sumtext)).getText().toString());
        assertEquals("Li Lei", CallTest.textIn(list.getAdapter().getView(0, null, list), "Li Lei"));
        assertEquals("Zhang San", CallTest.textIn(list.getAdapter().getView(1, null, list), "Zhang San"));

        // nothing checked: the header button hands back no numbers
        click(book, R.id.headbutton);
        // The picker finishes with result code 11 and an empty "mobiles" extra.
        assertEquals(11, shadowOf(book).getResultCode());
        assertEquals("", shadowOf(book).getResultIntent().getStringExtra("mobiles"));
        AccountTest.handBack(pad, request[0], book);
        // The dial pad refuses the empty number.
        awaitToast("请输入正确的号码！");

        // a tapped contact goes back to the dial pad, which calls it
        book = openBook(pad, request);
        ListView again = (ListView) book.findViewById(R.id.country_lvcountry);
        await(() -> again.getAdapter() != null);
        // Row 0 is Li Lei, so the call goes to 13900000201.
        again.performItemClick(null, 0, 0);
        AccountTest.handBack(pad, request[0], book);
        VoIPCallActivity call = start(VoIPCallActivity.class, awaitStarted(pad, VoIPCallActivity.class));
        assertEquals("13900000201", call.getIntent().getStringExtra("con.yuntongxun.ecdemo.VoIP_CALL_NUMBER"));
        CallTest.press(call, "挂断");
        CallTest.advance(100);

        // the second one found through the search box by its number
        book = openBook(pad, request);
        click(book, R.id.searchbtn);
        Dialog search = ShadowDialog.getLatestDialog();
        ((TextView) search.findViewById(R.id.searchbox)).setText("0202");
        ListView found = (ListView) search.findViewById(R.id.mlistview);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        AccountTest.handBack(pad, request[0], book);
        call = start(VoIPCallActivity.class, awaitStarted(pad, VoIPCallActivity.class));
        // The number picked from the search is the one dialled.
        assertEquals("13900000202", call.getIntent().getStringExtra("con.yuntongxun.ecdemo.VoIP_CALL_NUMBER"));
    }
}
