/*
 * Backs up and restores a diary app's SQLite database and photos in an Alibaba Cloud OSS bucket,
 * posting progress and outcome codes to the caller's Handler. The constructor makes local folders
 * and builds the OSS client. fetchInfo checks that the folder's .db object exists and, through
 * paged listing, fills yunFiles and yunMemorySize, which goBackup and goRecovery then read.
 * goBackup uploads photos the cloud lacks, then the database, then deletes cloud photos no longer
 * listed locally. goRecovery downloads the database, replaces the local one and fetches photos for
 * the newest diary rows, while goRecoveryMiss fetches a given list of names.
 */
package com.tool;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.alibaba.sdk.android.oss.model.OSSObjectSummary;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.lorvivan.DataManager;
import com.zenroro.idiary.AlarmReceiver;
import com.zenroro.idiary.MainActivity;
import com.sql.DButil;
import com.sql.MyDatabaseUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 阿里云oss服务助手
 */

public class MyCouldUnit {

    /**
     * 1024*1024*1024 is 1,073,741,824 bytes (2^30), which still fits in int before widening to
     * long; goBackup stops with -3 once listed usage reaches it.
     */
    public final static long MAX_SIZE = 1024*1024*1024;//最大1G的容量
    private Context mContext;
    private Handler mHandler;

    /**
     * The idiary.oss_endpoint system property can override the endpoint host; otherwise the
     * default given here is used.
     */
    private String enterPoint = System.getProperty("idiary.oss_endpoint", "oss-cn-hangzhou.aliyuncs.com");
    private String BucketName = "idiary-files";
    /**
     * Per-user folder prefix read from DataManager at construction; every object key is mFolder +
     * "/" + name, and the database object is mFolder/mFolder.db.
     */
    private String mFolder;
    private OSS mOss;

    /**
     * Holds only the name after the last slash of .jpg keys, e.g. "x.jpg" for key "f/x.jpg"; this
     * list and yunMemorySize are added to by each listing and are not cleared anywhere in this
     * class.
     */
    private ArrayList<String> yunFiles = new ArrayList<>();//云空间存储的照片集合
    private long yunMemorySize = 0;//云空间已使用的存储大小

    /**
     * Folders are created before the client, so the photo and temp directories that backup and
     * recovery later read and write are present.
     */
    public MyCouldUnit(Context mContext, Handler mHandler) {
        this.mContext = mContext;
        this.mHandler = mHandler;
        this.mFolder = DataManager.could_folder;
        this.creatFolder();

        // The client is built from DataManager's key pair and the endpoint above, and every
        // network method shares it.
        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(DataManager.ky,DataManager.sk);
        mOss = new OSSClient(mContext,enterPoint,credentialProvider);
    }

    /**
     * Runs fetchInfo on the calling thread and posts its status as arg1: 1 found and listed, -10
     * no database object, -11 time mismatch, -1 any other failure.
     */
    public void goCheckInfo(){
        Message msg = mHandler.obtainMessage();
        msg.arg1 = fetchInfo();
        mHandler.sendMessage(msg);
    }
    /**
     * The .db object's presence is the test for an existing backup, and the folder is listed only
     * when it exists; a listing failure leaves state at -1.
     */
    private int fetchInfo(){
        int state = -1;
        String key = mFolder+"/"+ mFolder+".db";
        try {
            boolean exist = mOss.doesObjectExist(BucketName,key);
            if (exist){
                boolean isOk = this.listObjectByMarker(null);
                if (isOk){
                    DataManager.yunMemorySize = yunMemorySize;
                    // The count stored is the number of .jpg names plus one.
                    DataManager.yunFilesNum = yunFiles.size()+1;
                    state = 1;
                }
            }else {
                state = -10;
            }
        } catch (Exception e) {
            System.out.println("fetchInfo error:  "+e.getMessage());
            e.printStackTrace();

            try {
                // Reporting has its own try, so a failure inside the analytics call cannot replace
                // the status computed below.
                DataManager.erroMsg = "fetchInfo error:  "+e.getMessage();
                MobclickAgent.reportError(mContext, "fetchInfo error:  "+e.toString()+"  detail: "+e.getMessage());
            } catch (Exception ee) {

            }


            String error = e.getMessage();
            // OSS error text that names both the request time and the current time is treated as a
            // device clock mismatch and gives -11 instead of -1.
            if (error!=null&&error.contains("request time")&&error.contains("current time")){
                state = -11;
            }
        }
        return state;
    }
    /**
     * Lists keys under the folder prefix, 990 per request, and recurses with the returned next
     * marker until none comes back, so one call walks every page; a failing page returns false and
     * leaves the sums from earlier pages in place.
     */
    private boolean listObjectByMarker(String marker){
        ListObjectsRequest listObjects = new ListObjectsRequest(BucketName);
        listObjects.setPrefix(mFolder);
        listObjects.setMaxKeys(990);
        if (marker!=null)listObjects.setMarker(marker);
        try {
            ListObjectsResult result = mOss.listObjects(listObjects);
            int s = result.getObjectSummaries().size();
            for (int p=0;p<result.getObjectSummaries().size();p++){
                OSSObjectSummary summary = result.getObjectSummaries().get(p);
                String key = summary.getKey();
                // lastIndexOf gives -1 for a key with no slash, so the whole key is kept as the
                // name.
                String img = key.substring(key.lastIndexOf("/")+1);
                if (key!=null&&key.contains(mFolder)) {
                    // Every matching key adds to the used size, the database object included, but
                    // only keys containing ".jpg" enter yunFiles.
                    yunMemorySize+=summary.getSize();
                    if (key.contains(".jpg")){
                        yunFiles.add(img);
                    }
                }
            }
            if (result.getNextMarker()!=null) return listObjectByMarker(result.getNextMarker());
            else  return true;
        } catch (Exception e) {
            System.out.println("listObjectByMarker error:  "+e.getMessage());
            e.printStackTrace();
            try {
                DataManager.erroMsg = "listObjectByMarker error:  "+e.getMessage();
                MobclickAgent.reportError(mContext, "listObjectByMarker error:  "+e.toString()+"  detail: "+e.getMessage());
            } catch (Exception ee) {

            }
        }
        return false;
    }

    /**
     *
     * @param isTempDb 判断是否是临时文件
     */
    public void goBackup(boolean isTempDb){
        // Posts status in arg1: 1 with arg2 as percent progress, 2 when finished, -3 when over
        // MAX_SIZE, -1 or -11 on failure. isTempDb selects temp.db in the in-app temp folder and
        // its photo list instead of the live my.db.
        try {
            int state = this.fetchInfo();
            // Only -1 stops here; with -10, a folder that has no database yet, execution falls
            // through and a first backup runs with an empty yunFiles.
            if (state==-1){
                Message msg = mHandler.obtainMessage();
                msg.arg1 = state;
                mHandler.sendMessage(msg);
                return;
            }

            // Compares the size summed during fetchInfo, that is, cloud usage before this backup's
            // uploads.
            if (yunMemorySize>=MAX_SIZE){
                Message msg = mHandler.obtainMessage();
                msg.arg1 = -3;
                mHandler.sendMessage(msg);
                return;
            }
            List<String> pathList = null;
            String dbPath = null;
            if (!isTempDb) {
                pathList = DButil.getInstance(mContext).fetchAllDiaryPhotos();
                dbPath = mContext.getDatabasePath("my.db").getPath();
            }
            else {
                pathList = DButil.getInstance(mContext).fetchTempDbDiaryPhoto(mContext,MainActivity.FOLDER_IN_APP_TEMP_PATH+"/temp.db");
                dbPath = MainActivity.FOLDER_IN_APP_TEMP_PATH+"/temp.db";
            }
            //根据情况进行从云端取删除本地照片
            List<String> tempYun = new ArrayList<>();//缓存
            List<String> alreadyUploaded = new ArrayList<>();
            //从yun循环将本次集合有的下来，剩下的就是本次减去有的
            Iterator<String> iterator = yunFiles.iterator();
            // Splits cloud names into those also listed locally (alreadyUploaded) and cloud-only
            // ones (tempYun). Example: cloud {a.jpg, b.jpg} and local {b.jpg, c.jpg} give
            // alreadyUploaded {b.jpg} and tempYun {a.jpg}.
            while (iterator.hasNext()){
                String img = iterator.next();
                boolean has = false;
                for (String s : pathList){
                    // Both sides are trimmed for the comparison, but the untrimmed local name is
                    // stored, so removeAll below matches the exact entry in pathList.
                    if (img.trim().equals(s.trim())){//这张照片需要添加到集合
                        alreadyUploaded.add(s);
                        has = true;
                        break;
                    }
                }
                //当alreadyUploaded不包含它时添加到集合缓存里面去在最后的时候进行删除
                if (!has){
                    tempYun.add(img);
                }
            }

            //存到本地的东西剔除需要存到云端里面的东西
            pathList.removeAll(alreadyUploaded);

            // removeAll has already dropped every equal entry, so in the example pathList is
            // {c.jpg} and maxNum is 2: the upload posts 50 and the deletion 100. Percent
            // truncates, e.g. 3 of 8 gives 37.
            int position = 0;//进度条的顺序
            int maxNum = pathList.size()+tempYun.size();

            for (String s : pathList){
                // The photo folder is checked first, then the in-app temp folder; a name found in
                // neither is skipped and does not advance position.
                File imgFile = new File(MainActivity.FOLDER_PHOTO_PATH+"/"+s);
                File imgFile1 = new File(MainActivity.FOLDER_IN_APP_TEMP_PATH+"/"+s);
                if (!imgFile.exists()){
                    if (imgFile1.exists()) {
                        imgFile = imgFile1;
                    }
                    else imgFile = null;
                }

                if (imgFile!=null){
                    PutObjectRequest put = new PutObjectRequest(BucketName,
                            mFolder+"/"+s,imgFile.getPath());
                    // The upload is synchronous; an exception jumps to the catch below and no
                    // later upload, database upload or deletion runs.
                    mOss.putObject(put);
                    position++;

                    Message msg1 = mHandler.obtainMessage();
                    msg1.arg1 = 1;
                    msg1.arg2 = (int)(((float)position/maxNum) * 100);
                    mHandler.sendMessage(msg1);
                }
            }

            //上传数据库
            PutObjectRequest put = new PutObjectRequest(BucketName,
                    mFolder+"/"+ mFolder+".db",dbPath);
            // The database goes up after all photos and before any deletion, so if an upload
            // throws, cloud photos the previous database still names are left in place.
            mOss.putObject(put);


            //将多余的删除掉
            for (String s : tempYun){
                // Deletes cloud photos absent from the current local list; this runs only after
                // the new database has been stored.
                DeleteObjectRequest delete = new DeleteObjectRequest(BucketName,
                        mFolder+"/"+s);
                mOss.deleteObject(delete);

                position++;

                Message msg1 = mHandler.obtainMessage();
                msg1.arg1 = 1;
                msg1.arg2 = (int)(((float)position/maxNum) * 100);
                mHandler.sendMessage(msg1);
            }


            Message msg = mHandler.obtainMessage();
            msg.arg1 = 2;
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();

            try {
                DataManager.erroMsg = "backup error:  "+e.getMessage();
                MobclickAgent.reportError(mContext, "backup error:  "+e.toString()+"  detail: "+e.getMessage());
            } catch (Exception ee) {

            }

            // Maps the exception as fetchInfo does: -11 for the time-mismatch text, otherwise -1.
            Message msg = mHandler.obtainMessage();
            String error = e.getMessage();
            if (error!=null&&error.contains("request time")&&error.contains("current time")){
                msg.arg1 = -11;
            }else {
                msg.arg1 = -1;
            }
            mHandler.sendMessage(msg);
        }
    }


    /**
     * 云端恢复
     */
    public void goRecovery(){
        // Unlike goBackup, codes go in msg.what: the fetchInfo state when it is not 1, 1 with arg1
        // percent per photo, 2 when done, -1 on any other failure. The steps keep this order:
        // download the database into the temp folder, read photo names from it, copy it over
        // my.db, then fetch photos.
        try {
            int state = fetchInfo();
            if (state!=1){
                Message msg = mHandler.obtainMessage();
                msg.what = state;
                mHandler.sendMessage(msg);

                return;
            }
            //下载RecoveryDb
            GetObjectRequest get = new GetObjectRequest(BucketName,
                    mFolder+"/"+ mFolder+".db");
            GetObjectResult result = mOss.getObject(get);
            // Copied in 2048-byte chunks until read returns -1; the finally closes the streams
            // even if writing fails, and the exception still reaches the outer catch.
            InputStream is = result.getObjectContent();
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
            try {
                //创建接收数据文件流
                File file = new File(MainActivity.FOLDER_TEMP_PATH+"/tmep.db");
                fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos);
                byte[] bytes = new byte[2048];
                int len = 0;
                while (true){
                    len = is.read(bytes);
                    if (len==-1)break;
                    bos.write(bytes,0,len);
                }
                bos.flush();
                fos.flush();
                System.out.println("\u6570\u636e\u5e93\u5df2\u7f13\u5b58\u81f3\u672c\u5730");
            } finally {
                try {
                    is.close();
                    if (bos!=null)bos.close();
                    if (fos!=null)fos.close();
                } catch (Exception e) {
                }
            }

            //------------------------读取数据库里面的东西获取100张图片的名字集合，并将多余的图片移除掉文件夹-----

            List<String> pics = new ArrayList<>();
            String dataPath = MainActivity.FOLDER_TEMP_PATH+"/tmep.db";
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dataPath,null);
            Cursor cursor = null;
            try {
                // Newest rows by _date come first, so the newest diaries' photos are chosen; _pics
                // holds names joined by "@#@", e.g. "a.jpg@#@@#@b.jpg" yields a.jpg and b.jpg with
                // the empty piece skipped.
                cursor = db.query("table_diary",null,null,null,null,null,"_date desc ");
                int index = cursor.getColumnIndex("_pics");
                int num = 0;
                while (cursor.moveToNext()){
                    String joinedPics = cursor.getString(index);
                    String[] pic = joinedPics.split("@#@");
                    for (int i=0;i<pic.length;i++){
                        if (pic[i]==null||pic[i].equals(""))continue;
                        pics.add(pic[i]);
                        num++;
                    }
                    // The check runs once per row, so the row that takes the count from 98 to 101
                    // still stops the loop, with its photos kept.
                    if (num>=100)break;
                }
            } finally {
                if (cursor!=null)cursor.close();
                db.close();
            }

            //获取本地物理存在的所有文件
            File[] files = new File(MainActivity.FOLDER_IN_APP_TEMP_PATH).listFiles();

            //获取本地pic集合需要剔除的照片的集合
            List<String> tempPic = new ArrayList<>();

            // Names already present in the in-app temp folder are collected so only missing photos
            // are downloaded.
            for (String s : pics){
                for (int j=0;j<files.length;j++){
                    // Only the part of each local path after the last slash is compared with the
                    // name from the database.
                    if (s.equals(files[j].getPath().substring(files[j].getPath().lastIndexOf("/")+1))){
                        tempPic.add(s);
                        break;
                    }
                }
            }
            // Next the temp database replaces my.db, after it has been read successfully; copyFile
            // returns true without copying when the source is absent.
            pics.removeAll(tempPic);

            //覆盖本地数据库
            copyFile(dataPath,mContext.getDatabasePath("my.db").getPath());
            int current = 0;
            int need = pics.size();
            //下载多出来需要下载的照片
            for (String s : pics){
                // Each photo has its own try, so a failed download is only printed and the loop
                // goes on, still advancing progress; with need 0 the body never runs, so no
                // division by zero happens.
                FileOutputStream fos2 = null;
                BufferedOutputStream bos2 = null;
                File file2 = null;
                InputStream is2 = null;
                try {
                    GetObjectRequest getObject = new GetObjectRequest(BucketName,
                            mFolder+"/"+s);
                    GetObjectResult r = mOss.getObject(getObject);
                    // fileInFolder rejects names that resolve outside the temp folder, and that
                    // IOException is caught here for this photo alone.
                    file2 = fileInFolder(MainActivity.FOLDER_IN_APP_TEMP_PATH, s);
                    fos2 = new FileOutputStream(file2);
                    bos2 = new BufferedOutputStream(fos2);
                    is2 = r.getObjectContent();
                    byte[] bytes2 = new byte[2048];
                    int len2 = 0;

                    while (true){
                        len2 = is2.read(bytes2);
                        if (len2==-1)break;
                        bos2.write(bytes2,0,len2);
                    }
                    bos2.flush();
                    fos2.flush();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }finally {
                    if (is2!=null){
                        try {
                            is2.close();
                        } catch (Exception ee) {
                            is2 = null;
                        }
                    }
                    if (fos2!=null){
                        try {
                            fos2.close();
                        } catch (Exception ee2) {
                            fos2 = null;
                        }
                    }
                    if (bos2!=null){
                        try {
                            bos2.close();
                        } catch (Exception ee3) {
                            bos2 = null;
                        }
                    }
                }

                current++;

                // Percent of photos attempted, truncated: 3 of 7 gives 42.
                int position = (int)(((float)current/need)*100);
                Message msg2 = mHandler.obtainMessage();
                msg2.what = 1;
                msg2.arg1 = position;
                mHandler.sendMessage(msg2);
            }

            mHandler.sendEmptyMessage(2);

        } catch (Exception e) {
            e.printStackTrace();
            try {
                DataManager.erroMsg = "goRecovery error:  "+e.getMessage();
                MobclickAgent.reportError(mContext, "goRecovery error:  "+e.toString()+"  detail: "+e.getMessage());
            } catch (Exception ee) {

            }
            mHandler.sendEmptyMessage(-1);
        }
    }


    /**
     * Downloads each named photo into the in-app temp folder, resetting then counting successes
     * and failures in DataManager, and posts what=1 with arg1 percent after each name, then 2.
     * Only an exception outside the per-photo try posts -1. Example: four names with one failing
     * leave counts 3 and 1 and post 25, 50, 75, 100.
     */
    public void goRecoveryMiss(ArrayList<String> miss){

        DataManager.recoveryMissSuccessCount = 0;
        DataManager.recoveryMissFaileCount = 0;
        try {
            //循环下载
            int current = 0;
            int need = miss.size();
            for (String missOne : miss) {
                FileOutputStream fos2 = null;
                BufferedOutputStream bos2 = null;
                File file2 = null;
                InputStream is2 = null;
                try {
                    GetObjectRequest getObject = new GetObjectRequest(BucketName, mFolder + "/" + missOne);
                    GetObjectResult r = mOss.getObject(getObject);
                    file2 = fileInFolder(MainActivity.FOLDER_IN_APP_TEMP_PATH, missOne);
                    fos2 = new FileOutputStream(file2);
                    bos2 = new BufferedOutputStream(fos2);
                    is2 = r.getObjectContent();
                    byte[] bytes2 = new byte[2048];
                    int len2 = 0;

                    while (true) {
                        len2 = is2.read(bytes2);
                        if (len2 == -1) break;
                        bos2.write(bytes2, 0, len2);
                    }
                    bos2.flush();
                    fos2.flush();
                    DataManager.recoveryMissSuccessCount++;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    DataManager.recoveryMissFaileCount++;
                } finally {
                    if (is2 != null) {
                        try {
                            is2.close();
                        } catch (Exception ee) {
                            is2 = null;
                        }
                    }
                    if (fos2 != null) {
                        try {
                            fos2.close();
                        } catch (Exception ee2) {
                            fos2 = null;
                        }
                    }
                    if (bos2 != null) {
                        try {
                            bos2.close();
                        } catch (Exception ee3) {
                            bos2 = null;
                        }
                    }
                }

                current++;

                int position = (int) (((float) current / need) * 100);
                Message msg2 = mHandler.obtainMessage();
                msg2.what = 1;
                msg2.arg1 = position;
                mHandler.sendMessage(msg2);
            }

            mHandler.sendEmptyMessage(2);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                DataManager.erroMsg = "goRecoveryMiss error:  " + e.getMessage();
                MobclickAgent.reportError(mContext, "goRecoveryMiss error:  " + e.toString() + "  detail: " + e.getMessage());
            } catch (Exception ee) {

            }
            mHandler.sendEmptyMessage(-1);
        }
    }

    /**
     * 处理事件
     * @param context
     * @param db
     */
    private void handleEvents(Context context,File db){
        //删除掉之前的事件提醒
        Cursor cc = DButil.getInstance(context).fetchAllEvent();
        // Rebuilds reminder alarms from the database file db: first cancels alarms for events and
        // memorial days in the current local database, then schedules new ones from db's tables.
        // Cancelling works because PendingIntent matching uses the request code and target
        // component, not extras, so this plain intent finds an alarm set with extras.
        int cindex = cc.getColumnIndex("_id");
        while (cc.moveToNext()){
            int _id = cc.getInt(cindex);
            Intent intentEvent = new Intent(context, AlarmReceiver.class);
            // Event alarms use _id as request code; memorial days use MEMROIAL_DAY_BASE_ID + _id,
            // both when cancelling and when setting.
            PendingIntent pd = PendingIntent.getBroadcast(context,Integer.valueOf(String.valueOf(_id)),intentEvent,0);
            AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
            am.cancel(pd);
            System.out.println(" \u5220\u9664\u65e7\u6709\u7684\u63d0\u9192: "+_id);
        }
        cc.close();


        //设置新的事件提醒
        SQLiteDatabase sq3 = SQLiteDatabase.openOrCreateDatabase(db,null);
        Cursor cursor = sq3.query("table_event",null,null,null,null,null,"_date desc ");
        while (cursor.moveToNext()){
            int _id = cursor.getInt(cursor.getColumnIndex("_id"));
            long remindDate = cursor.getLong(cursor.getColumnIndex("_remind_date"));
            int open = cursor.getInt(cursor.getColumnIndex("_remind_open"));
            // Only reminders that are switched on and still in the future are scheduled; past ones
            // are skipped.
            if (open>0&&remindDate>System.currentTimeMillis()){

                //设置提醒的闹钟
                    Intent intentReceive = new Intent(context, AlarmReceiver.class);
                    intentReceive.putExtra("alarm_type",MyDatabaseUtil.KEY_ALARM_TYPE_EVENT);
                    intentReceive.putExtra("_id",Integer.valueOf(String.valueOf(_id)));
                    PendingIntent pdd = PendingIntent.getBroadcast(context,
                            Integer.valueOf(String.valueOf(_id)),
                            intentReceive, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
                    am.set(AlarmManager.RTC_WAKEUP,remindDate,pdd);
                    System.out.println("\u6fc0\u6d3b\u73b0\u6709\u7684\u6709\u6548\u7684\u63d0\u9192: "+_id);
            }
        }
        cursor.close();
        //删除旧有的纪念日的提醒
        try {
            // Memorial-day steps have their own try, so a failure there is only printed and sq3 is
            // still closed below; the event steps above have no such guard.
            Cursor cle = DButil.getInstance(context).fetchMemorialDay();
            while (cle.moveToNext()){
                int _id = cle.getInt(cle.getColumnIndex("_id"));
                Intent mintent = new Intent(context,AlarmReceiver.class);
                PendingIntent pmd = PendingIntent.getBroadcast(context,Integer.valueOf(String.valueOf(MyDatabaseUtil.MEMROIAL_DAY_BASE_ID+_id)),
                        mintent,0);
                AlarmManager mam = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
                mam.cancel(pmd);
                System.out.println(" \u5220\u9664\u65e7\u7684 \u7eaa\u5ff5\u65e5\u63d0\u9192 ");
            }
            cle.close();

            //激活现有的纪念日提醒
            Cursor c = sq3.query("table_memorial_day",null,null,null,null,null,null);
            while (c.moveToNext()){
                int _id = c.getInt(c.getColumnIndex("_id"));
                int remindType = c.getInt(c.getColumnIndex("_remind_type"));
                long dated = c.getLong(c.getColumnIndex("_date"));
                long rel = 0;
                // Lead time in milliseconds: 1 gives 86400000 (24*3600*1000, one day), 7 gives
                // seven days, 30 gives thirty days, and any other type leaves 0.
                switch (remindType){
                    case 0:rel =0;break;
                    case 1:rel = 86400000L;break;
                    case 7:rel = 604800000L;break;
                    case 30:rel = 2592000000L;break;
                }
                // Types 0 and below schedule nothing. The alarm time is built by TextUnit from
                // _date's year plus one and its month and day, minus the lead time, so type 7
                // fires seven days earlier.
                if (remindType>0){
                    long dd = TextUnit.getLongFromDate(TextUnit.getYear(dated)+1,TextUnit.getMonth(dated)-1,TextUnit.getDay(dated));
                    dd-=rel;

                    Intent nintent = new Intent(context,AlarmReceiver.class);
                    nintent.putExtra("alarm_type",MyDatabaseUtil.KEY_ALARM_TYPE_MEMROIAL_DAY);
                    nintent.putExtra("_id",Integer.valueOf(String.valueOf(_id)));
                    PendingIntent npd = PendingIntent.getBroadcast(context,Integer.valueOf(String.valueOf(MyDatabaseUtil.MEMROIAL_DAY_BASE_ID+_id)),
                            nintent,PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager nam = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
                    nam.set(AlarmManager.RTC_WAKEUP,dd,npd);

                    System.out.println(" \u6fc0\u6d3b \u7eaa\u5ff5\u65e5\u63d0\u9192\u3000\uff1a\u3000"+_id+"  temp id is :"+(MyDatabaseUtil.MEMROIAL_DAY_BASE_ID+_id));
                }
            }
            c.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        sq3.close();
    }

    /**
     * Both paths are canonicalised and the target must lie strictly under the folder. Example:
     * folder "/d/tmp" with name "../x.jpg" resolves to "/d/x.jpg" and throws; an empty name
     * resolves to "/d/tmp" itself and throws; "x.jpg" passes.
     */
    private static File fileInFolder(String folder, String name) throws IOException {
        File base = new File(folder).getCanonicalFile();
        File target = new File(folder + "/" + name);
        if (!target.getCanonicalPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("invalid file name: " + name);
        }
        return target;
    }

    /**
     * Reads the whole file into a byte array in 1024-byte chunks, with the buffer first sized to
     * the file length; returns null when reading throws IOException.
     */
    private byte[] getFileByte(String path){

        File file = new File(path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream((int)file.length());
        BufferedInputStream buf = null;
        byte[] buffer = null;

        try {
            buf = new BufferedInputStream(new FileInputStream(file));
            byte[] b = new byte[1024];
            int len = 0;
            while (-1!=(len = buf.read(b,0,1024))){
                baos.write(b,0,len);
            }

            buffer = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                buf.close();
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return buffer;
    }


    /**
     * A missing source counts as success without copying; otherwise the result is whatever
     * BackupUnit.copyFile returns.
     */
    private boolean copyFile(String from,String to){
        if (!new File(from).exists())return true;
        return BackupUnit.copyFile(from,to);
    }

    //创建文件夹
    public static void creatFolder(){
        //创建文件夹
        try {
            // Each app directory that does not exist is made with mkdirs, parents included; any
            // exception is only printed, so the constructor continues. The method is static, so it
            // runs without an instance.
            File file = new File(MainActivity.FOLDER_PATH);
            if (!file.exists()&&!file.isDirectory()){
                file.mkdirs();
            }

            file = new File(MainActivity.FOLDER_PHOTO_PATH);
            if (!file.exists()&&!file.isDirectory()){
                file.mkdirs();
            }
            file = new File(MainActivity.FOLDER_COVER_PATH);
            if (!file.exists()&&!file.isDirectory()){
                file.mkdirs();
            }
            file = new File(MainActivity.FOLDER_TEMP_PATH);
            if (!file.exists()&&!file.isDirectory()){
                file.mkdirs();
            }

            file = new File(MainActivity.FOLDER_CACHE_PATH);
            if (!file.exists()&&!file.isDirectory()){
                file.mkdirs();
            }
            file = new File(MainActivity.FOLDER_ACCOUNT_PIC_PATH);
            if (!file.exists()&&!file.isDirectory()){
                file.mkdirs();
            }
            file = new File(MainActivity.FOLDER_IN_APP_TEMP_PATH);
            if (!file.exists()&&!file.isDirectory()){
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
