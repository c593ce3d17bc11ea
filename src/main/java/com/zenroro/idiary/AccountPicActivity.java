/*
 * Lets the user view, page through, add and delete up to six photos for an account entry, working
 * on the same list object that AddAccountActivity holds. New photos come from the camera or from a
 * multi-pick gallery screen. The camera path writes to a cache file through a FileProvider URI,
 * then decodes that file and deletes it. The gallery path decodes each returned file. Both paths
 * end in addAfterPick, which appends the photo and shows it. cur_index tracks the photo on screen,
 * and tv_page shows its position as "n/total". The first time the screen opens, a one-time tip
 * dialog appears, remembered in shared preferences.
 */
package com.zenroro.idiary;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivan.AccountMyPhoto;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.tool.BitmapUnit;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.chrisbanes.photoview.PhotoView;

public class AccountPicActivity extends MyParentActivity implements View.OnClickListener {
    Button btn_add_cam;
    Button btn_add_gall;
    Button btn_delete;
    Button btn_back;

    Button btn_pre;
    Button btn_next;

    PhotoView photoView;
    TextView tv_page;

    /**
     * Defaults only; onCreate replaces them with the real display size, which then bounds how
     * large decoded bitmaps are.
     */
    int screen_width = 720;
    int screen_height = 1280;

    /**
     * Cap checked before launching the camera or gallery; the gallery request is also told how
     * many slots remain.
     */
    int MAX_PHOTO_NUM=6;
    /**
     * Request codes that let onActivityResult tell camera results from gallery results.
     */
    private static final int CAMERA_WITH_DATA = 3023;
    private static final int MUTI_PICK_PHOTO=4000;

    /**
     * Set in doTakePhoto before the camera starts; read and deleted in onActivityResult once the
     * image is decoded.
     */
    private File mCurrentPhotoFile;

    public static List<AccountMyPhoto> pics=new ArrayList<>();
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_pics);

        // Plain reference assignment, so every add and delete here changes the list
        // AddAccountActivity holds.
        pics=AddAccountActivity.pics;


        tv_page=(TextView)findViewById(R.id.tv_page);
        photoView=(PhotoView)findViewById(R.id.img);
        btn_add_cam=(Button)findViewById(R.id.btn_add_cam);
        btn_add_cam.setOnClickListener(this);

        btn_add_gall=(Button)findViewById(R.id.btn_add_gall);
        btn_add_gall.setOnClickListener(this);

        btn_back=(Button)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        btn_delete=(Button)findViewById(R.id.btn_delete_pic);
        btn_delete.setOnClickListener(this);

        btn_pre=(Button)findViewById(R.id.btn_pre_pic);
        btn_pre.setOnClickListener(this);
        btn_next=(Button)findViewById(R.id.btn_next_pic);
        btn_next.setOnClickListener(this);


        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        screen_width=dm.widthPixels;
        screen_height=dm.heightPixels;

        // With existing photos the screen opens on the first one, matching cur_index's initial
        // value of 0.
        if(pics.size()>0)
        {
            photoView.setImageBitmap(pics.get(0).bitmap);
            updateIndexText();
        }

        // The flag is written false before the dialog is shown, so the tip appears once per
        // install; commit writes synchronously.
        SharedPreferences sharedPref = getSharedPreferences("sf_diary",MODE_PRIVATE);
        boolean isFirst=sharedPref.getBoolean("_account_first_add_pic",true);
        if(isFirst)
        {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("_account_first_add_pic",false);
            editor.commit();

            CommonHelper.showMsgDialog(AccountPicActivity.this,getResources().getString(R.string.account_add_pic_tip));
        }

    }
    /**
     * Shows a 1-based position, e.g. cur_index 2 with five photos reads "3/5".
     */
    void updateIndexText()
    {
        tv_page.setText((cur_index+1)+"/"+pics.size());
    }

    /**
     * Index of the displayed photo: within 0..size-1 while pics is non-empty, and reset to 0 when
     * it empties.
     */
    int cur_index=0;
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Cancelled or failed results add nothing; a cancelled camera shot leaves its cache file
        // in place.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == MUTI_PICK_PHOTO) {
            if (data != null && data.getExtras() != null) {
                // The picker returns a serializable list of PhotoModel under "photos"; each file
                // that still exists is decoded, scaled to the screen size, and appended, while
                // missing files are skipped.
                List<PhotoModel> models = (List<PhotoModel>) data.getExtras().getSerializable("photos");

                if (models != null && !models.isEmpty()) {

                    for (PhotoModel model : models)
                    {
                        File file=new File(model.getOriginalPath());
                        if(file.exists())
                        {
                            Bitmap bm =  BitmapUnit.getBitmapFromFile(file.getPath(),screen_width,screen_height);
                            addAfterPick(bm);
                        }
                    }

                }
            }

            return;
        }

        Bitmap bitmap = null;
        if (requestCode == CAMERA_WITH_DATA) {
            // Nothing is added when no capture file was recorded or the file cannot be decoded.
            if(mCurrentPhotoFile==null||mCurrentPhotoFile.getPath()==null)
                return;
            bitmap =BitmapUnit.getBitmapFromFile(mCurrentPhotoFile.getPath(),screen_width,screen_height);
            if( bitmap==null)
                return;
            try {
                // The cache file is removed only after a successful decode, since the bitmap now
                // carries the image; a failed delete is logged and ignored.
                mCurrentPhotoFile.delete();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            System.gc();

        }

        addAfterPick(bitmap);

    }

    /**
     * New photos get a null name, so delete later frees only their bitmap and touches no file on
     * disk. The view jumps to the added photo: after adding a third photo, cur_index is 2 and the
     * page reads "3/3".
     */
    void addAfterPick(Bitmap bitmap)
    {
        AccountMyPhoto photo=new AccountMyPhoto(bitmap,null);

        pics.add(photo);

        cur_index=pics.size()-1;
        photoView.setImageBitmap(pics.get(cur_index).bitmap);

        updateIndexText();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_cam: {
                // Both add buttons need mounted external storage and a true result from the
                // permission helper; at the cap a toast is shown instead of launching anything.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    boolean flag = PermissionHelper.getStorageAndCameraPermisson(AccountPicActivity.this);
                    if (flag == true) {
                        if(pics.size()>=MAX_PHOTO_NUM)
                        {
                            Toast.makeText(this,"最多添加"+MAX_PHOTO_NUM+"张图片",Toast.LENGTH_LONG).show();
                        }
                        else
                            doTakePhoto();
                        //跳转到调用系统相机
                    }
                }
                else {
                    Toast.makeText(this,"本地存储不可用（请在系统设置开启权限）",Toast.LENGTH_LONG).show();
                }


            }
            break;
            case R.id.btn_add_gall: {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    boolean flag = PermissionHelper.getStoragePermisson(AccountPicActivity.this);
                    if (flag == true) {
                        if(pics.size()>=MAX_PHOTO_NUM)
                        {
                            Toast.makeText(this,"最多添加"+MAX_PHOTO_NUM+"张图片",Toast.LENGTH_LONG).show();
                        }
                        else
                            doGallery();
                        //跳转到访问内存卡
                    }
                }
                else {
                    Toast.makeText(this,"本地存储不可用（请在系统设置开启权限）",Toast.LENGTH_LONG).show();
                }
            }
            break;
            case R.id.btn_back: {
                this.finish();
            }
                break;
            case R.id.btn_delete_pic: {
                delete();
            }
            break;
            case R.id.btn_pre_pic: {
                goPre();
            }
            break;
            case R.id.btn_next_pic: {
                goNext();
            }
            break;
        }
    }
    /**
     * Removes the displayed photo and steps back one. For example, deleting index 2 of three
     * leaves index 1 showing "2/2", and deleting index 0 stays at 0 on the former second photo.
     * Removing the last photo clears the view and shows "0/0".
     */
    void delete()
    {
      if(pics.size()==0)
          return;
      AccountMyPhoto photo=  pics.remove(cur_index);
      if(pics.size()==0)
      {
          photoView.setImageBitmap(null);
          cur_index=0;
          tv_page.setText("0/0");
      }
      else
      {
          cur_index--;
          if(cur_index<0)
              cur_index=0;

          photoView.setImageBitmap(pics.get(cur_index).bitmap);
          updateIndexText();
      }

      try
      {
          // A named photo has a file in the account picture folder, so that file is deleted too.
          // The bitmap is recycled only after the view has already been switched away from it.
          if(photo.name!=null)
              new File(MainActivity.FOLDER_ACCOUNT_PIC_PATH+"/"+photo.name).delete();
          photo.bitmap.recycle();
      }
      catch(Exception e)
      {
          e.printStackTrace();
      }
    }
    /**
     * Stops at the first photo instead of wrapping around; goNext likewise stops at the last.
     */
    void goPre()
    {
        if(pics.size()==0)
        {
            Toast.makeText(this,"暂无图片",Toast.LENGTH_SHORT).show();
            return;
        }
        if(cur_index==0)
            return;
        cur_index--;
        photoView.setImageBitmap(pics.get(cur_index).bitmap);

        updateIndexText();
    }
    void goNext()
    {
        if(pics.size()==0)
        {
            Toast.makeText(this,"暂无图片",Toast.LENGTH_SHORT).show();
            return;
        }
        if(cur_index==pics.size()-1)
            return;
        cur_index++;
        photoView.setImageBitmap(pics.get(cur_index).bitmap);

        updateIndexText();
    }
    void doGallery()
    {
        // Passes only the free slots, e.g. 6 - 4 = 2 when four photos exist, so the picker cannot
        // overshoot the cap.
        int remainNum=MAX_PHOTO_NUM-pics.size();
        Intent intent = new Intent(this, PhotoSelectorActivity.class);
        intent.putExtra("key_max", remainNum);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, MUTI_PICK_PHOTO);
    }
    protected void doTakePhoto() {
        try {
            // The camera app writes the full-size image into this cache file through a content
            // URI, whose authority must match the declared FileProvider. If no camera app exists,
            // only a toast is shown.
            mCurrentPhotoFile = new File(MainActivity.FOLDER_CACHE_PATH, getPhotoFileName());

            // 拍照
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            Uri imageUri = FileProvider.getUriForFile(this, "com.zenroro.idiary.provider", mCurrentPhotoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    imageUri);
            startActivityForResult(intent, CAMERA_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "未找到拍照应用", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * 用当前时间给取得的图片命名
     *
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // Produces "IMG_" plus the date and the time to the second, with ".jpg" appended, so two
        // shots in the same second get the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }
}
