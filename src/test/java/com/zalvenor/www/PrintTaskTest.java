/*
 * Covers a reprint started from the order search, sent to the print task screen and printed on an
 * already connected printer. The test creates an order and connects a paired printer through the
 * printer manager on the first print. The second print gives the order its waybill number on the
 * server. A search then finds the order and its reprint action starts TaskMangerActivity with that
 * waybill. The task screen draws the cached template and writes it to the printer's socket, which
 * the test reads back.
 */
package com.zalvenor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.UUID;

/** A reprint's print task, drawn from the cached waybill template and printed on the connected printer. */
public class PrintTaskTest extends OrdersBase {

    @Test
    public void aReprintFromTheSearchIsPrintedAsAPrintTask() throws Exception {
        MainActivity main = menu();
        MyOrderActivity orders = orderList(main, R.id.rb_cale_top_left);
        OrderDetailsActivity d = shown(start(OrderDetailsActivity.class,
                create(orders, "王五13900000011浙江省杭州市西湖区文三路1号", "吕二13900000091江苏省南京市鼓楼区中山北路7号", "1")));
        // the first print asks for a printer: a paired HM printer connects
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The manager lists a paired device of the imaging class once the test broadcasts that it
        // was found, and picking it connects it and closes the manager.
        BluetoothDevice hm = PrintingTest.printerDevice("00:11:22:33:44:79", "HM-A300", true);
        click(d, R.id.tv_oeder_print);
        PrintMangerActivity m = start(PrintMangerActivity.class, awaitStarted(d, PrintMangerActivity.class));
        PrintingTest.found(m, hm);
        ListView booth = m.findViewById(R.id.lv_booth);
        await(() -> booth.getAdapter().getCount() == 1);
        StatisticsTest.clickRow(booth, 0);
        await(m::isFinishing);
        // printed from the detail screen: the order gets its waybill number
        click(d, R.id.tv_oeder_print);
        // Printing is seen on the server: the order row reaches state 2 and gains a logistic_code,
        // so the test polls with await until it does.
        await(() -> "2".equals(server.find("order", "receive_name", "吕二").getString("state")));
        String waybill = server.find("order", "receive_name", "吕二").getString("logistic_code");

        // reprinted from the search: the print task screen draws the template and prints it
        orders.findViewById(R.id.tv_search).performClick();
        OrderSearchActivity find = start(OrderSearchActivity.class, awaitStarted(orders, OrderSearchActivity.class));
        // The search text 00091 is the end of the receiver's phone, 13900000091, and it must
        // return only that order.
        assertEquals(Arrays.asList("吕二"), search(find, "00091"));
        sheet((ListView) find.findViewById(R.id.lv_search_list), "吕二", "重新打印");
        Intent job = awaitStarted(find, TaskMangerActivity.class);
        // The task screen gets the waybill numbers to print in the idarr list, which here holds
        // just the one.
        assertEquals(Arrays.asList(waybill), job.getStringArrayListExtra("idarr"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is reported mounted and a socket is made for the printer before the task screen
        // starts, and the printed bytes are then read from this socket's output sink.
        BluetoothSocket socket = hm.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        TaskMangerActivity tasks = start(TaskMangerActivity.class, job);
        // The counter reaching 1/1 marks the single job as done before the output is read.
        await(() -> text(tasks, R.id.tv_println_num).equals("1/1"));
        String written = PrintingTest.read(shadowOf(socket).getOutputStreamSink());
        assertTrue(written, written.contains("吕二") && written.contains("13900000091") && written.contains(waybill)
                && written.trim().endsWith("PRINT"));
    }
}
