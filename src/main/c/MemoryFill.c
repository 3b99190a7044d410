/* libMemoryFill：内存填充（MemoryFillTool）与 GPU 占用率（itest007GPU） */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *filled = NULL; /* 进程内持有的填充内存 */

static void release(void) {
    free(filled);
    filled = NULL;
}

/* 分配并写入 mb 兆（界面的 MB = 字节/1e6），成功返回 0 */
JNIEXPORT jint JNICALL
Java_cn_albenia_assistant_plugins_memoryfill_myjni_MemoryFillTool_fillMem(JNIEnv *env, jobject obj, jint mb) {
    size_t size = (size_t) mb * 1000000;
    char *p;
    p = malloc(size);
    if (p == NULL) return -1;
    memset(p, 1, size); /* 逐页写入，内存才真正被占用 */
    pthread_mutex_lock(&lock);
    release();
    filled = p;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL
Java_cn_albenia_assistant_plugins_memoryfill_myjni_MemoryFillTool_free(JNIEnv *env, jobject obj) {
    pthread_mutex_lock(&lock);
    release();
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL
Java_cn_albenia_assistant_plugins_memoryfill_myjni_MemoryFillTool_isFill(JNIEnv *env, jobject obj) {
    return filled != NULL ? 1 : 0;
}

/* GPU 占用率（%），读 Adreno 的 gpubusy（忙碌 总计），读不到返回 0 */
JNIEXPORT jfloat JNICALL
Java_cn_albenia_assistant_plugins_itest007_com_seasungame_perfanalyze_itest007GPU_getGPU(JNIEnv *env, jclass cls) {
    long busy = 0, total = 0;
    FILE *f = fopen("/sys/class/kgsl/kgsl-3d0/gpubusy", "r");
    if (f == NULL) return 0;
    if (fscanf(f, "%ld %ld", &busy, &total) != 2 || total <= 0) busy = 0, total = 1;
    fclose(f);
    return busy * 100.0f / total;
}
