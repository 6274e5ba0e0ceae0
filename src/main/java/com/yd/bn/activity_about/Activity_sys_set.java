/*
 * Presents a system settings screen whose buttons check the server for a forced update, show and
 * copy the last stored error, clear stored credentials and rebuild the local database, raise a
 * deliberate exception, and upload an APK from external storage. The upload button is made visible
 * only when the device's Android ID equals a fixed value. Network work runs on background threads.
 * On a forced-update reply, download_and_install saves the APK into the app's databases directory
 * and checks its package name and signatures with hasSameSigner before handing it to openAPKFile.
 * On Android 8.0+ without install permission, openAPKFile opens the unknown-sources settings and
 * sets ReadyForInstall, so onResume finishes through install(apkPath) once the user returns.
 */
package com.yd.bn.activity_about;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.hb.dialog.dialog.ConfirmDialog;
import com.yd.bn.R;
import com.yd.bn.db_helpers.UploadUtil;
import com.yd.bn.db_helpers.db_creater;
import com.yd.bn.db_helpers.db_post_helper;
import com.yd.bn.settings_my.Gloab_setting_vars;
import com.yd.bn.utilitys.HttpDownloader;
import com.yd.bn.utilitys.ToastUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

import static com.yd.bn.my_center.MainAct_center2.logout;
import static com.yd.bn.my_center.MainAct_center2.logout_ex;

public class Activity_sys_set extends AppCompatActivity
{
    /**
     * Request code that update and onRequestPermissionsResult use to recognise the
     * REQUEST_INSTALL_PACKAGES permission request.
     */
    private static final int INSTALL_APK_REQUESTCODE = 998;

    private View checkVersion;

    private View reset_db;
    private View create_err;
    private View read_error_msg;
    private View upload_Apk;
    private TextView tv;


    private TextView titleView;
    /**
     * Request code passed when onRequestPermissionsResult opens the unknown-sources settings after
     * the install permission is denied.
     */
    private int GET_UNKNOWN_APP_SOURCES = 999;

    /**
     * Reads the ro.serialno system property through reflection on the hidden SystemProperties
     * class; any failure along the way is printed and null is returned.
     */
    public static String getDeviceSN() {
        String serial = null;
        try {
            Class<?> c =Class.forName("android.os.SystemProperties");
            Method get =c.getMethod("get", String.class);
            // get is static, so the receiver passed to invoke is ignored.
            serial = (String)get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sys_set);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Safe to dereference because setSupportActionBar was called just above.
        getSupportActionBar().setHomeButtonEnabled(true); //设置返回键可用
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        // The up arrow only finishes this activity, returning to whichever screen opened it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        //操作标题
        titleView = findViewById(R.id.toolbar_text);
        titleView.setText("系统设定");

        // This ID is compared with a fixed constant below to decide isguanliyuan, which in turn
        // decides whether the upload button is shown.
        String aid = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        logout("获取aid="+aid);

        // Only a device whose ID equals this constant sets isguanliyuan; on every other device
        // upload_Apk keeps the visibility set in its layout.
        if("4ba80e961b768bef".equals(aid))
        {
            isguanliyuan=true;
        }



        //检查新版本，升级apk
        checkVersion = findViewById(R.id.checkVersion);
        checkVersion.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The request and parsing run on a worker thread because Android rejects network
                // I/O on the main thread.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                JSONObject db_msgObj = new JSONObject();
                try
                {
                    db_msgObj.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
                    db_msgObj.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));
                    // edition is sent as the fixed string "2", while UploadUtilIt sends the
                    // installed versionName instead.
                    db_msgObj.put("edition", "2");


                } catch (Exception ex)
                {
                    // A failure while building the message is only logged; the request is still
                    // posted with whatever fields were added.
                    logout_ex("做消息出错", ex,Activity_sys_set.this);
                }

                // The reply string is parsed with fastjson and only its msg field is read.
                String data_str = new db_post_helper().post_data_return_mode(db_msgObj, "edition/edition_android");

                //做获取新版本的消息模型
                com.alibaba.fastjson.JSONObject jo_edition = JSON.parseObject(data_str);
                String msg_str=jo_edition.getString("msg");

                // Only a msg containing the forced-update phrase starts a download; any other msg
                // shows the no-update toast.
                if (msg_str.contains("强制更新"))
                {
                    ToastUtil.show(Activity_sys_set.this, "开始下载更新包");
                    // download_and_install blocks on this same worker thread, so its download and
                    // file checks stay off the UI thread.
                    download_and_install();

                } else
                {
                    ToastUtil.show(Activity_sys_set.this, "不需要更新");
                    logout("获取版本失败");
                }
                    }
                }).start();

            }
        });

        //阅读最后错误信息
        read_error_msg = findViewById(R.id.read_error_msg);
        read_error_msg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                logout("获取异常被点击");
                // Defaults to an empty string when no error has been stored, in which case the
                // dialog shows only its header line.
                String last_error=Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.last_err_msg,"");
                // Copied into a final local so the anonymous ok() callback can capture it.
                final String las=last_error;
                //显示信息


                final ConfirmDialog dialog = new ConfirmDialog(Activity_sys_set.this);

                dialog.setLogoImg(R.mipmap.dialog_notice)
                        .setMsg("异常信息已经复制到粘贴板:\n"+last_error);
                dialog.setClickListener(new ConfirmDialog.OnBtnClickListener()
                {
                    @Override
                    public void ok()
                    {
                        //将信息做成剪切板
                        ClipboardManager cmb = (ClipboardManager) Activity_sys_set.this.getSystemService(Context.CLIPBOARD_SERVICE);

                        // The copy happens only in ok(); cancel() leaves the clipboard as it was.
                        cmb.setText(las);
                    }
                    @Override
                    public void cancel()
                    {

                    }
                });
                dialog.show();

            }
        });

        //重置数据库
        reset_db = findViewById(R.id.reset_db);
        reset_db.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                logout("重置被点击");
                //删除所有数据，库初始化，库建立
                final ConfirmDialog dialog = new ConfirmDialog(Activity_sys_set.this);

                dialog.setLogoImg(R.mipmap.dialog_notice)
                        .setMsg("警告:\n所有的数据将被删除，系统初始化");
                // ok() runs on the UI thread when the user confirms. It clears the credentials and
                // then deletes, recreates and seeds the database, in that order, with this
                // activity passed as context to the seeding step.
                dialog.setClickListener(new ConfirmDialog.OnBtnClickListener()
                {
                    @Override
                    public void ok()
                    {
                        //操作对于类的变量
                        Gloab_setting_vars.saveSet(Gloab_setting_vars.setting_names.username_final, "");
                        // Each value is cleared both in persistent settings and in its static
                        // field, so code reading either one sees the empty value at once.
                        Gloab_setting_vars.userName="";
                        Gloab_setting_vars.saveSet(Gloab_setting_vars.setting_names.userPass, "");
                        Gloab_setting_vars.userPass="";
                        Gloab_setting_vars.saveSet(Gloab_setting_vars.setting_names.userToken, "");
                        Gloab_setting_vars.userTocken="";

                        db_creater.delete_All();
                        db_creater.CreateDb();
                        db_creater.INI_data(Activity_sys_set.this);
                        logout("数据库初始化");
                    }
                    @Override
                    public void cancel()
                    {

                    }
                });
                dialog.show();

            }
        });

        //生成异常
        create_err = findViewById(R.id.create_err);
        create_err.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                logout("生成异常被点击");
                //tv未初始化，此处有意抛出异常
                tv.setText("抛异常");
               new Thread(new Runnable() {
                    @Override
                    public void run()
                    {
                    }
                }).start();

            }
        });

        //上传apk，仅管理员可见
        upload_Apk = findViewById(R.id.upload_Apk);
        // The click listener below is attached whether or not this branch runs, so the button
        // works whenever the layout shows it.
        if(isguanliyuan)
        {
            upload_Apk.setVisibility(View.VISIBLE);
        }
        upload_Apk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                logout("上传被点击");
                 new Thread(new Runnable() {
                    @Override
                    public void run()
                    {
                        try {


                            String ss = getPackageName();//包名
                            //简单粗暴 拿定死的地址
                            File file = getAPk();//外部存储 /Download/app-debug.apk
                            // getAPk returns null when nothing exists at its fixed path, so the
                            // upload ends here after a log line.
                            if (file == null) {
                                logout("未找到apk");
                                return;
                            }
                            logout("ff=" + file.getAbsolutePath() + "ex=" + file.exists() + "length=" + file.length());
                            // UploadUtilIt performs the blocking upload on this worker thread;
                            // anything it throws is caught and logged just below.
                            UploadUtilIt(file);
                        }
                        catch (Exception ex)
                        {
                            logout_ex("上传错误",ex);
                        }
                    }
                }).start();

            }
        });

    }
    //待上传apk的固定路径，不存在时返回null
    private File getAPk()
    {
        // The path is the root returned by getExternalStorageDirectory plus
        // /Download/app-debug.apk.
        String pathFile= Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/app-debug.apk";
        File file = new File(pathFile);
        if(file.exists())
        {
            return file;
        }
        return null;
    }
    /**
     * Blocks on the network and the file system, so callers must run it off the UI thread, as the
     * version-check thread does. Steps: fetch the download address, remove any old file, download,
     * confirm the file exists, verify package and signer, then hand off to openAPKFile.
     */
    private void download_and_install()
    {

        logout("开始下载更新");
        JSONObject db_msgObj = new JSONObject();
        try {
            //获取token
            db_msgObj.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));

            db_msgObj.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));//查询loaduid

        } catch (Exception e) {

            logout_ex("做消息出错", e);

        }
        //需要调用类级别的服务器 地址
        String UrlDownload =new db_post_helper().post_data_getUrl(db_msgObj, "upload/apk_download");
        // The path is built by hand from the package name, so the APK lands beside the app's
        // database files in its private storage.
        String databasePath = "/data/data/"+getPackageName() + "/databases/";

        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        //对应的地址上，如果已存在则先删除，再下载
        apkPath  = databasePath + "install.apk";
        File apkfile = new File(apkPath);
        // The old file is deleted first so the existence check after the download reflects only
        // this download.
        if (apkfile.exists()) {
            apkfile.delete();
        }
        // The existence check that follows relies on this call having finished writing the file by
        // the time it returns.
        HttpDownloader.getDownloadFile2Cache(UrlDownload,"install.apk",databasePath);
        //下载完成以后，判断文件是否存在。


        File check_file =new File(databasePath + "install.apk");
        if(check_file.exists())
        {
            ToastUtil.show(Activity_sys_set.this, "下载完成，开始安装");
            logout("下载完毕"+check_file.length()+"下载文件名="+apkPath);
        }
        else
        {
            logout("未能下载");
            return;
        }
        //下载的安装包必须与当前应用包名和签名一致
        if (check_file.exists() && !hasSameSigner(check_file.getAbsolutePath()))
        {
            logout("安装包签名不一致，取消安装");
            check_file.delete();
            return;
        }
        //下载完成以后，开始安装
        //弹框：下载完成，开始安装，


        //调起安装，
        openAPKFile(Activity_sys_set.this,databasePath + "install.apk");


    }
    //比较安装包与当前应用的包名和签名
    private boolean hasSameSigner(String path)
    {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] a = archive.signatures;
            Signature[] b = own.signatures;
            if (a == null || b == null || a.length == 0 || b.length == 0) {
                return false;
            }
            // Comparing HashSets ignores order and duplicates; Signature equality is based on the
            // raw signature bytes.
            return new HashSet<Signature>(Arrays.asList(a)).equals(new HashSet<Signature>(Arrays.asList(b)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    ////////////////////////////支持安卓7.0的安装组件开始/////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private String apkPath;
    /**
     * Launches the system installer through ACTION_VIEW. On 7.0+ it passes a FileProvider content
     * URI with a read grant; on older versions it passes a file URI. On 8.0+ without install
     * permission it opens settings instead and leaves the install to onResume. Every error is
     * swallowed.
     */
    public void openAPKFile(Activity activity, String apkPath) {

        this.apkPath = apkPath;
        // fName keeps the same path for onActivityResult, which rebuilds the content URI from it.
        this.fName = apkPath;//fName，是全局的要安装的apk路径
        if (apkPath != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(apkPath);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //Android 大于等于7.0
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        /**
                         * 8.0应用如果要使用未知来源安装，需要在清单文件声明android.permission.REQUEST_INSTALL_PACKAGES权限
                         */

                        if (!activity.getPackageManager().canRequestPackageInstalls())
                        {
                            logout("没有权限安装");

                            // Opened with request code 99, the same code onActivityResult checks.
                            startInstallPermissionSettingActivity();
                            //设定自动安装标记为真，其他页面才可以自动安装
                            ReadyForInstall=true;
                            // Returning here leaves the install to onResume, which runs when the
                            // user comes back from settings and finds ReadyForInstall set.
                            return;
                        }
                        else
                        {
                            logout("已经有权限安装");
                        }
                    }
                    // setFlags replaces any earlier flags, so on this branch only the read grant
                    // is set, without FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    //参数2 常下的清单文件provider属性authorities 参数3 安装应用的路径
                    Uri contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    logout("7之前的版本");
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // When no activity can handle the intent, nothing is started and no message is
                // shown.
                if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    activity.startActivity(intent);


                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private String fName;
    /**
     * 进入安装位置设置 接着在onResume方法中继续安装
     */
    private void startInstallPermissionSettingActivity() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 99);
    }

    /**
     * Set by openAPKFile while the user is sent to the permission settings; consumed by onResume.
     */
    private boolean ReadyForInstall = false;
    @Override
    protected void onResume() {
        super.onResume();
        if(ReadyForInstall)
        {
            // Cleared before installing so that later resumes do not launch the installer again.
            ReadyForInstall = false;
            // Uses the path stored by download_and_install and openAPKFile, which already passed
            // the signer check.
            install(apkPath);
        }
    }
    /**
     * 从安装权限设置返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode && 99 == requestCode) {

            //等OnResume再去安装
            File file = new File(fName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(),
                    getPackageName() + ".fileprovider", file);

            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        }

    }

    //返回当前的版本号
    public static String packageName(Context context) {
        PackageManager manager = context.getPackageManager();
        String name = null;
        try {
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            name = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }
    /**
     * Posts the token, the uid and the installed versionName to build the upload address, uploads
     * the file under the form field "files", parses the reply with fastjson, and shows its msg in
     * a toast. It blocks, so it is called from the upload worker thread.
     */
    private void UploadUtilIt(File uf)
    {
        JSONObject db_msgObj = new JSONObject();
        try {

            //当前版本
            String db_version_name=packageName(this);

            logout("当前版本号="+db_version_name);

            db_msgObj.put("tokenid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userToken, ""));
            db_msgObj.put("uid", Gloab_setting_vars.loadSet(Gloab_setting_vars.setting_names.userId, ""));//查询loaduid

            db_msgObj.put("edition", db_version_name);//当前版本

        } catch (Exception ex) {

            logout_ex("做消息出错", ex);

        }
        String returnd=UploadUtil.uploadFile_canshu(uf, new db_post_helper().post_data_getUrl(db_msgObj, "upload/upload_apk_android"),"files");
        logout("上传文件返回"+returnd);
        // result is effectively final, so the Runnable below can capture it.
        com.alibaba.fastjson.JSONObject result = JSON.parseObject(returnd);
        if (result.containsKey("msg"))
        {
            // The toast is posted to the UI thread because this method runs on a worker thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(Activity_sys_set.this, "上传文件返回"+result.getString("msg"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    // 判断是否有安装权限
    public void update() {
        //判断Android版本是否大于O
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                install(apkPath);
            } else {
                //请求安装未知应用来源的权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, INSTALL_APK_REQUESTCODE);
            }
        } else {
            install(apkPath);
        }
    }
    ////////////////////////////支持安卓7.0的安装组件结束/////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant leads straight to install; a denial or an empty result opens the unknown-sources
        // settings instead.
        if (requestCode == INSTALL_APK_REQUESTCODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                install(apkPath);
            } else {
                startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES), GET_UNKNOWN_APP_SOURCES);
            }
        }
    }

    /**
     * Starts the installer for apkPath. On 7.0+ it uses the fixed authority
     * "com.yd.bn.fileprovider", whereas openAPKFile derives the authority from the package name;
     * the two agree only when the package name is com.yd.bn.
     */
    private void install(String apkPath) {
        File file = new File(apkPath);
        //Build.VERSION.SDK_INT 获取当前手机版本 Build.VERSION_CODES.N为android 7.0系统代码 严格模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0对私有目录文件进行保护，对外部提供FileProvider共享文件
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // When the permission is missing it is requested with code 6666, and the method
                // still goes on to start the installer without waiting for the result.
                if (!getPackageManager().canRequestPackageInstalls()) {
                    //请求安装未知应用来源的权限
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 6666);
                }
            }
            /** FLAG_GRANT_READ_URI_PERMISSION  只有加上这个flag, 接收 intent 的应用程序
             * 才能有权限去读取 intent 所带的 data 信息所对应的文件.
             * 否则解析时会出现异常
             */
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Unlike openAPKFile, both FLAG_ACTIVITY_NEW_TASK and the read grant are set here,
            // because the second flag is added rather than replacing the first.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件，即apk包的file对象
            Uri contentUri = FileProvider.getUriForFile(this, "com.yd.bn.fileprovider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            startActivity(intent);

        } else {
            Log.e("MainActivity", "小于24");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }
    /**
     * Set only in onCreate from the Android ID check, before the upload button's visibility is
     * decided.
     */
    public boolean isguanliyuan=false;

}
