/*
 * Stand-in for the GSM modem's native library SMSOperator, which drives a modem on a serial port.
 * No modem is reached: sent messages are appended to an outbox file, one line each,
 * "<number>\t<text>". The file is named by the environment variable SMS_MODEM_OUTBOX, else
 * /tmp/sms-modem-outbox.txt. An 11-digit number counts as sent, any other as failed.
 * Built by the Maven build into target/native/libSMSOperator.so, found through jna.library.path.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>

#define MAX_MESSAGES 10000

static int started = 0;
static int handle = 0;
static unsigned int last_index = 0;
static signed char states[MAX_MESSAGES]; /* 1 sent, 0 failed, for each index given out */

/* A handle > 0 for a port >= 1, 0 otherwise. */
int SMSStartService(int port, unsigned int baud, int parity, int data_bits, int stop_bits,
                    int flow_control, const char *csca) {
    if (port < 1) {
        started = 0;
        return 0;
    }
    started = 1;
    return ++handle;
}

int SMSStopSerice(void) {
    started = 0;
    return 1;
}

static int valid_number(const char *phone) {
    int n = 0;
    if (phone == NULL) {
        return 0;
    }
    for (; *phone; phone++, n++) {
        if (!isdigit((unsigned char) *phone)) {
            return 0;
        }
    }
    return n == 11;
}

/* A new message index while started, 0 otherwise. */
unsigned int SMSSendMessage(const char *msg, const char *phone) {
    const char *path;
    FILE *out;
    if (!started || last_index + 1 >= MAX_MESSAGES) {
        return 0;
    }
    path = getenv("SMS_MODEM_OUTBOX");
    out = fopen(path != NULL && *path ? path : "/tmp/sms-modem-outbox.txt", "a");
    if (out == NULL) {
        return 0;
    }
    fprintf(out, "%s\t%s\n", phone != NULL ? phone : "", msg != NULL ? msg : "");
    fclose(out);
    last_index++;
    states[last_index] = (signed char) valid_number(phone);
    return last_index;
}

/* 1 sent, 0 failed, -1 for an index never given out. */
int SMSQuery(unsigned int index) {
    if (index == 0 || index > last_index) {
        return -1;
    }
    return states[index];
}
