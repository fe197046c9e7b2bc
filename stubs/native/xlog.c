/*
 * Stand-in for Tencent Mars' libmarsxlog.so and the libc++_shared.so it comes with, which
 * com.tencent.mars.xlogger.XLogger loads. The logging itself is done by the Java stand-in of
 * com.tencent.mars.xlog (stubs/java); this library only has to be found and loaded, as the real
 * program finds it. Built twice by the Maven build, under both names.
 */
int marsxlog_stub_loaded(void) { return 1; }
