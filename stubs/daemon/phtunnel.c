/*
 * Stand-in for the tunnel daemon libphtunnel.so, for development and tests (no tunnelling).
 * Built as an executable named libphtunnel.so, so that `ps` shows that name (comm) to CommandLinux.
 * argv as PeanuthullLaunchUtils.launchPhtunnel passes it:
 *   -r -e <UA> -c <json> -l <log> -p <pidfile> -P <http port> [-N <sn> -U <sn pwd>] -E <udp port> -m <mac>
 * Serves GET /ora_service/getsn and POST /fw_service/bindaccount on 127.0.0.1:<-P>; the bind asks the
 * stand-in server (127.0.0.1:80) for the user of the token the app sends and replies its answer.
 * Sends the status datagrams to 127.0.0.1:<-E>: ora_service::ora status 1 at start, fw_service::fw
 * status 1 once bound. Runs until killed.
 * Logs each line to its -l file and stdout, and as a device does, under the tag phtunnel to the device log:
 * here "<file>.<app pid>" beside the app's log file (-Drobolectric.logging of its parent, the app), which
 * stubs/logcat reads.
 */
#define _GNU_SOURCE
#include <arpa/inet.h>
#include <signal.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

#define SERVER_PORT 80
#define SERVER_HOST "tunnel-api.example"
#define PUBLIC_IP "127.0.0.1"

static char sn[64], snPwd[64];
static const char *logPath, *ua = "";
static char deviceLog[4096];
static int httpPort, udpPort, udpSock;
static char buf[65536], out[65536];

static void logLine(const char *fmt, ...) {
    char line[1024];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);
    time_t t = time(NULL);
    char ts[32];
    strftime(ts, sizeof ts, "%Y-%m-%d %H:%M:%S", localtime(&t));
    FILE *f = logPath ? fopen(logPath, "a") : NULL;
    if (f) {
        fprintf(f, "%s %s\n", ts, line);
        fclose(f);
    }
    printf("%s\n", line);
    fflush(stdout);
    f = deviceLog[0] ? fopen(deviceLog, "a") : NULL;
    if (f) {
        fprintf(f, "I/phtunnel(%d): %s\n", getpid(), line);
        fclose(f);
    }
}

static void findDeviceLog(void) {
    char path[64];
    snprintf(path, sizeof path, "/proc/%d/cmdline", getppid());
    FILE *f = fopen(path, "r");
    size_t n = f ? fread(buf, 1, sizeof buf - 1, f) : 0;
    if (f) fclose(f);
    for (char *a = buf; a < buf + n; a += strlen(a) + 1)
        if (!strncmp(a, "-Drobolectric.logging=", 22)) snprintf(deviceLog, sizeof deviceLog, "%s.%d", a + 22, getppid());
}

static struct sockaddr_in loopback(int port) {
    struct sockaddr_in a = {0};
    a.sin_family = AF_INET;
    a.sin_port = htons(port);
    a.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    return a;
}

static void sendEvent(const char *json) {
    struct sockaddr_in a = loopback(udpPort);
    sendto(udpSock, json, strlen(json), 0, (struct sockaddr *) &a, sizeof a);
    logLine("udp %d <- %s", udpPort, json);
}

/* Copies the string value of "key" in a flat JSON object into dst ("" when absent). */
static void jsonString(const char *json, const char *key, char *dst, size_t n) {
    char pat[64];
    snprintf(pat, sizeof pat, "\"%s\"", key);
    const char *p = strstr(json, pat);
    dst[0] = 0;
    if (!p || !(p = strchr(p + strlen(pat), '"'))) return;
    size_t i = 0;
    for (p++; *p && *p != '"' && i + 1 < n; p++) dst[i++] = *p == '\\' && p[1] ? *++p : *p;
    dst[i] = 0;
}

/* Reads one HTTP message (headers and Content-Length body) into buf; returns the body or NULL. */
static char *readMessage(int fd, int toEof) {
    size_t len = 0;
    ssize_t r;
    char *body = NULL;
    long want = -1;
    buf[0] = 0;
    while (len < sizeof buf - 1 && (r = read(fd, buf + len, sizeof buf - 1 - len)) > 0) {
        len += r;
        buf[len] = 0;
        if (!body && (body = strstr(buf, "\r\n\r\n"))) {
            body += 4;
            char *cl = strcasestr(buf, "\r\nContent-Length:");
            want = cl && cl < body ? atol(cl + 17) : (toEof ? -1 : 0);
        }
        if (body && want >= 0 && buf + len - body >= want) break;
    }
    return body;
}

/* Binds this device to the token's user on the stand-in server (daemon → server, /work/api-contract.md);
 * returns the HTTP status (0 when unreachable), the answer in *body. */
static int serverBind(const char *token, char **body) {
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    struct sockaddr_in a = loopback(SERVER_PORT);
    struct timeval tv = {10, 0};
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
    *body = "";
    if (connect(fd, (struct sockaddr *) &a, sizeof a) < 0) {
        close(fd);
        return 0;
    }
    snprintf(out, sizeof out, "{\"device_sn\":\"%s\",\"device_sn_pwd\":\"%s\",\"port\":%d}", sn, snPwd, httpPort);
    dprintf(fd, "POST /devices/binding HTTP/1.0\r\nHost: %s\r\nUser-Agent: %s\r\nAuthorization: Bearer %s\r\n"
            "Content-Type: application/json\r\nContent-Length: %zu\r\n\r\n%s", SERVER_HOST, ua, token, strlen(out), out);
    char *b = readMessage(fd, 1);
    close(fd);
    int status = 0;
    sscanf(buf, "HTTP/%*s %d", &status);
    if (b) *body = b;
    return status;
}

static void reply(int fd, int status, const char *json) {
    dprintf(fd, "HTTP/1.1 %d %s\r\nContent-Type: application/json\r\nContent-Length: %zu\r\n"
            "Connection: close\r\n\r\n%s", status, status == 200 ? "OK" : "Error", strlen(json), json);
}

/* The app's bind: {"token","device_sn","device_sn_pwd"}; answers with the server's status and user object. */
static void bindAccount(int fd, const char *req) {
    char token[4096], *answer;
    jsonString(req, "token", token, sizeof token);
    int status = serverBind(token, &answer);
    logLine("bindaccount: server %d %s", status, answer);
    if (status == 0) {
        reply(fd, 502, "{\"error\":\"server/unreachable\"}");
        return;
    }
    reply(fd, status, answer);
    if (status == 200) sendEvent("{\"fid\":\"fw_service::fw\",\"params\":{\"status\":1}}");
}

int main(int argc, char **argv) {
    const char *pidPath = NULL;
    for (int i = 1; i + 1 < argc; i++) {
        const char *o = argv[i], *v = argv[i + 1];
        if (!strcmp(o, "-e")) ua = v;
        else if (!strcmp(o, "-l")) logPath = v;
        else if (!strcmp(o, "-p")) pidPath = v;
        else if (!strcmp(o, "-P")) httpPort = atoi(v);
        else if (!strcmp(o, "-E")) udpPort = atoi(v);
        else if (!strcmp(o, "-N")) snprintf(sn, sizeof sn, "%s", v);
        else if (!strcmp(o, "-U")) snprintf(snPwd, sizeof snPwd, "%s", v);
        else continue;
        i++;
    }
    signal(SIGPIPE, SIG_IGN);
    findDeviceLog();
    if (!sn[0] || !snPwd[0]) {
        srand(time(NULL) ^ getpid());
        snprintf(sn, sizeof sn, "%04X%04X%04X", rand() & 0xffff, rand() & 0xffff, rand() & 0xffff);
        snprintf(snPwd, sizeof snPwd, "%08x", rand());
    }
    FILE *pf = pidPath ? fopen(pidPath, "w") : NULL;
    if (pf) {
        fprintf(pf, "%d\n", getpid());
        fclose(pf);
    }
    int srv = socket(AF_INET, SOCK_STREAM, 0), on = 1;
    struct sockaddr_in a = loopback(httpPort);
    setsockopt(srv, SOL_SOCKET, SO_REUSEADDR, &on, sizeof on);
    if (bind(srv, (struct sockaddr *) &a, sizeof a) < 0 || listen(srv, 16) < 0) {
        logLine("cannot listen on 127.0.0.1:%d", httpPort);
        return 1;
    }
    udpSock = socket(AF_INET, SOCK_DGRAM, 0);
    logLine("started pid %d http %d udp %d sn %s", getpid(), httpPort, udpPort, sn);
    snprintf(out, sizeof out, "{\"fid\":\"ora_service::ora\",\"params\":{\"status\":1,\"device_sn\":\"%s\","
             "\"device_sn_pwd\":\"%s\",\"public_ip\":\"%s\"}}", sn, snPwd, PUBLIC_IP);
    sendEvent(out);
    for (;;) {
        int fd = accept(srv, NULL, NULL);
        if (fd < 0) continue;
        struct timeval tv = {10, 0};
        setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
        char *body = readMessage(fd, 0), method[8] = "", path[256] = "";
        if (!body) body = "";
        sscanf(buf, "%7s %255[^? ]", method, path);
        logLine("http %s %s", method, path);
        if (!strcmp(path, "/ora_service/getsn")) {
            snprintf(out, sizeof out, "{\"result_code\":0,\"data\":{\"device_sn\":\"%s\",\"device_sn_pwd\":\"%s\"}}",
                     sn, snPwd);
            reply(fd, 200, out);
        } else if (!strcmp(path, "/fw_service/bindaccount")) bindAccount(fd, body);
        else reply(fd, 404, "{\"result_code\":404}");
        close(fd);
    }
}
