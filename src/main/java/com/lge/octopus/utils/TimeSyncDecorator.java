/*
 * Extends a three-byte control code to thirteen bytes by appending the current local date, time
 * and UTC offset as numeric bytes. The time is formatted once with a fixed pattern and split into
 * its date and time tokens. Those tokens are cut into two-digit fields, parsed to ints and written
 * after the three original bytes in a fixed order. Input of any other length comes back as the
 * same array.
 */
package com.lge.octopus.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Add TimeSync part at Octopus Protocol
 */
public class TimeSyncDecorator {

    private static final String TAG = TimeSyncDecorator.class.getSimpleName();
    private static final int CONTROL_CODE_ORG_LENGTH = 3;
    /**
     * Three original bytes plus ten time bytes: two for the year, one each for month, day, hour,
     * minute and second, one sign byte and two offset bytes.
     */
    private static final int CONTROL_CODE_TIME_SYNC_LENGTH = 13;

    public static byte[] addTimeSyncBytes(byte[] orgControlCode) {
        if(orgControlCode.length != CONTROL_CODE_ORG_LENGTH) {
            Logging.e(TAG, "addTimeSyncBytes() : controlCode length is not 3, " +
                    "length= " + orgControlCode.length);
            return orgControlCode;
        }

        byte[] controlCode = new byte[CONTROL_CODE_TIME_SYNC_LENGTH];
        // Locale.US keeps the digits ASCII, so the substrings below parse with Integer.parseInt.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmssZ", Locale.US);
        String strNow = sdf.format(new Date());
        byte[] byteNow = strNow.getBytes();
        Logging.e(TAG, "addTimeSyncBytes() : - strNow = " + strNow + ", "
                + "byteNow.length = " + byteNow.length);

        // The single space in the pattern separates the yyyyMMdd token from the time-and-zone
        // token.
        StringTokenizer st = new StringTokenizer(strNow, " ");
        String ymd = st.nextToken();
        String time = st.nextToken();
        // These indices assume a time token like "HHmmss+hhmm", which "Z" gives on Android and
        // on the JVM in every zone, UTC included.
        String year1 = ymd.substring(0, 2);
        String year2 = ymd.substring(2, 4);
        String month = ymd.substring(4,6);
        String day = ymd.substring(6,8);
        String hour = time.substring(0,2);
        String minute = time.substring(2,4);
        String second = time.substring(4,6);
        String zone1 = time.substring(6, 7);
        String zone2 = time.substring(7,9);
        String zone3 = time.substring(9,11);

        int num_year1 = Integer.parseInt(year1);
        int num_year2 = Integer.parseInt(year2);
        int num_month = Integer.parseInt(month);
        int num_day = Integer.parseInt(day);
        int num_hour = Integer.parseInt(hour);
        int num_minute = Integer.parseInt(minute);
        int num_second = Integer.parseInt(second);
        // The sign is kept as its character byte, '+' or '-', rather than as a number.
        byte[] byte_zone1 = zone1.getBytes();
        int num_zone2 = Integer.parseInt(zone2);
        int num_zone3 = Integer.parseInt(zone3);

        // Values are stored as numbers, not digit characters, so "143005+0930" gives bytes 14,
        // 30, 5, '+', 9, 30. The year splits into its first two and last two digits.
        int pos = 0;
        controlCode[pos++] = orgControlCode[0];
        controlCode[pos++] = orgControlCode[1];
        controlCode[pos++] = orgControlCode[2];
        // Every field is below 100, so each cast fits a signed byte without overflow.
        controlCode[pos++] = (byte)num_year1; //year
        controlCode[pos++] = (byte)num_year2;
        controlCode[pos++] = (byte)num_month;
        controlCode[pos++] = (byte)num_day;
        controlCode[pos++] = (byte)num_hour;
        controlCode[pos++] = (byte)num_minute;
        controlCode[pos++] = (byte)num_second;
        controlCode[pos++] = byte_zone1[0]; //zone +/-
        controlCode[pos++] = (byte)num_zone2;
        controlCode[pos++] = (byte)num_zone3;

        return controlCode;
    }
}
