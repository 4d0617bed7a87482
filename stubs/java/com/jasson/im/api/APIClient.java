/*
 * Stand-in for the SMS gateway client (com.jasson.im.api.APIClient), which no registry serves.
 * No gateway is reached: accepted messages are appended to an outbox file, one line each
 * (id, mobile, send time, content, tab separated). The file is named by the system property or
 * environment variable SMS_GATEWAY_OUTBOX, else /tmp/sms-gateway-outbox.txt.
 */
package com.jasson.im.api;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class APIClient {
    private static final int SUCC = 0;
    private static final int DATA_ERR = -6;
    private static final int DATA_TOOLONG = -8;
    private static final int INIT_ERR = -9;
    private static final int MAX_CONTENT = 500;

    private boolean initialised;

    /** 0 when every value is given, -9 otherwise. */
    public int init(String ip, String user, String pwd, String apiCode, String dbName) {
        initialised = notEmpty(ip) && notEmpty(user) && notEmpty(pwd) && notEmpty(apiCode) && notEmpty(dbName);
        return initialised ? SUCC : INIT_ERR;
    }

    public int sendSM(String mobile, String content, long smID) {
        return sendSM(new String[] { mobile }, content, "", smID, 0L);
    }

    public int sendSM(String[] mobiles, String content, long smID) {
        return sendSM(mobiles, content, "", smID, 0L);
    }

    public int sendSM(String[] mobiles, String content, String sendTime, long smID, long srcID) {
        if (!initialised) {
            return INIT_ERR;
        }
        if (mobiles == null || mobiles.length == 0 || content == null) {
            return DATA_ERR;
        }
        for (String m : mobiles) {
            if (!notEmpty(m)) {
                return DATA_ERR;
            }
        }
        if (content.length() > MAX_CONTENT) {
            return DATA_TOOLONG;
        }
        try (Writer w = new OutputStreamWriter(new FileOutputStream(outbox(), true), StandardCharsets.UTF_8)) {
            for (String m : mobiles) {
                w.write(smID + "\t" + m + "\t" + (sendTime == null ? "" : sendTime) + "\t" + content + "\n");
            }
        } catch (IOException e) {
            return -12;
        }
        return SUCC;
    }

    public void release() {
        initialised = false;
    }

    private static boolean notEmpty(String s) {
        return s != null && s.trim().length() > 0;
    }

    private static String outbox() {
        String path = System.getProperty("SMS_GATEWAY_OUTBOX", System.getenv("SMS_GATEWAY_OUTBOX"));
        return path != null ? path : "/tmp/sms-gateway-outbox.txt";
    }
}
