/* Stand-in for librgplugins, the plugins' native library: it keeps what it is given, answers from it, and sends nothing anywhere. */
#define _POSIX_C_SOURCE 200809L
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static char *game_id;
static char *rga_check_url;
static char *rga_send_url;
static char *balancing_check_url;
static char *balancing_json;

/* Replaces *slot with a copy of the Java string (NULL for a null string). */
static void keep(JNIEnv *env, char **slot, jstring value)
{
    free(*slot);
    *slot = NULL;
    if (value == NULL)
        return;
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    if (chars == NULL)
        return;
    *slot = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

static const char *skip_space(const char *p)
{
    while (*p == ' ' || *p == '\t' || *p == '\n' || *p == '\r')
        p++;
    return p;
}

/* p is just past an opening quote; returns the closing quote, or NULL if there is none. */
static const char *string_end(const char *p)
{
    while (*p && *p != '"') {
        if (*p == '\\' && p[1])
            p++;
        p++;
    }
    return *p == '"' ? p : NULL;
}

/* Returns the end of the value that starts at p (a string, object, array or bare word), or NULL. */
static const char *value_end(const char *p)
{
    if (*p == '"') {
        const char *q = string_end(p + 1);
        return q ? q + 1 : NULL;
    }
    int depth = 0;
    while (*p) {
        if (*p == '"') {
            p = string_end(p + 1);
            if (p == NULL)
                return NULL;
        } else if (*p == '{' || *p == '[') {
            depth++;
        } else if (*p == '}' || *p == ']') {
            if (depth == 0)
                return p;
            if (--depth == 0)
                return p + 1;
        } else if (*p == ',' && depth == 0) {
            return p;
        }
        p++;
    }
    return depth == 0 ? p : NULL;
}

/* Appends code point c (a single UTF-16 unit) in the JVM's modified UTF-8. */
static char *put_unit(char *out, unsigned c)
{
    if (c != 0 && c < 0x80) {
        *out++ = (char)c;
    } else if (c < 0x800) {
        *out++ = (char)(0xC0 | (c >> 6));
        *out++ = (char)(0x80 | (c & 0x3F));
    } else {
        *out++ = (char)(0xE0 | (c >> 12));
        *out++ = (char)(0x80 | ((c >> 6) & 0x3F));
        *out++ = (char)(0x80 | (c & 0x3F));
    }
    return out;
}

/* Copies the text between from and to, undoing JSON string escapes. */
static char *unescape(const char *from, const char *to)
{
    char *result = malloc((size_t)(to - from) + 1);
    char *out = result;
    if (result == NULL)
        return NULL;
    while (from < to) {
        if (*from != '\\' || from + 1 >= to) {
            *out++ = *from++;
            continue;
        }
        from++;
        switch (*from) {
        case 'n': *out++ = '\n'; break;
        case 't': *out++ = '\t'; break;
        case 'r': *out++ = '\r'; break;
        case 'b': *out++ = '\b'; break;
        case 'f': *out++ = '\f'; break;
        case 'u':
            if (to - from > 4) {
                char hex[5];
                memcpy(hex, from + 1, 4);
                hex[4] = '\0';
                out = put_unit(out, (unsigned)strtoul(hex, NULL, 16));
                from += 4;
            }
            break;
        default: *out++ = *from; break;
        }
        from++;
    }
    *out = '\0';
    return result;
}

/* Looks up a top-level key of a JSON object; returns a malloc'd value text, or NULL when absent. */
static char *json_value(const char *json, const char *key)
{
    if (json == NULL || key == NULL)
        return NULL;
    const char *p = skip_space(json);
    if (*p != '{')
        return NULL;
    p = skip_space(p + 1);
    size_t key_length = strlen(key);
    while (*p == '"') {
        const char *name = p + 1;
        const char *name_end = string_end(name);
        if (name_end == NULL)
            return NULL;
        p = skip_space(name_end + 1);
        if (*p != ':')
            return NULL;
        p = skip_space(p + 1);
        const char *end = value_end(p);
        if (end == NULL)
            return NULL;
        if ((size_t)(name_end - name) == key_length && strncmp(name, key, key_length) == 0) {
            if (*p == '"')
                return unescape(p + 1, end - 1);
            while (end > p && (end[-1] == ' ' || end[-1] == '\t' || end[-1] == '\n' || end[-1] == '\r'))
                end--;
            return strndup(p, (size_t)(end - p));
        }
        p = skip_space(end);
        if (*p != ',')
            return NULL;
        p = skip_space(p + 1);
    }
    return NULL;
}

static char *put_text(char *out, const char *text)
{
    size_t length = strlen(text);
    memcpy(out, text, length);
    return out + length;
}

/* Appends "name":"value" with quotes and backslashes escaped. */
static char *put_field(char *out, const char *name, const char *value)
{
    out = put_text(out, "\"");
    out = put_text(out, name);
    out = put_text(out, "\":\"");
    for (const char *v = value ? value : ""; *v; v++) {
        if (*v == '"' || *v == '\\')
            *out++ = '\\';
        *out++ = *v;
    }
    *out++ = '"';
    *out = '\0';
    return out;
}

JNIEXPORT void JNICALL
Java_com_veldatro_plugins_cpputils_RGPluginsAndroid_initializeRGPluginsManager(JNIEnv *env, jclass cls, jstring gameIdAndroid)
{
    (void)cls;
    keep(env, &game_id, gameIdAndroid);
}

JNIEXPORT void JNICALL
Java_com_veldatro_plugins_cpputils_RGPluginsAndroid_initializeRGA(JNIEnv *env, jclass cls, jstring gameIdAndroid, jstring urlToCheckRGA, jstring urlToSendRGA)
{
    (void)cls;
    keep(env, &game_id, gameIdAndroid);
    keep(env, &rga_check_url, urlToCheckRGA);
    keep(env, &rga_send_url, urlToSendRGA);
}

JNIEXPORT void JNICALL
Java_com_veldatro_plugins_cpputils_RGPluginsAndroid_initializeGameBalancingPlugin(JNIEnv *env, jclass cls, jstring gameIdAndroid, jstring urlToCheckNowRGA, jstring gameBalancingData)
{
    (void)cls;
    keep(env, &game_id, gameIdAndroid);
    keep(env, &balancing_check_url, urlToCheckNowRGA);
    keep(env, &balancing_json, gameBalancingData);
}

JNIEXPORT jstring JNICALL
Java_com_veldatro_plugins_cpputils_RGPluginsAndroid_sendRGAEventNative(JNIEnv *env, jclass cls, jstring eventName, jstring rgaEvent)
{
    (void)cls;
    char *name = NULL;
    char *data = NULL;
    keep(env, &name, eventName);
    keep(env, &data, rgaEvent);
    size_t length = 64 + 2 * ((game_id ? strlen(game_id) : 0) + (name ? strlen(name) : 0) + (data ? strlen(data) : 0));
    char *event = malloc(length);
    jstring result = NULL;
    if (event != NULL) {
        char *out = put_text(event, "{");
        out = put_field(out, "gameId", game_id);
        out = put_text(out, ",");
        out = put_field(out, "eventName", name);
        out = put_text(out, ",");
        out = put_field(out, "eventData", data);
        out = put_text(out, "}");
        *out = '\0';
        result = (*env)->NewStringUTF(env, event);
        free(event);
    }
    free(name);
    free(data);
    return result;
}

JNIEXPORT jstring JNICALL
Java_com_veldatro_plugins_cpputils_RGPluginsAndroid_getBalancingFilePath(JNIEnv *env, jclass cls, jstring localPath)
{
    (void)cls;
    (void)localPath;
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_com_veldatro_plugins_cpputils_RGPluginsAndroid_getVariableValue(JNIEnv *env, jclass cls, jstring variableName)
{
    (void)cls;
    char *name = NULL;
    keep(env, &name, variableName);
    char *value = json_value(balancing_json, name);
    jstring result = (*env)->NewStringUTF(env, value ? value : "");
    free(value);
    free(name);
    return result;
}

JNIEXPORT jstring JNICALL
Java_com_veldatro_plugins_cpputils_CPPHelper_getNativeKeyForProject(JNIEnv *env, jclass cls)
{
    (void)env;
    (void)cls;
    return NULL;
}

JNIEXPORT jstring JNICALL
Java_com_veldatro_plugins_cpputils_CPPHelper_getIVForProject(JNIEnv *env, jclass cls)
{
    (void)env;
    (void)cls;
    return NULL;
}
