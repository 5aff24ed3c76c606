/*
 * Checks what the app sends out and logs for each GPS fix. Two tests start a local server socket
 * whose accept thread puts every received line, or the error text, on a blocking queue. The test
 * thread then polls that queue with timeouts after each simulated fix. A third test sets offset
 * and heading, pitch and roll corrections in the data model, then compares the rows on screen and
 * the first line of the log file against the corrected values. It ends by checking
 * degree-minute-second display.
 */
package com.jalleza.gpsattitude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.location.Location;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class OutputTest extends AppDriver {

    @Test
    public void eachFixIsSentAsALineToTheTcpServer() throws Exception {
        // Port 0 lets the system pick a free port, which sendTo then reads back. Binding to
        // loopback keeps the connection on this machine.
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Only one connection is accepted. A null from readLine means the app closed its side,
        // which is reported as "CLOSED".
        Thread accept = new Thread(() -> {
            try (Socket peer = server.accept();
                 BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) received.add(line);
                received.add("CLOSED");
            } catch (Exception e) {
                // Putting the exception text on the queue makes the next assertion fail with that
                // text, not with a bare null after a timeout.
                received.add(e.toString());
            }
        });
        accept.start();
        sendTo(server);

        fix(50.1, 4.0, 0, 5f);
        String first = received.poll(5, TimeUnit.SECONDS);
        // The first field must be "ANDROID" and the fourth field, index 3 after splitting on ';',
        // is the latitude. The message argument shows the whole line when the check fails.
        assertTrue(first, first.startsWith("ANDROID;") && first.split(";")[3].equals("50.1"));
        fix(50.2, 4.0, 0, 5f);
        assertEquals("50.2", received.poll(5, TimeUnit.SECONDS).split(";")[3]);

        // Exit closes the connection.
        shadowOf(screen).clickMenuItem(R.id.exit);
        assertEquals("CLOSED", received.poll(5, TimeUnit.SECONDS));
        server.close();
    }

    /** Switches on sending as CSV lines to this server. */
    private void sendTo(ServerSocket server) {
        // Each settings row is set in the open settings screen. Going back to the main screen is
        // what makes the changes take effect for the following fixes.
        ActivityController<SettingsScreen> settings = openSettings(main);
        switchOf(settings.get(), "Send data via TCP").performClick();
        enter(settings, "TCP address:", "127.0.0.1");
        enter(settings, "TCP port:", Integer.toString(server.getLocalPort()));
        // Clicking the CSV switch selects semicolon-separated lines, which the splitting in both
        // TCP tests depends on.
        switchOf(settings.get(), "CSV").performClick();
        back(settings, main);
    }

    @Test
    public void aDroppedConnectionIsReportedAndALaterFixConnectsAgain() throws Exception {
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        Thread accept = new Thread(() -> {
            // Each connection is dropped after its first line.
            for (int connection = 1; connection <= 2; connection++) {
                // try-with-resources closes the socket after one line, so the app's next write
                // goes to a dropped connection. The second pass of the loop then waits for the
                // reconnect.
                try (Socket peer = server.accept();
                     BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream()))) {
                    received.add(connection + " " + in.readLine().split(";")[3]);
                } catch (Exception e) {
                    received.add(e.toString());
                }
            }
        });
        accept.start();
        sendTo(server);
        fix(50.1, 4.0, 0, 5f);
        assertEquals("1 50.1", received.poll(5, TimeUnit.SECONDS));

        // Clearing old toasts first means the toast checked below can only come from this loop.
        ShadowToast.reset();
        String second = null;
        // This makes up to seven tries, at latitudes 50.2 to 50.8, and each waits 300 ms for a
        // line. The first fix after the drop may only hit the closed socket, and a later one
        // should open connection 2.
        for (int i = 2; i < 9 && second == null; i++) {
            fix(50.0 + i / 10.0, 4.0, 0, 5f);
            second = received.poll(300, TimeUnit.MILLISECONDS);
            idle();
        }
        // The failure toast must have appeared even though a later fix got through.
        assertEquals("The data could not be sent via TCP", ShadowToast.getTextOfLatestToast());
        assertTrue(second, second != null && second.startsWith("2 50."));
        server.close();
    }

    @Test
    public void offsetCorrectionAndDmsChangeRowsAndLog() throws Exception {
        // The corrections are added to the measured attitude: heading 270 + 10 = 280, pitch 0 - 5
        // = -5, roll 0 + 2 = 2. The Z offset gives the altitude 10 + (-2.5) = 7.5.
        model.setBooleanValue(DataModelMgr.E_DT_CALC_OFFSET_POSITION, true);
        model.setStringValue(DataModelMgr.E_DT_OFFSET_Y, "100");
        model.setStringValue(DataModelMgr.E_DT_OFFSET_Z, "-2.5");
        model.setBooleanValue(DataModelMgr.E_DT_HPR_CORRECTION, true);
        model.setStringValue(DataModelMgr.E_DT_HEADING_CORRECTION, "10");
        model.setStringValue(DataModelMgr.E_DT_PITCH_CORRECTION, "-5");
        model.setStringValue(DataModelMgr.E_DT_ROLL_CORRECTION, "2");
        fix(49.0, 4.0, 10, 5f);
        // The device lies flat with its top to the west: heading 270, pitch and roll 0.
        sensor(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
        sensor(Sensor.TYPE_MAGNETIC_FIELD, 30f, 0f, -40f);
        // The first Button is the logging toggle. Logging starts before the fix at 50.0, so that
        // fix is written.
        find(Button.class).performClick();
        fix(50.0, 4.0, 10, 5f);
        String file = FileLogger.getInstance().getLogFile();

        assertEquals("280.00", row(DataScreen.E_DT_HEADING));
        assertEquals("-5.00", row(DataScreen.E_DT_PITCH));
        assertEquals("2.00", row(DataScreen.E_DT_ROLL));
        assertEquals("7.50", row(DataScreen.E_DT_GPS_ALT));
        // The offset lies 100 m ahead along the corrected heading, 280 degrees.
        float[] result = new float[2];
        Location.distanceBetween(50.0, 4.0, Double.parseDouble(row(DataScreen.E_DT_GPS_LAT)), Double.parseDouble(row(DataScreen.E_DT_GPS_LON)), result);
        assertEquals(100, result[0], 0.5);
        // distanceBetween returns the initial bearing in -180..180, so the heading of 280 shows up
        // as -80.
        assertEquals(-80, result[1], 0.5);

        // Clicking again stops logging, which lets the written line be read back.
        find(Button.class).performClick();
        String line = java.nio.file.Files.readAllLines(new java.io.File(file).toPath()).get(0);
        assertTrue(line, line.contains("<GPSLatitude>50</GPSLatitude>") && line.contains("<OffsetLatitude>" + row(DataScreen.E_DT_GPS_LAT) + "</OffsetLatitude>"));
        // The log keeps the uncorrected heading as -90.00, the same direction as 270, next to the
        // corrected values.
        assertTrue(line, line.contains("<Heading>-90.00</Heading>") && line.contains("<CorrectedHeading>280.00</CorrectedHeading><CorrectedPitch>-5.00</CorrectedPitch><CorrectedRoll>2.00</CorrectedRoll>"));

        // Behind and to the right: 47.2 m at 148 degrees from the heading, 68 from north.
        model.setStringValue(DataModelMgr.E_DT_OFFSET_X, "25");
        model.setStringValue(DataModelMgr.E_DT_OFFSET_Y, "-40");
        fix(50.1, 4.0, 10, 5f);
        // The offset X of 25 and Y of -40 give sqrt(25² + 40²) = 47.17 m. atan2(25, -40) is 148
        // degrees, and 280 + 148 = 428, which is 68 from north.
        Location.distanceBetween(50.1, 4.0, Double.parseDouble(row(DataScreen.E_DT_GPS_LAT)), Double.parseDouble(row(DataScreen.E_DT_GPS_LON)), result);
        assertEquals(47.17, result[0], 0.5);
        assertEquals(68, result[1], 0.5);

        model.setBooleanValue(DataModelMgr.E_DT_CALC_OFFSET_POSITION, false);
        model.setBooleanValue(DataModelMgr.E_DT_DMS, true);
        // 0.5125 degrees is 30.75 minutes, which is 30 minutes and 45 seconds. -0.25 degrees is 15
        // minutes with the sign kept on the degrees.
        fix(51.5125, -0.25, 10, 5f);
        assertEquals("51:30:45", row(DataScreen.E_DT_GPS_LAT));
        assertEquals("-0:15:0", row(DataScreen.E_DT_GPS_LON));
    }
}
