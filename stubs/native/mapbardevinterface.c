/*
 * Stand-in for the maker's native push channel, libmapbardevinterface, which can't be had here:
 * JNI for com.ellaza.jniclient.JniClientChannel over TCP, one UTF-8 line per message. The first
 * line of a connection is the device id. Each line read goes to messageReceived(byte[]); the peer
 * closing calls disconnectCall(). The setting MAPBARPUSH_SERVER_ADDR (host:port) answers
 * getServNetAddr.
 */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

typedef struct conn {
    int fd;
    int closed; /* closed by close() or a new open: no disconnect callback */
} conn;

static JavaVM *vm;
static jobject channel;
static jmethodID messageReceived, disconnectCall, getBytes;
static jstring utf8;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static conn *current;
static char deviceId[256];

static int send_all(int fd, const char *data, size_t len) {
    while (len > 0) {
        ssize_t n = send(fd, data, len, MSG_NOSIGNAL);
        if (n <= 0) return -1;
        data += n;
        len -= (size_t) n;
    }
    return 0;
}

static int send_line(int fd, const char *data, size_t len) {
    return send_all(fd, data, len) == 0 && send_all(fd, "\n", 1) == 0 ? 0 : -1;
}

static void call(JNIEnv *env, jmethodID method, jbyteArray bytes) {
    if (bytes) {
        (*env)->CallVoidMethod(env, channel, method, bytes);
    } else {
        (*env)->CallVoidMethod(env, channel, method);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void *reader(void *arg) {
    conn *c = arg;
    JNIEnv *env;
    size_t cap = 4096, len = 0;
    char *buf = malloc(cap);
    (*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
    for (;;) {
        if (len == cap) buf = realloc(buf, cap *= 2);
        ssize_t n = recv(c->fd, buf + len, cap - len, 0);
        if (n <= 0) break;
        len += (size_t) n;
        char *start = buf, *nl;
        while ((nl = memchr(start, '\n', len - (size_t) (start - buf))) != NULL) {
            size_t line = (size_t) (nl - start);
            if (line > 0 && start[line - 1] == '\r') line--;
            jbyteArray bytes = (*env)->NewByteArray(env, (jsize) line);
            (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) line, (const jbyte *) start);
            call(env, messageReceived, bytes);
            (*env)->DeleteLocalRef(env, bytes);
            start = nl + 1;
        }
        len -= (size_t) (start - buf);
        memmove(buf, start, len);
    }
    free(buf);
    pthread_mutex_lock(&lock);
    int closed = c->closed;
    if (current == c) current = NULL;
    pthread_mutex_unlock(&lock);
    close(c->fd);
    free(c);
    if (!closed) call(env, disconnectCall, NULL);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static void close_current(void) {
    pthread_mutex_lock(&lock);
    if (current) {
        current->closed = 1;
        shutdown(current->fd, SHUT_RDWR);
        current = NULL;
    }
    pthread_mutex_unlock(&lock);
}

/* Connects to host:port, sends the device id and starts the reader: 0, or -1 on failure. */
static int connect_to(JNIEnv *env, jobject thiz, const char *host, const char *port) {
    if (!channel) {
        (*env)->GetJavaVM(env, &vm);
        channel = (*env)->NewGlobalRef(env, thiz);
        jclass cls = (*env)->GetObjectClass(env, thiz);
        messageReceived = (*env)->GetMethodID(env, cls, "messageReceived", "([B)V");
        disconnectCall = (*env)->GetMethodID(env, cls, "disconnectCall", "()V");
    }
    close_current();
    struct addrinfo hints, *res, *ai;
    int fd = -1;
    memset(&hints, 0, sizeof hints);
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &res) != 0) return -1;
    for (ai = res; ai; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) break;
        if (fd >= 0) close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    if (fd < 0) return -1;
    if (send_line(fd, deviceId, strlen(deviceId)) != 0) {
        close(fd);
        return -1;
    }
    conn *c = calloc(1, sizeof *c);
    c->fd = fd;
    pthread_t thread;
    pthread_mutex_lock(&lock);
    current = c;
    pthread_mutex_unlock(&lock);
    pthread_create(&thread, NULL, reader, c);
    pthread_detach(thread);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_ellaza_jniclient_JniClientChannel_getServNetAddr(JNIEnv *env, jobject thiz, jstring host) {
    const char *addr = getenv("MAPBARPUSH_SERVER_ADDR");
    return addr && *addr ? (*env)->NewStringUTF(env, addr) : host;
}

JNIEXPORT jint JNICALL Java_com_ellaza_jniclient_JniClientChannel_open(JNIEnv *env, jobject thiz, jstring srcAddr, jstring address) {
    const char *id = (*env)->GetStringUTFChars(env, address, NULL);
    strncpy(deviceId, id, sizeof deviceId - 1);
    (*env)->ReleaseStringUTFChars(env, address, id);
    const char *server = (*env)->GetStringUTFChars(env, srcAddr, NULL);
    char host[256];
    strncpy(host, server, sizeof host - 1);
    host[sizeof host - 1] = 0;
    (*env)->ReleaseStringUTFChars(env, srcAddr, server);
    char *colon = strrchr(host, ':');
    if (!colon) return -1;
    *colon = 0;
    return connect_to(env, thiz, host, colon + 1);
}

JNIEXPORT jint JNICALL Java_com_ellaza_jniclient_JniClientChannel_connectService(JNIEnv *env, jobject thiz, jstring ip, jint port) {
    char portText[16];
    snprintf(portText, sizeof portText, "%d", (int) port);
    const char *host = (*env)->GetStringUTFChars(env, ip, NULL);
    int status = connect_to(env, thiz, host, portText);
    (*env)->ReleaseStringUTFChars(env, ip, host);
    return status;
}

JNIEXPORT void JNICALL Java_com_ellaza_jniclient_JniClientChannel_close(JNIEnv *env, jobject thiz) {
    close_current();
}

JNIEXPORT jint JNICALL Java_com_ellaza_jniclient_JniClientChannel_getConnStatus(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    int status = current ? 0 : -1;
    pthread_mutex_unlock(&lock);
    return status;
}

JNIEXPORT jint JNICALL Java_com_ellaza_jniclient_JniClientChannel_sendMessage(JNIEnv *env, jobject thiz, jstring message) {
    if (!getBytes) {
        getBytes = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/String"), "getBytes", "(Ljava/lang/String;)[B");
        utf8 = (*env)->NewGlobalRef(env, (*env)->NewStringUTF(env, "UTF-8"));
    }
    jbyteArray bytes = (*env)->CallObjectMethod(env, message, getBytes, utf8);
    jsize len = (*env)->GetArrayLength(env, bytes);
    jbyte *data = (*env)->GetByteArrayElements(env, bytes, NULL);
    pthread_mutex_lock(&lock);
    int status = current ? send_line(current->fd, (const char *) data, (size_t) len) : -1;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
    return status;
}
