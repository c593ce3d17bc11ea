/*
 * Static helpers shared by the activities: membership and discount checks read from the "sf_diary"
 * preferences, themed dialogs built on R.style.theme_myDialog, a photo lookup that stages files
 * into the in-app temp folder, a deep list copy through Java serialization, and clipboard copies
 * of fixed text. Each dialog helper builds, wires and shows a new Dialog per call, and its button
 * handlers dismiss the dialog before running the caller's callback. Discount display depends on
 * disscountCheck, which combines the stored membership expiry with the time window in the two
 * constants.
 */
package com.zenroro.idiary;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.android.picker.DatePicker;
import com.ai.android.picker.TimePicker;
import com.tool.FileUnit;
import com.tool.TextUnit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.List;

public class CommonHelper {

    /**
     * Inclusive bounds, in epoch milliseconds, of the window in which disscountCheck can return
     * true.
     */
    public static long DISSCOUNT_START_TIME = 1523166281000L;
    public static long DISSCOUNT_END_TIME = 1612108800000L;

    /**
     * Shows the membership info dialog: btn_why opens OldUserLetterActivity, and btn_pay closes
     * the dialog and opens PayAcvitity. When disscountCheck passes, the bottom text and pay button
     * are restyled after showing; an exception in that part is swallowed, so the dialog stays up
     * unstyled.
     */
    public static void showOfficalVsercionInfo(final Context mContext){
        final Dialog dialog_vipinfo = new Dialog(mContext, R.style.theme_myDialog);
        dialog_vipinfo.setContentView(R.layout.dialog_vip_info);
        dialog_vipinfo.setCanceledOnTouchOutside(true);
        dialog_vipinfo.show();
        dialog_vipinfo.findViewById(R.id.btn_why).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(mContext,OldUserLetterActivity.class));
            }
        });
        dialog_vipinfo.findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_vipinfo.dismiss();
                mContext.startActivity(new Intent(mContext,PayAcvitity.class));
            }
        });
        try{
        if(disscountCheck(mContext)){
            TextView tv = dialog_vipinfo.findViewById(R.id.tv_bottom);
            tv.setText("感恩回馈 会员九折优惠~");
            tv.setTextColor(mContext.getResources().getColor(R.color.newYearRed));
            Button btn = (Button) dialog_vipinfo.findViewById(R.id.btn_pay);
            btn.setTextColor(mContext.getResources().getColor(R.color.newYearRed));
        }
        }catch (Exception e){

        }
    }

    /**
     * Returns true only for a non-lifetime expiry that is at most 15 days away (or already past,
     * or absent) while the effective time lies in the discount window.
     */
    public static boolean disscountCheck(Context context){
        // The expiry under _v_new_vaild is stored in seconds, hence the *1000L scaling; a missing
        // value reads as 0, far in the past, so non-members pass both expiry checks.
        SharedPreferences preferences = context.getSharedPreferences("sf_diary",Context.MODE_PRIVATE);
        //验证是否是终身会员
        if(preferences.getLong("_v_new_vaild",0)>=9999999999L){
            return false;
        }
        //判断会员到期是否不到15天
        if((preferences.getLong("_v_new_vaild",0)*1000L-System.currentTimeMillis())>15*24*60*60*1000){
            // The 15-day limit is 1,296,000,000 ms, computed in int arithmetic and still below
            // Integer.MAX_VALUE. E.g. an expiry 10 days ahead gives about 864,000,000 ms and falls
            // through to the window check.
            return false;
        }
        long now = System.currentTimeMillis();
        long localTime = context.getSharedPreferences("sf_diary",Context.MODE_PRIVATE).getLong("last_local_time",0);

        // Uses the later of the clock and the stored last_local_time, so a clock set back before
        // that stored time is still judged at the stored time.
        if(localTime>now){
            now = localTime;
        }
        if(now>=DISSCOUNT_START_TIME&&now<=DISSCOUNT_END_TIME){
            return true;
        }
        return false;
    }

    /**
     * 判断是否是会员
     * @param context
     * @return
     *  -1 非会员 1 是会员  2 是会员但过期
     */
    public static int validateVIPForFeature(Context context){
        SharedPreferences preferences = context.getSharedPreferences("sf_diary", Context.MODE_PRIVATE);
        // Any positive _vip marks a member, whatever the expiry.
        if(preferences.getInt("_vip", 0)>0){
            // Seconds scaled to milliseconds; an expiry equal to the current time still counts as
            // valid and returns 1.
            long vt =  preferences.getLong("_v_new_vaild",0)*1000L;
            long now = System.currentTimeMillis();
            if(vt<now){
                return 2;
            }else{
                return  1;
            }
        }else{
            return -1;
        }
    }


    /**
     * Shows the discount dialog at most once while the _is_show_disscount2 flag stays set; the
     * flag is committed synchronously before the dialog is built, so a failure afterwards still
     * counts as shown. Any exception is swallowed.
     */
    public static void showDisscountDialog(final Context mContext){
        try{
            if(!disscountCheck(mContext)){
                return;
            }
            SharedPreferences preferences = mContext.getSharedPreferences("sf_diary",Context.MODE_PRIVATE);
            if(!preferences.getBoolean("_is_show_disscount2",false)){
                preferences.edit().putBoolean("_is_show_disscount2",true).commit();
                // Members reaching this point passed disscountCheck, so their expiry is near and
                // they also get a toast.
                if(preferences.getInt("_vip",0)>0){
                    Toast.makeText(mContext,"您的会员即将到期",Toast.LENGTH_LONG).show();
                }
                final Dialog dialog = new Dialog(mContext,R.style.theme_myDialog);
                dialog.setContentView(R.layout.dialog_happy_disscount);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        mContext.startActivity(new Intent(mContext,PayAcvitity.class));
                    }
                });
            }

        }catch (Exception e){}
    }


    /**
     * Both pickers start from the same Calendar, with a 24-hour time picker; on OK the chosen
     * fields go through TextUnit.getLongFromDate, the dialog closes, and a non-null callback gets
     * the result. Touching outside closes it without calling back.
     */
    public static void showDateTimePikcer(Context mContext, Calendar initCalendar, final MyCallBack.MyCallBackLong callBack){
        final Dialog dialog = new Dialog(mContext,R.style.theme_myDialog);
        dialog.setContentView(R.layout.dialog_date_time_picker);
        dialog.setCanceledOnTouchOutside(true);
        final DatePicker datePicker= dialog.findViewById(R.id.datePicker);
        datePicker.setCalendar(initCalendar);
        final TimePicker timePicker = dialog.findViewById(R.id.timePicker);
        timePicker.setIs24Hour(true);
        timePicker.setCalendar(initCalendar);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long date = TextUnit.getLongFromDate(datePicker.getYear(),datePicker.getMonth(),datePicker.getDay(),timePicker.getHourOfDay(),timePicker.getMinute());
                dialog.dismiss();
                if(callBack!=null){
                    callBack.callBacklong(date);
                }
            }
        });
        dialog.show();
    }


    /**
     * Date-only variant: the time part is fixed at 12:00 before conversion.
     */
    public static void showDatePikcer(Context mContext, Calendar initCalendar, final MyCallBack.MyCallBackLong callBack){
        final Dialog dialog = new Dialog(mContext,R.style.theme_myDialog);
        dialog.setContentView(R.layout.dialog_date_picker);
        dialog.setCanceledOnTouchOutside(true);
        final DatePicker datePicker= dialog.findViewById(R.id.datePicker);
        datePicker.setCalendar(initCalendar);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long date = TextUnit.getLongFromDate(datePicker.getYear(),datePicker.getMonth(),datePicker.getDay(),12,0);
                dialog.dismiss();
                if(callBack!=null){
                    callBack.callBacklong(date);
                }
            }
        });
        dialog.show();
    }


    /**
     * One-button message dialog with no callback; an outside touch also closes it.
     */
    public static void showMsgDialog(Context mContext,String content){
        final Dialog dialogMsg = new Dialog(mContext,R.style.theme_myDialog);
        dialogMsg.setContentView(R.layout.dialog_msg);
        dialogMsg.setCanceledOnTouchOutside(true);
        TextView tv = (TextView)dialogMsg.findViewById(R.id.tv);
        tv.setText(content);
        dialogMsg.findViewById(R.id.btn_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMsg.dismiss();
            }
        });
        dialogMsg.show();
    }


    /**
     * Cannot be cancelled by back or an outside touch, so btn_one is the only way out and the
     * callback, if non-null, runs when it closes.
     */
    public static void showMsgDialogWithCallBack(Context mContext, String content, final MyCallBack.CallBack callBack){
        final Dialog dialogMsg = new Dialog(mContext,R.style.theme_myDialog);
        dialogMsg.setContentView(R.layout.dialog_msg);
        dialogMsg.setCanceledOnTouchOutside(false);
        dialogMsg.setCancelable(false);
        TextView tv = (TextView)dialogMsg.findViewById(R.id.tv);
        tv.setText(content);
        dialogMsg.findViewById(R.id.btn_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMsg.dismiss();
               if(callBack!=null){
                   callBack.callBack();
               }
            }
        });
        dialogMsg.show();
    }

    /**
     * Same as the overload above, but with a custom label for btn_one.
     */
    public static void showMsgDialogWithCallBack(Context mContext, String content, final MyCallBack.CallBack callBack,String btnText){
        final Dialog dialogMsg = new Dialog(mContext,R.style.theme_myDialog);
        dialogMsg.setContentView(R.layout.dialog_msg);
        dialogMsg.setCanceledOnTouchOutside(false);
        dialogMsg.setCancelable(false);
        TextView tv = (TextView)dialogMsg.findViewById(R.id.tv);
        tv.setText(content);
        ((Button)dialogMsg.findViewById(R.id.btn_one)).setText(btnText);
        dialogMsg.findViewById(R.id.btn_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMsg.dismiss();
                if(callBack!=null){
                    callBack.callBack();
                }
            }
        });
        dialogMsg.show();
    }


    /**
     * Unlike the blocking variants, back or an outside touch closes this one without running the
     * callback.
     */
    public static void showMsgDialogWithCallBackNoBlock(Context mContext, String content, final MyCallBack.CallBack callBack,String btnText){
        final Dialog dialogMsg = new Dialog(mContext,R.style.theme_myDialog);
        dialogMsg.setContentView(R.layout.dialog_msg);
        dialogMsg.setCanceledOnTouchOutside(true);
        TextView tv = (TextView)dialogMsg.findViewById(R.id.tv);
        tv.setText(content);
        ((Button)dialogMsg.findViewById(R.id.btn_one)).setText(btnText);
        dialogMsg.findViewById(R.id.btn_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMsg.dismiss();
                if(callBack!=null){
                    callBack.callBack();
                }
            }
        });
        dialogMsg.show();
    }

    /**
     * btn_one closes the dialog and runs the callback, while btn_two only closes it;
     * setCancelable(false) blocks both back and outside touches.
     */
    public static void showMsgTwoDialogWithCallBack(Context mContext, String content, final MyCallBack.CallBack callBack){
        final Dialog dialogMsg = new Dialog(mContext,R.style.theme_myDialog);
        dialogMsg.setContentView(R.layout.dialog_msg_twobuttons);
        dialogMsg.setCancelable(false);
        TextView tv = (TextView)dialogMsg.findViewById(R.id.tv);
        tv.setText(content);
        dialogMsg.findViewById(R.id.btn_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMsg.dismiss();
                if(callBack!=null){
                    callBack.callBack();
                }
            }
        });
        dialogMsg.findViewById(R.id.btn_two).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMsg.dismiss();
            }
        });
        dialogMsg.show();
    }


    /**
     * Returns the copy of name in the in-app temp folder, first copying it from the photo folder
     * when only that copy exists, and returns null when neither file exists. An existing temp file
     * is returned as is, without checking the photo folder.
     */
    public static File findPhotoFile(String name){
        File photoFile  = new File(MainActivity.FOLDER_PHOTO_PATH +"/"+name);
        File tempFile = new File(MainActivity.FOLDER_IN_APP_TEMP_PATH +"/"+name);
        if(!tempFile.exists()){
            if(photoFile.exists()){
                FileUnit.copyFile(photoFile.getPath(),tempFile.getPath());
            }else{
                tempFile = null;
            }
        }
        return tempFile;
    }

    /**
     * Copies through Java serialization, so the result shares no objects with src; every element
     * must be Serializable, otherwise writeObject throws an IOException.
     */
    public static  List deepCopy(List src) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);

        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);
        List dest = (List) in.readObject();
        return dest;
    }

    /**
     * 复制我的QQ到剪切板
     */
    public static void ClipQQ(Context context){
        // Puts a fixed text on the primary clip as plain text with no label, replacing whatever
        // the clipboard held.
        ClipboardManager instance = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip;
        String text = "123456789";
        myClip = ClipData.newPlainText(null,text);  // 设置ClipData对象
        instance.setPrimaryClip(myClip);
    }

    /**
     * 复制我的邮箱到剪切板
     * @param context
     */
    public static void ClipEmail(Context context){
        // Same steps as ClipQQ with a different fixed text.
        ClipboardManager instance = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip;
        String text = "contact@mail.example";
        myClip = ClipData.newPlainText(null,text);  // 设置ClipData对象
        instance.setPrimaryClip(myClip);
    }
}
