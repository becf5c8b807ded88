/*
 * Sends a file path to an external print app and reports the result through a callback. isAvilible
 * checks that the file exists, stores the listener and registers a receiver for the success and
 * failure broadcasts. It then launches the print activity if the app's package is installed, or
 * offers a download dialog if not. The receiver and listener are static, so every call shares
 * them.
 */
package com.lenovo.printuser;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PrintUtils {

    //打印成功
    public static final int PRINT_SUCCESS = 1;
    //打印失败
    public static final int PRINT_FAILURE = -1;
    //要打印的文件不存在
    public static final int IS_NOT_EXISTS = -2;

    /**
     * Together with CLASS_NAME this forms the explicit component that startApplication targets;
     * isAvilible also looks for it among installed packages.
     */
    private static final String PACKAGE_NAME = "com.lenovo.cloudPrint";

    private static final String SEND_SUCCESS ="com.lenovo.printUtils.success";

    private static final String SEND_FAILURE="com.lenovo.printUtils.failure";

    private static final String CLASS_NAME = "com.lenovo.cloudPrint.ImagePrintParamActivity";

    /**
     * Only the latest listener is kept; a second isAvilible call replaces it, and the receiver
     * reports to whichever one is stored when a broadcast arrives.
     */
    private static PrintResultListener mListener;

    private static String DOWN_SUPER_URL = "http://download.example/adpserver/DLBIDFS?ds=YOUR_DOWNLOAD_ID&rt=POL";

    public interface PrintResultListener {
        public void onPrintResult(int state);
    }

    public static void isAvilible(Context context, String path, PrintResultListener listener) {
        // A missing file only shows a toast; the listener is not stored and no receiver is
        // registered, so the listener hears nothing for this case.
        if (!isExists(path)) {
            //文件不存在
            Toast.makeText(context, "请检查文件路径是否存在", Toast.LENGTH_SHORT).show();
        } else {
            mListener = listener;
            IntentFilter filter = new IntentFilter();
            filter.addAction(SEND_SUCCESS);
            filter.addAction(SEND_FAILURE);
            // Registered before the app check, so it is in place whether the app is started or the
            // download dialog is shown.
            context.registerReceiver(receiver, filter);

            //文件存在
            final PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
            List<String> pName = new ArrayList<String>();
            if (pinfo != null) {
                for (int i = 0; i < pinfo.size(); i++) {
                    String pn = pinfo.get(i).packageName;
                    pName.add(pn);
                }
            }

            // Collects every installed package name and looks for an exact match; a null package
            // list counts as not installed.
            if (pName.contains(PACKAGE_NAME)) {
                startApplication(path,context);
            } else {
                getApplication(context);
            }
        }
    }

    private static boolean isExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Maps the success broadcast to PRINT_SUCCESS and the failure broadcast to
            // PRINT_FAILURE; any other action leads to no callback.
            if(intent.getAction().equals(SEND_SUCCESS)){
                mListener.onPrintResult(PRINT_SUCCESS);
            }else if(intent.getAction().equals(SEND_FAILURE)){
                mListener.onPrintResult(PRINT_FAILURE);
            }
        }
    };

    /**
     * 打开&lt;打印工坊&gt;并传入要打印的文件路径
     */
    public  static void startApplication(String path,Context context) {
        Intent intent = new Intent("com.lenovo.cloudPrint.share_print");
        intent.putExtra("application_path",path);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The explicit component selects the exact activity, and the file path travels in the
        // "application_path" extra.
        ComponentName cn = new ComponentName(PACKAGE_NAME,CLASS_NAME);
        intent.setComponent(cn);
        context.startActivity(intent);
    }

    /**
     * 提示未安装&lt;打印工坊&gt;，确认后用浏览器打开下载地址
     */

    public static void getApplication(final Context context) {

        AlertDialog dialog= new AlertDialog.Builder(context).setTitle("提示")
                .setMessage("您的手机没有安装打印工场，是否下载安装？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirm button opens the download address in whatever app handles
                        // ACTION_VIEW; both buttons dismiss the dialog.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(DOWN_SUPER_URL));
                        context.startActivity(browserIntent);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();

    }

}
