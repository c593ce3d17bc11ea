/*
 * Runs the diary timeline screen. It lists every diary under a header that holds the title and
 * cover, with a footer at the end. Tapping a diary opens ViewDiaryActivity and shares the whole
 * list through DataManager.sharedList. A long press offers edit or delete. The header opens
 * dialogs to change the cover or the title, and both are saved in the "sf_diary" preferences.
 * checkNeedUpdateByRequestCode only records a pending state from a request code, and a later
 * updateByState call acts on it by reloading the list and, for some codes, restoring the scroll
 * position. Gallery results come back through handleOnResult.
 */
package com.zenroro.idiary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.ChangeDiaryCoverAdapter;
import com.adapter.DiaryAdapter;
import com.lorvivan.BookInfo;
import com.lorvivan.DataManager;
import com.lorvivan.DiaryInfo;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.sql.DButil;
import com.tool.BackupUnit;
import com.tool.BitmapUnit;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 类名：Timeline 功能：timeline主页
 */
public class ModuleTimeline extends MyModule {

    /**
     * Built-in covers. The "diary_cover" preference holds an index into this array, from 0 to 36,
     * or -1 for the custom file MY_COVER_NAME. The cover dialog's adapter is built from this same
     * array, so a row position there is also the index used here.
     */
    public static int[] covers = {R.drawable.diary_bg_1,
            R.drawable.diary_bg_2, R.drawable.diary_bg_3,
            R.drawable.diary_bg_4, R.drawable.diary_bg_5,
            R.drawable.diary_bg_6, R.drawable.diary_bg_7,
            R.drawable.diary_bg_8, R.drawable.diary_bg_9,
            R.drawable.diary_bg_10, R.drawable.diary_bg_11,
            R.drawable.diary_bg_12, R.drawable.diary_bg_13,
            R.drawable.diary_bg_14, R.drawable.diary_bg_15,
            R.drawable.diary_bg_16, R.drawable.diary_bg_17,
            R.drawable.diary_bg_18, R.drawable.diary_bg_19,
            R.drawable.diary_bg_20, R.drawable.diary_bg_21,
            R.drawable.diary_bg_22, R.drawable.diary_bg_23,
            R.drawable.diary_bg_24, R.drawable.diary_bg_25,
            R.drawable.diary_bg_26, R.drawable.diary_bg_27,
            R.drawable.diary_bg_28, R.drawable.diary_bg_29,
            R.drawable.diary_bg_30, R.drawable.diary_bg_31,
            R.drawable.diary_bg_32, R.drawable.diary_bg_33,
            R.drawable.diary_bg_34, R.drawable.diary_bg_35,
            R.drawable.diary_bg_36, R.drawable.diary_bg_37};
    /**
     * Header view
     */
    LinearLayout view_diary_header;

    /**
     * 日记名
     */
    TextView tv_diary_name;

    /**
     * 封面
     */
    ImageView img_cover;

    /**
     * sharePreference 存储标题 和 封面 位置
     */
    SharedPreferences sf;

    /**
     * Dialog 更换封面 选择上一次位置
     */
    private int last_cover_scroller_index;

    private final int FILE_SELECT_CODE = 8001;
    /**
     * Request code passed by doPickPhotoFromGallery; it is the only code that handleOnResult acts
     * on.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    /**
     * Request code used by doTakePhoto when it launches the camera.
     */
    private static final int CAMERA_WITH_DATA = 3023;
    private static final int FINISH_CROP = 3024;
    /**
     * Fixed name of the custom cover inside FOLDER_COVER_PATH. Each new gallery cover replaces
     * this one file.
     */
    private final String MY_COVER_NAME = "my_cover.jpg";

    /**
     * Position 0 of this list is the header and position getCount()+1 is the footer. Diaries sit
     * at positions 1..getCount(), so a diary's index in the adapter is its list position minus 1.
     */
    ListView lv_diary;
    DiaryAdapter mDiaryAdapter;

    /* 点击图片监听器 */
    class ClickPhotoListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            DiaryInfo diaryInfo = (DiaryInfo) v.getTag();
            // Photo names are stored as one string joined by "@#@". For example,
            // "a.jpg@#@@#@b.jpg" splits into "a.jpg", "" and "b.jpg", and the empty piece is
            // skipped below.
            String[] photosNameArray = diaryInfo.getPhotos().split("@#@");

            List<PhotoModel> photosPathList = new ArrayList<PhotoModel>();
            for (int i = 0; i < photosNameArray.length; i++) {
                if (photosNameArray[i] == null
                        || photosNameArray[i].equals(""))
                    continue;
                String photoFileName = photosNameArray[i];
                File originalPhotoFile = new File(MainActivity.FOLDER_PHOTO_PATH
                        + "/" + photoFileName);
                File compressPhotoFile = new File(MainActivity.FOLDER_IN_APP_TEMP_PATH
                        + "/" + photoFileName);
                String targetFilePhotoPath = null;
                // The full-size copy in FOLDER_PHOTO_PATH is preferred, with the copy in
                // FOLDER_IN_APP_TEMP_PATH as fallback. A name found in neither folder is dropped,
                // so the preview list can be shorter than the stored names, or even empty.
                if (originalPhotoFile.exists()) {
                    targetFilePhotoPath = originalPhotoFile.getPath();
                } else if (compressPhotoFile.exists()) {
                    targetFilePhotoPath = compressPhotoFile.getPath();
                }

                if (targetFilePhotoPath != null) {
                    photosPathList.add(new PhotoModel(targetFilePhotoPath));
                }
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable("photos", (Serializable) photosPathList);
            // The preview always opens on the first photo that was found.
            bundle.putInt("position", 0);
            Intent intent = new Intent(mContext, PhotoPreviewActivity.class);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            mContext.startActivity(intent);
        }

    }

    /**
     * List position (header included) of the first visible row, saved whenever scrolling stops.
     * updateByState passes it back to setSelection after a reload.
     */
    int first_item_index;

    /**
     * 监听Listview的自动滑动
     */
    class ListScrollListener implements OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // The position is read only once scrolling settles, which skips the stream of
                // intermediate values during a fling.
                first_item_index = lv_diary.getFirstVisiblePosition();

            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }

    }

    /**
     * 只刷新列表 不重新加载数据
     */
    public void specialUpdate() {
        // Redraws rows from the adapter's current list without querying the database, so the
        // database and the list can drift apart if only this is called.
        mDiaryAdapter.notifyDataSetChanged();
    }

    /**
     * The order of steps matters. sf must be loaded before addDiaryHeadView reads the title and
     * cover. The header and footer are added before loadDiaryData calls setAdapter, which older
     * ListView versions require.
     */
    public ModuleTimeline(Activity context, MODE mode) {
        super();
        my_type = TYPE.TIMELINE;
        this.mContext = context;
        this.my_mode = mode;
        mState = UPDATE_STATE.NONE;

        sf = mContext.getSharedPreferences("sf_diary", Context.MODE_PRIVATE);

        rootView = LayoutInflater.from(context).inflate(
                R.layout.module_timeline, null);

        // init dairy listview---------------------------------------------------------
        lv_diary = (ListView) rootView.findViewById(R.id.lv_diary);
        lv_diary.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    // click header
                    if (position == 0) {
                        showChangeTopDialog();
                    } else if (position == mDiaryAdapter.getCount() + 1) {
                        // click footer

                    } else {
                        // The header offset is removed here: a tap at list position 3 becomes
                        // diary index 2.
                        int currentDiaryIndex = position - 1;
                        int currentDiaryId = ((DiaryInfo) mDiaryAdapter
                                .getItem(currentDiaryIndex)).getId();
                        // 将日记列表设置为全局变量
                        ArrayList<DiaryInfo> sharedDiaryList = new ArrayList<DiaryInfo>();
                        // A new ArrayList is filled with the adapter's entries, so a later remove
                        // on the adapter's list does not change the list the viewer receives.
                        sharedDiaryList
                                .addAll(mDiaryAdapter
                                        .getmDiaryInfos());
                        Bundle bundle = new Bundle();
                        bundle.putInt("index", currentDiaryIndex);
                        bundle.putInt("id", currentDiaryId);
                        DataManager.sharedList = sharedDiaryList;
                        Intent intent = new Intent(mContext,
                                ViewDiaryActivity.class);
                        intent.putExtras(bundle);
                        // REQUEST_VIEW_DIARY leads checkNeedUpdateByRequestCode to
                        // UPDATE_WITH_POSITION, so the reload afterwards keeps the user's scroll
                        // position.
                        mContext.startActivityForResult(intent, MainActivity.REQUEST_VIEW_DIARY);
                    }
                } catch (Exception e) {
                    // Any failure is logged and reported to analytics but not rethrown, so the tap
                    // simply does nothing visible.
                    StringWriter errors = new StringWriter();
                    e.printStackTrace(new PrintWriter(errors));
                    ErroLogger.output("TimeLine exception:"
                            + errors.toString());
                    MobclickAgent.reportError(mContext, "special 001 : "
                            + e.getMessage());
                }

            }
        });

        // 获取点击位置
        lv_diary.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position_outter, long id) {
                // Stored in a field because the dialog callbacks below run later and need to know
                // which diary was pressed. A header press yields -1, which the check below
                // rejects.
                longClickPosition = position_outter - 1;
                System.out.println("lv_diary  onItemLongClick position --->"
                        + longClickPosition);
                if (mDiaryAdapter.getCount() == 0) {
                    return false;
                }

                // 如果是Header(封面)或Footer
                if (position_outter == 0 || position_outter == mDiaryAdapter.getCount() + 1) {
                    return false;
                }

                // Menu order is significant: item 0 is edit and item 1 is delete, as checked in
                // onClick.
                final CharSequence[] items = {"编辑", "删除"};
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            DiaryInfo diaryInfo = (DiaryInfo) mDiaryAdapter
                                    .getItem(longClickPosition);
                            Intent intent = new Intent(
                                    mContext,
                                    AddDiaryActivity.class);
                            // Only the diary id is passed. REQUEST_ADD_DIARY triggers a full
                            // reload without restoring the scroll position.
                            intent.putExtra(AddDiaryActivity.DIARY_ID, diaryInfo.getId());
                            mContext.startActivityForResult(intent,
                                    MainActivity.REQUEST_ADD_DIARY);

                        } else if (item == 1) {
                        	// Deletion runs only after a second confirmation; "取消" just closes the
                        	// dialog.
                        	new AlertDialog.Builder(mContext)
                                    .setIcon(android.R.drawable.ic_dialog_info)
                                    .setMessage("删除?")
                                    .setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // delete current diary
                                                    DiaryInfo diaryInfo = (DiaryInfo) mDiaryAdapter
                                                            .getItem(longClickPosition);
                                                    // The database row goes first, then each photo's
                                                    // full-size and temp files. File.delete returns
                                                    // false for a missing file, and that result is
                                                    // ignored, so a name with no file on disk is
                                                    // harmless.
                                                    DButil.getInstance(
                                                            mContext).deleteDiaryById(
                                                            diaryInfo.getId());
                                                    // delete current diary's
                                                    // photos in
                                                    // photo and temp folders
                                                    String[] photosNameArray = diaryInfo.getPhotos().split("@#@");
                                                    for (int i = 0; i < photosNameArray.length; i++) {
                                                        if (photosNameArray[i] == null
                                                                || photosNameArray[i]
                                                                .equals("")) {
                                                            continue;
                                                        }
                                                        try {
                                                            File originalPhotoFile = new File(MainActivity.FOLDER_PHOTO_PATH
                                                                    + "/"
                                                                    + photosNameArray[i]);
                                                            File compressPhotoFile = new File(MainActivity.FOLDER_IN_APP_TEMP_PATH
                                                                    + "/"
                                                                    + photosNameArray[i]);
                                                            originalPhotoFile
                                                                    .delete();
                                                            compressPhotoFile
                                                                    .delete();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    // The entry is removed from the adapter's own list
                                                    // by index and redrawn, which avoids a database
                                                    // reload. This relies on longClickPosition still
                                                    // matching the list shown when the menu opened.
                                                    mDiaryAdapter
                                                            .getmDiaryInfos()
                                                            .remove(longClickPosition);
                                                    mDiaryAdapter
                                                            .notifyDataSetChanged();

                                                }
                                            }).setNegativeButton("取消", null)
                                    .create().show();
                        }
                    }
                });

                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
                // Returning true consumes the long press so no item click follows it.
                return true;
            }

        });

        // Container for the header. addDiaryHeadView adds the cover view into it, so it must be
        // inflated before that call.
        view_diary_header = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.header_container, null);
        addDiaryHeadView();
        lv_diary.addHeaderView(view_diary_header);
        View diary_bottom_view = LayoutInflater.from(mContext).inflate(
                R.layout.diary_bottom, null);

        lv_diary.addFooterView(diary_bottom_view);

        lv_diary.setOnScrollListener(new ListScrollListener());
        //-----------------------------------------------------------------------------

        loadDiaryData();
    }

    /**
     * Only records what must happen; nothing reloads until updateByState runs. Adding a diary
     * needs a plain reload. Returning from viewing, calendar, books or search reloads and restores
     * the scroll position. Any other code leaves mState as it was.
     */
    @Override
    public void checkNeedUpdateByRequestCode(int requestCode) {
        if (requestCode == MainActivity.REQUEST_ADD_DIARY) {
            mState = UPDATE_STATE.UPDATE;
        } else if (requestCode == MainActivity.REQUEST_VIEW_DIARY || requestCode == MainActivity.REQUEST_CALENDAR
                || requestCode == MainActivity.REQUEST_BOOKS || requestCode == MainActivity.REQUEST_SEARCH) {
            mState = UPDATE_STATE.UPDATE_WITH_POSITION;
        }
    }

    @Override
    public void updateByState() {
        // After any branch the state resets to NONE, so a second call with no new request code
        // does nothing.
        switch (mState) {
            case UPDATE:
                loadDiaryData();
                break;
            case UPDATE_WITH_POSITION:
                loadDiaryData();
                // Restores the scroll position after the reload, because loadDiaryData installs a
                // new adapter and the list starts again at the top.
                lv_diary.setSelection(first_item_index);
                break;
            default:
                break;
        }
        mState = UPDATE_STATE.NONE;
    }

    /**
     * Only results for PHOTO_PICKED_WITH_DATA are handled; other request codes fall through with
     * no effect. The picked image becomes the custom cover file, and the preference is switched to
     * -1.
     */
    void handleOnResult(int requestCode, int resultCode, Intent data) {
        DisplayMetrics dm = new DisplayMetrics();
        dm = mContext.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        if (requestCode == PHOTO_PICKED_WITH_DATA) {
            String newFilePath = MainActivity.FOLDER_COVER_PATH + "/"
                    + MY_COVER_NAME;
            File newFile = new File(newFilePath);
            // The previous custom cover is removed before the new result is read.
            boolean b = newFile.delete();
            String[] proj = {MediaStore.Images.Media.DATA};

            Cursor actualimagecursor = null;
            String originalFilePath = null;
            Bitmap crop_bitmap = null;
            // Get the Uri of the selected file
            Uri uri = data.getData();

            // With a content Uri, the MediaStore DATA column is queried to get a filesystem path
            // that copyFile can read.
            if (uri != null) {
                actualimagecursor = mContext.getContentResolver().query(
                        data.getData(), proj, null, null, null);
                if (actualimagecursor != null) {
                    int actual_image_column_index = actualimagecursor
                            .getColumnIndex(MediaStore.Images.Media.DATA);
                    if (actualimagecursor.moveToFirst()) {
                        originalFilePath = actualimagecursor
                                .getString(actual_image_column_index);
                    }
                    actualimagecursor.close();
                } else {
                    originalFilePath = data.getDataString();
                    if (originalFilePath != null && originalFilePath.startsWith("file://"))
                        originalFilePath = originalFilePath.replace("file://", "");
                }
                // With no path, the user gets a toast and the method returns early, so the cover
                // preference is not changed.
                if (originalFilePath == null) {
                    Toast.makeText(mContext, "出错了,图片太大了或图片不存在",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                try {
                    Bitmap myBitmap = null;

                    // Without a Uri, the picker may have returned a bitmap under the "data" extra,
                    // which is what the "return-data" flag in getPhotoPickIntent asks for.
                    Object dataExtra = (data.getExtras() == null) ? null : data.getExtras().get(
                            "data");
                    if (dataExtra == null)
                        System.out.println("  obecjt == null");

                    if (dataExtra != null) {
                        myBitmap = (Bitmap) dataExtra;
                    }

                    crop_bitmap = myBitmap;

                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    crop_bitmap = null;
                }

                if (crop_bitmap == null) {
                    Toast.makeText(mContext, "出错了,图片太大了或图片不存在",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // A known path means the original file is copied as is. Otherwise the returned bitmap
            // is written out and then recycled, because only the saved file is displayed from here
            // on.
            if (originalFilePath != null) {
                BackupUnit.copyFile(originalFilePath, newFilePath);
            } else {
                BitmapUnit.saveBitmapAsFile(crop_bitmap,
                        MainActivity.FOLDER_COVER_PATH, MY_COVER_NAME);
                if (!crop_bitmap.isRecycled()) {
                    crop_bitmap.recycle();
                }
            }

            // The image is decoded back from the saved file. Setting -1 makes addDiaryHeadView
            // load this file on the next header build instead of a built-in cover.
            img_cover.setImageBitmap(BitmapFactory.decodeFile(newFilePath));
            SharedPreferences.Editor editor = sf.edit();
            editor.putInt("diary_cover", -1);
            editor.commit();

        }

    }

    @Override
    void handleUpdateCallBack() {

    }

    @Override
    public void creadStuff() {
        Intent intent = new Intent(mContext, AddDiaryActivity.class);
        mContext.startActivityForResult(intent, MainActivity.REQUEST_ADD_DIARY);
    }


    /**
     * Builds the header view. The cover height and the name area's height are both half the screen
     * width, a 2:1 shape; for example, a 1080 px wide screen gives a 540 px tall cover.
     */
    void addDiaryHeadView() {
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = mContext.getWindowManager();
        wm.getDefaultDisplay().getMetrics(metric);

        View view_diary_top = LayoutInflater.from(mContext).inflate(R.layout.diary_top, null);
        tv_diary_name = (TextView) view_diary_top.findViewById(R.id.tv_diary_name);
        // "爱日记" is shown until a title has been saved.
        String diary_title = sf.getString("diary_title", "爱日记");
        tv_diary_name.setText(diary_title);

        img_cover = (ImageView) view_diary_top.findViewById(R.id.img);
        LinearLayout.LayoutParams ll_params = (LinearLayout.LayoutParams) img_cover.getLayoutParams();
        ll_params.height = metric.widthPixels / 2;
        img_cover.setLayoutParams(ll_params);
        img_cover.setClickable(true);
        img_cover.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showChangeTopDialog();

            }
        });

        // A non-negative value is a built-in index. An index past the end of covers, left from a
        // longer array, is reset to 0 and saved back.
        int diary_cover = sf.getInt("diary_cover", 0);
        if (diary_cover >= 0) {
            if (diary_cover > covers.length - 1) {
                SharedPreferences.Editor editor = sf.edit();
                editor.putInt("diary_cover", 0);
                editor.commit();
                diary_cover = 0;
            }
            img_cover.setImageResource(covers[diary_cover]);

        } else {
            // A negative value means the custom file. If storage is unmounted, covers[0] is shown
            // but the preference stays at -1, so the custom cover comes back once storage returns.
            // If the file is gone, the preference is reset to 0.
            String sdStatus = Environment.getExternalStorageState();
            if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                File file = new File(MainActivity.FOLDER_COVER_PATH,
                        MY_COVER_NAME);
                if (file.exists()) {
                    String path = file.getPath();
                    Bitmap bitMap = BitmapFactory.decodeFile(path);
                    img_cover.setImageBitmap(bitMap);
                } else {
                    img_cover.setImageResource(covers[0]);
                    SharedPreferences.Editor editor = sf.edit();
                    editor.putInt("diary_cover", 0);
                    editor.commit();
                }
            } else {
                img_cover.setImageResource(covers[0]);
            }
        }

        RelativeLayout rl_name = (RelativeLayout) view_diary_top
                .findViewById(R.id.rl_name);
        RelativeLayout.LayoutParams rl_params = (RelativeLayout.LayoutParams) rl_name
                .getLayoutParams();
        rl_params.height = metric.widthPixels / 2;
        rl_params.width = metric.widthPixels;
        rl_name.setLayoutParams(rl_params);

        view_diary_header.addView(view_diary_top);
    }

    /**
     * Queries all diaries and all books on every call. The books are turned into an id-to-name map
     * so the adapter can show each diary's book name.
     */
    void loadDiaryData() {
        System.gc();
        List<DiaryInfo> diaries = DButil.getInstance(mContext)
                .fetchAllDiaryEntiyForTimeline();

        // 拼接 书名
        HashMap<Integer, String> bookNamesMap = new HashMap<Integer, String>();
        List<BookInfo> books = DButil.getInstance(mContext).fetchAllBookEntiy();
        for (BookInfo book : books) {
            bookNamesMap.put(book.getId(), book.getName());
        }

        // A new adapter replaces mDiaryAdapter on every load, so specialUpdate and the click
        // handlers always use the latest one, and the list scrolls back to the top.
        mDiaryAdapter = new DiaryAdapter(mContext, diaries, bookNamesMap,
                new ClickPhotoListener());
        lv_diary.setAdapter(mDiaryAdapter);

    }


    /**
     * Adapter index of the diary last long-pressed, which is its list position minus 1, or -1 for
     * the header.
     */
    private int longClickPosition;


    /**
     * Dialog 更换 日记顶部
     */
    void showChangeTopDialog() {

        final Dialog change_dialog = new Dialog(mContext,
                R.style.theme_myDialog);
        change_dialog.setCanceledOnTouchOutside(true); // point outside the dialog
        change_dialog.setContentView(R.layout.dialog_change_diary_top);
        change_dialog.show();

        change_dialog.findViewById(R.id.btn_change_cover).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                change_dialog.dismiss();

                showChangeCoverDialog();

            }
        });

        change_dialog.findViewById(R.id.btn_change_title).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                change_dialog.dismiss();
                showChangeTitleDialog();
            }
        });
    }

    /**
     * Dialog 改变封面
     */
    void showChangeCoverDialog() {

        final Dialog change_cover_dialog = new Dialog(mContext,
                R.style.theme_myDialog);
        change_cover_dialog.setCanceledOnTouchOutside(true);
        change_cover_dialog.setContentView(R.layout.dialog_change_diary_cover);
        change_cover_dialog.show();

        final ListView lv = (ListView) change_cover_dialog.findViewById(R.id.lv_covers);
        final ChangeDiaryCoverAdapter adapter = new ChangeDiaryCoverAdapter(mContext, covers);
        lv.setAdapter(adapter);
        lv.setSelection(last_cover_scroller_index);
        lv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The scroll spot is saved on each pick so that the next time the dialog opens, it
                // shows the same part of the list.
                last_cover_scroller_index = lv.getFirstVisiblePosition();
                //更改封面 动画
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
                alphaAnimation.setDuration(600);
                img_cover.startAnimation(alphaAnimation);

                // The row position is used directly as the covers index and saved, which replaces
                // any custom-cover value of -1.
                img_cover.setImageResource(covers[position]);
                SharedPreferences.Editor editor = sf.edit();
                editor.putInt("diary_cover", position);
                editor.commit();
            }
        });

        /**
         * 改变封面Dialog消除回收bitmap
         */
        change_cover_dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // The adapter's recyle runs when the dialog is dismissed, including a tap outside
                // it.
                adapter.recyle();
            }
        });

        // 从相册选
        change_cover_dialog.findViewById(R.id.btn_change_cover_from_gallery).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = mContext.getSharedPreferences("sf_diary", Context.MODE_PRIVATE);
                // On the very first tap, the button only shows the 2:1 ratio tip, clears the flag
                // and returns. The gallery opens from the second tap on.
                if (sharedPreferences.getBoolean("timeline_cover_tip", true)) {
                    SharedPreferences.Editor mEditor = sharedPreferences.edit();
                    mEditor.putBoolean("timeline_cover_tip", false);
                    mEditor.commit();
                    CommonHelper.showMsgDialog(mContext, "封面最佳的显示效果为长宽比例2 ：1，您可以使用一些修图app，调整图片的比例达到最佳显示效果。");
                    return;
                }
                //没有外部储存
                String sdStatus = Environment.getExternalStorageState();
                if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(mContext, "本地存储不可用（请在系统设置开启权限）", Toast.LENGTH_LONG).show();
                    return;
                }
                // If getStoragePermisson returns false, the dialog stays open and no picker is
                // started.
                if (PermissionHelper.getStoragePermisson(mContext)) {
                    change_cover_dialog.dismiss();
                    doPickPhotoFromGallery();
                }
            }
        });

    }

    /**
     * Dialog 更改标题
     */
    void showChangeTitleDialog() {

        final Dialog change_title_dialog = new Dialog(mContext,
                R.style.theme_myDialog);
        change_title_dialog.setCanceledOnTouchOutside(true);
        change_title_dialog.setContentView(R.layout.dialog_change_diary_title);
        change_title_dialog.show();

        final EditText et_diary_title = (EditText) change_title_dialog.findViewById(R.id.et_diary_title);
        et_diary_title.setText(tv_diary_name.getText().toString());

        change_title_dialog.findViewById(R.id.btn_change_title_cancle).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                change_title_dialog.dismiss();

            }
        });
        change_title_dialog.findViewById(R.id.btn_change_title_ok).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                change_title_dialog.dismiss();
                String s = et_diary_title.getText().toString();
                tv_diary_name.setText(s);
                SharedPreferences.Editor editor = sf.edit();
                editor.putString("diary_title", s);
                editor.commit();
            }
        });

    }


    /**
     * 相册选
     */
    protected void doPickPhotoFromGallery() {
        try {
            // Launch picker to choose photo
            final Intent intent = getPhotoPickIntent();
            mContext.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, "未找到图片浏览应用", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Set by doTakePhoto before getTakePickIntent runs, because that method builds its output Uri
     * from this field.
     */
    private File mCurrentPhotoFile; // The photo taken by the camera

    /**
     * 拍照
     */
    protected void doTakePhoto() {
        try {
            // Launch camera to take photo
            mCurrentPhotoFile = new File(MainActivity.FOLDER_CACHE_PATH,
                    getPhotoFileName()); // Name the file
            Intent intent = getTakePickIntent(mCurrentPhotoFile);
            mContext.startActivityForResult(intent, CAMERA_WITH_DATA);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, "未找到拍照应用", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 生成照片名
     *
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";

    }

    // Select image from gallery
    public Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        intent.putExtra("return-data", true);
        return intent;

    }

    // Take photo from camera
    public Intent getTakePickIntent(File f) {
        // The output Uri comes from FileProvider under the authority
        // "com.zenroro.idiary.provider", and getUriForFile throws if no provider with that
        // authority covers the file's folder.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this.mContext, "com.zenroro.idiary.provider", mCurrentPhotoFile));
        return intent;
    }

}
