/*
 * Process-wide handler for uncaught exceptions. init stores the context and registers the
 * singleton together, so the context is set whenever the handler can run. On a crash it writes a
 * timestamped log under the app's files directory, starts the crash screen in a new task and kills
 * the process.
 */
package cn.com.dranotec.shuizhitongapp.common;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.com.dranotec.shuizhitongapp.CrashActivity_;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 程序崩溃处理：记录崩溃日志并显示崩溃页面
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final String CRASH_DIR = "crash";

    /**
     * Created eagerly; the private constructor leaves getInstance as the way to reach it.
     */
    private static CrashHandler instance = new CrashHandler();
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashInfo(ex);

        Intent intent = new Intent(mContext, CrashActivity_.class);
        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK drops
        // the crashed activities so the crash screen stands alone in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 保存崩溃时间、版本及异常堆栈到日志文件
     */
    private void saveCrashInfo(Throwable ex) {
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
        File dir = new File(mContext.getFilesDir(), CRASH_DIR);
        // The mkdirs result is ignored; if the directory is missing, FileWriter throws an
        // IOException, which is logged while the crash screen still opens.
        dir.mkdirs();
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")))) {
            writer.println("time: " + time);
            writer.println("version: " + Utility.getVersionName(mContext) + " (" + Utility.getLocalVersionCode(mContext) + ")");
            ex.printStackTrace(writer);
        } catch (IOException e) {
            Log.e(TAG, "saveCrashInfo: ", e);
        }
    }
}
