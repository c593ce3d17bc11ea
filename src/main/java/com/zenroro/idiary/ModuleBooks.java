/*
 * Drives a diary-book screen with two panels: a list of books shown as a grid or list, and the
 * opened book's diaries shown flat or grouped by month. Books come from DButil with per-book diary
 * counts and are reordered by a saved JSON id list. A tap passes the tapped book through
 * temp_book_info, then an unlock dialog if it has a password, then showBookDetail, which sets
 * cur_book_id and cur_infos through loadBookDetailById. Per-book flags (timeline, pinned,
 * default-open) live as JSON in DButil settings, with older SharedPreferences values read as a
 * fallback. Every mutating action ends in handleUpdateCallBack, which tells the host that data
 * changed.
 */
package com.zenroro.idiary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.BookBatchAdapter;
import com.adapter.BookDetailExpandListAdapter;
import com.adapter.BookDetailListAdapter;
import com.adapter.BookGridAdapter;
import com.adapter.BookListAdapter;
import com.adapter.ChooseBookToMoveAdapter;
import com.lorvivan.BookExpandParentEnity;
import com.lorvivan.BookInfo;
import com.lorvivan.DataManager;
import com.lorvivan.DiaryInfo;
import com.zenroro.idiary.MyCallBack.MyCallBackLong;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.sql.DButil;
import com.tool.TextUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Whether ln_top is visible is the test used throughout for "a book is open". Refresh, back
 * handling, new-diary defaults and specialUpdate all branch on it.
 */
public class ModuleBooks extends MyModule implements OnClickListener {

    Button btn_back, btn_add, btn_sort, btn_create, btn_create_bg;

    GridView gridView;
    /**
     * Books in display order, rebuilt by every loadBookCategory call. It also feeds the 10-book
     * limit, the sort screen and the list of move targets.
     */
    List<BookInfo> books_list;
    BookGridAdapter booksAdapter;
    ListView lv_books;
    BookListAdapter booksListAdapter;
    LinearLayout ln_top;
    TextView tv_title;
    ListView lv_detail;
    /**
     * Footer of lv_detail. It adds one extra row, so a click at position cur_infos.size() lands on
     * the footer and is ignored.
     */
    View footView;

    /**
     * Diaries of the open book, refilled from the database by loadBookDetailById. Batch dialogs
     * index into it by position, and the viewer receives a copy of it through
     * DataManager.sharedList.
     */
    List<DiaryInfo> cur_infos;

    /**
     * temp_book_info holds the tapped book until any password check passes. showBookDetail then
     * makes it cur_book_info, so a failed unlock never changes the open book.
     */
    BookInfo temp_book_info, cur_book_info;

    /**
     * -1 means no book has been opened yet. loadBookDetailById returns immediately in that state.
     */
    int cur_book_id = -1;

    LinearLayout ln_bottom;
    RelativeLayout re_top;

    /**
     * First visible positions, saved when scrolling stops and restored with setSelection after
     * adapters are rebuilt. Grid and list share book_grid_frist_index.
     */
    int book_grid_frist_index, detail_lv_frist_index;

    SharedPreferences sf;

    /**
     * Auto-open book id as last read by checkAutoOpen or written by the default checkbox, -1 for
     * none. It is compared with cur_book_id to pre-tick that checkbox.
     */
    int cur_default_id = -1;

    ImageView img_pattern;

    BookDetailListAdapter mBookDetailAdapter;

    /**
     * Millisecond range for selecting diaries by date in the batch dialog. Each time the picker
     * opens it is reset to 24 hours ago through now.
     */
    long batch_pick_stat_time, batch_pick_end_time;
    BookBatchAdapter batchAdapter;

    ExpandableListView lv_detail_expand;
    BookDetailExpandListAdapter mBookDetailExpandListAdapter;

    /**
     * Group and child last opened in timeline mode, restored when the expandable list is rebuilt
     * and reset when a book is opened.
     */
    int group_index, child_index;

    /**
     * When true, the next timeline rebuild skips jumping to group_index and child_index. Every
     * rebuild of the timeline view clears it again.
     */
    boolean isNoAutoExpand;

    /**
     * In SELF mode the create buttons are shown and wired. Otherwise the back and create buttons
     * are hidden and no click listener is attached to the create buttons. Books are loaded before
     * checkAutoOpen runs, because auto-open looks the book up in the adapter that loadBookCategory
     * creates.
     */
    public ModuleBooks(Activity mContext, MODE my_mode) {
        my_type = TYPE.BOOK;
        this.my_mode = my_mode;
        this.mContext = mContext;
        // This preference file holds the grid/list choice, legacy default-book and timeline
        // values, the account password and the first-run flag.
        sf = mContext.getSharedPreferences("sf_diary", Context.MODE_PRIVATE);

        rootView = LayoutInflater.from(mContext).inflate(R.layout.module_diarybook, null);

        img_pattern = (ImageView) rootView.findViewById(R.id.img_pattern);

        btn_create = (Button) rootView.findViewById(R.id.btn_create);
        btn_create_bg = (Button) rootView.findViewById(R.id.btn_create_bg);

        ln_bottom = (LinearLayout) rootView.findViewById(R.id.ln_bottom);

        re_top = (RelativeLayout) rootView.findViewById(R.id.re_top);
        btn_back = (Button) rootView.findViewById(R.id.btn_back);
        btn_add = (Button) rootView.findViewById(R.id.btn_add);
        btn_sort = (Button) rootView.findViewById(R.id.btn_sort);

        btn_back.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        btn_sort.setOnClickListener(this);

        gridView = (GridView) rootView.findViewById(R.id.gridView);
        // The position is saved only when the grid becomes idle, not on every scroll frame.
        gridView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    book_grid_frist_index = gridView.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        lv_books = (ListView) rootView.findViewById(R.id.lv_books);
        // The list writes to the same saved index as the grid, so switching display style restores
        // a similar position.
        lv_books.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    book_grid_frist_index = lv_books.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Because of this footer, the list click handler rejects position == getCount().
        lv_books.addFooterView(LayoutInflater.from(mContext).inflate(R.layout.bottom_book_detail_lv, null));

        ln_top = (LinearLayout) rootView.findViewById(R.id.ln_top);
        rootView.findViewById(R.id.btn_show_books).setOnClickListener(this);
        rootView.findViewById(R.id.btn_operation).setOnClickListener(this);
        tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        lv_detail = (ListView) rootView.findViewById(R.id.lv_detail);
        lv_detail.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    detail_lv_frist_index = lv_detail.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        footView = LayoutInflater.from(mContext).inflate(R.layout.bottom_book_detail_lv, null);
        lv_detail.addFooterView(footView);

        lv_detail_expand = (ExpandableListView) rootView.findViewById(R.id.lv_detail_expand);
        lv_detail_expand.addFooterView(LayoutInflater.from(mContext).inflate(R.layout.bottom_book_detail_lv, null));

        // The first timeline build after construction does not jump to a saved child, since
        // group_index and child_index are still zero.
        isNoAutoExpand = true;

        if (my_mode == MODE.SELF) {
            btn_create.setOnClickListener(this);
            btn_create.setVisibility(View.VISIBLE);
            btn_create_bg.setOnClickListener(this);
            btn_create_bg.setVisibility(View.VISIBLE);
        } else {
            btn_back.setVisibility(View.GONE);
            btn_create.setVisibility(View.GONE);
            btn_create_bg.setVisibility(View.GONE);
        }
        loadBookCategory();

        checkAutoOpen();
    }

    /**
     * Redraws the open book's current adapter without querying the database again, and does
     * nothing while the book list is showing. checkExpandMode re-reads the timeline setting to
     * pick which adapter to notify.
     */
    public void specialUpdate() {
        if (ln_top.getVisibility() == View.VISIBLE) {
            if (checkExpandMode(cur_book_id)) {
                mBookDetailExpandListAdapter.notifyDataSetChanged();
            } else {
                mBookDetailAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Full reload: books always, the open book's diaries only when one is showing, then the host
     * is notified.
     */
    public void refresh() {
        loadBookCategory();
        if (ln_top.getVisibility() == View.VISIBLE) {
            loadBookDetailById();
        }
        handleUpdateCallBack();
    }

    /**
     * Starts the add-diary screen. When a book is open, its id and name are sent as extras; from
     * the book list, no book is passed.
     */
    @Override
    public void creadStuff() {
        Intent intent = new Intent(mContext, AddDiaryActivity.class);
        if (ln_top.getVisibility() == View.VISIBLE && cur_book_info != null) {
            intent.putExtra(AddDiaryActivity.BOOK_ID, cur_book_info.getId());
            intent.putExtra(AddDiaryActivity.BOOKE_NAME, cur_book_info.getName());
        }
        mContext.startActivityForResult(intent, MainActivity.REQUEST_ADD_DIARY);
    }

    @Override
    public void checkNeedUpdateByRequestCode(int requestCode) {
        switch (requestCode) {
            case MainActivity.REQUEST_ADD_DIARY:
            case MainActivity.REQUEST_VIEW_DIARY:
            case MainActivity.REQUEST_CALENDAR:
            case MainActivity.REQUEST_BOOKS:
            case MainActivity.REQUEST_SEARCH:
            case MainActivity.REQUEST_SORT_BOOK:
                mState = MyModule.UPDATE_STATE.UPDATE;
                break;
        }

    }

    @Override
    public void updateByState() {
        switch (mState) {
            case UPDATE:
                loadBookCategory();
                if (ln_top.getVisibility() == View.VISIBLE) {
                    loadBookDetailById();
                }
                break;
            default:
                break;
        }
        mState = UPDATE_STATE.NONE;
    }

    @Override
    void handleUpdateCallBack() {
        if (updateCallBack != null) {
            updateCallBack.callBack();
        }
        if (my_mode == MODE.SELF) {
            mContext.setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public boolean onBackPress() {
        if (ln_top.getVisibility() == View.VISIBLE) {
            backToTop(false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds books_list in three steps: fetch books with fresh counts, apply the saved order, then
     * attach a grid or list adapter according to the "_book_show_list" preference.
     */
    void loadBookCategory() {
        List<BookInfo> list = DButil.getInstance(mContext).fetchAllBookEntiy();
        // An empty table gets a book named "默认" inserted. The in-memory entry is given id 1
        // instead of an id read back from the insert; elsewhere id 1 is the book that cannot be
        // locked or deleted.
        if (list.size() == 0) {
            DButil.getInstance(mContext).insertBookByName("默认");
            BookInfo b = new BookInfo();
            b.setId(1);
            b.setBg_index(0);
            b.setName("默认");
            b.setCount(DButil.getInstance(mContext).countDiaryByBookId(b.getId()));
            list.add(b);
        } else {
            // Counts are queried again for every book on each load, one query per book.
            for (BookInfo i : list) {
                i.setCount(DButil.getInstance(mContext).countDiaryByBookId(i.getId()));
            }
        }

        List<Integer> book_ids = new ArrayList<Integer>();

        try {
            // The saved order has the form {"data":[{"id":n},...]}. A parse error stops reading,
            // but ids collected before the error are kept.
            String book_json = DButil.getInstance(mContext).findSettingValue("_key_books_sort");
            if (book_json != null) {
                JSONObject obj = new JSONObject(book_json);
                JSONArray array = obj.getJSONArray("data");
                if (array != null) {
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        book_ids.add(array.getJSONObject(i).getInt("id"));
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // With zero or one saved id there is nothing to reorder, so the database order is used as
        // is.
        if (book_ids.size() <= 1) {
            books_list = list;
        } else {
            List<BookInfo> sort_list = new ArrayList<BookInfo>();
            // Saved ids are placed first in saved order, and the remaining books follow in
            // database order. For example, saved [3,1] with books [1,2,3] gives [3,1,2]; a saved
            // id with no matching book is skipped.
            for (Integer i : book_ids) {
                for (BookInfo b : list) {
                    if (i == b.getId()) {
                        sort_list.add(b);
                        break;
                    }
                }
            }
            list.removeAll(sort_list);
            sort_list.addAll(list);
            books_list = sort_list;
        }

        // The preference defaults to false, which means grid display. Each call creates a new
        // adapter and click listener for whichever view is shown.
        if (!sf.getBoolean("_book_show_list", false)) {
            lv_books.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            booksAdapter = new BookGridAdapter(mContext, books_list);
            gridView.setAdapter(booksAdapter);
            gridView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    temp_book_info = (BookInfo) booksAdapter.getItem(position);
                    String pwd = temp_book_info.getPwd();
                    // A book whose password passes TextUnit.checkStringGood must go through the
                    // unlock dialog. Otherwise it opens directly.
                    if (TextUnit.checkStringGood(pwd)) {
                        showUnlockBookDialog();
                    } else {
                        showBookDetail();
                    }
                }
            });
            // Restores the scroll position saved by the idle-scroll listener after the adapter is
            // replaced.
            try {
                gridView.setSelection(book_grid_frist_index);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            lv_books.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            booksListAdapter = new BookListAdapter(mContext, books_list);
            lv_books.setAdapter(booksListAdapter);
            lv_books.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The index equal to the adapter count is the footer added in the constructor,
                    // which has no book.
                    if (position == booksListAdapter.getCount()) {
                        return;
                    }
                    temp_book_info = (BookInfo) booksListAdapter.getItem(position);
                    String pwd = temp_book_info.getPwd();
                    if (TextUnit.checkStringGood(pwd)) {
                        showUnlockBookDialog();
                    } else {
                        showBookDetail();
                    }
                }
            });
            try {
                lv_books.setSelection(book_grid_frist_index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Redraws the current books adapter without re-querying. It is used after fields of
     * cur_book_info change in place, such as a rename or a lock change.
     */
    void updateBooksShowing() {
        if (!sf.getBoolean("_book_show_list", false)) {
            if (booksAdapter != null) {
                try {
                    booksAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (booksListAdapter != null) {
                try {
                    booksListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Resets the detail scroll position and the timeline group and child to zero, so a newly
     * opened book starts at its top. The diaries are loaded before the panels are switched.
     */
    void showBookDetail() {
        cur_book_info = temp_book_info;
        cur_book_id = cur_book_info.getId();
        tv_title.setText(cur_book_info.getName());
        detail_lv_frist_index = 0;
        group_index = child_index = 0;
        loadBookDetailById();
        ln_top.setVisibility(View.VISIBLE);
        ln_bottom.setVisibility(View.GONE);
    }

    /**
     * The default book id is looked up in the DButil setting first, then in the legacy
     * "_default_book" int preference. For example, a stored "-1" gives cur_default_id -1 and opens
     * nothing; a stored "4" opens book 4 if the visible adapter has it and it has no password.
     */
    void checkAutoOpen() {
        String book_id_str = DButil.getInstance(mContext).findSettingValue("_key_book_default_open");
        if (book_id_str == null) {
            try {
                int v = sf.getInt("_default_book", -1);
                // -1 is the preference's "unset" value. In that case book_id_str stays null and
                // nothing is opened.
                if (v != -1) {
                    book_id_str = v + "";
                }
            } catch (Exception e) {
                book_id_str = null;
            }
        }
        if (book_id_str != null) {
            int book_id = Integer.valueOf(book_id_str);
            cur_default_id = book_id;
            if (book_id > 0) {
                // The book is looked up in whichever adapter is visible, so this depends on
                // loadBookCategory having run first.
                if (gridView.getVisibility() == View.VISIBLE && booksAdapter != null) {
                    temp_book_info = booksAdapter.getInfoById(cur_default_id);
                } else if (lv_books.getVisibility() == View.VISIBLE && booksListAdapter != null) {
                    temp_book_info = booksListAdapter.getInfoById(cur_default_id);
                }
                // 只处理不加密的自动打开
                if (temp_book_info != null && !TextUnit.checkStringGood(temp_book_info.getPwd())) {
                    showBookDetail();
                }
            }
        }
    }

    /**
     * Returns whether the book is in timeline mode, meaning its id appears in the
     * {"ids":[{"id":n}]} list. Book id 0 is treated as id 1. A malformed value returns false.
     */
    boolean checkExpandMode(int bookid) {
        if (bookid == 0) {
            bookid = 1;
        }
        boolean needHandle = false;
        try {
            String book_id_json = DButil.getInstance(mContext).findSettingValue("_key_boook_expand");
            // When the DButil setting is absent, the legacy preference string is copied into it
            // before parsing, so later reads find it in the database.
            if (book_id_json == null) {
                book_id_json = sf.getString("_expand_book_id_list", null);
                if (book_id_json == null) {
                    return false;
                }
                DButil.getInstance(mContext).addOrUpdateValue("_key_boook_expand", book_id_json);
            }
            JSONObject obj1 = new JSONObject(book_id_json);
            JSONArray array = obj1.getJSONArray("ids");
            int length = array.length();
            for (int j = 0; j < length; j++) {
                int id = array.getJSONObject(j).getInt("id");
                if (id == bookid) {
                    needHandle = true;
                    break;
                }
            }
        } catch (Exception e) {
            needHandle = false;
            e.printStackTrace();
        }
        return needHandle;
    }

    /**
     * Appends the id without checking for duplicates. Repeats are harmless here: checkExpandMode
     * stops at the first match and removeExpandID drops every copy. The source JSON is the DButil
     * setting, or the legacy preference when that is absent.
     */
    void addExpandID(int bookId) {
        try {
            String old_global_list = DButil.getInstance(mContext).findSettingValue("_key_boook_expand");
            if (old_global_list == null) {
                old_global_list = sf.getString("_expand_book_id_list", null);
            }

            String new_json = null;

            if (old_global_list == null) {
                JSONObject total = new JSONObject();
                JSONArray data = new JSONArray();
                JSONObject id = new JSONObject();
                id.put("id", bookId);
                data.put(id);
                total.put("ids", data);
                new_json = total.toString();
            } else {
                JSONObject obj = new JSONObject(old_global_list);
                JSONArray data = obj.getJSONArray("ids");
                JSONObject id = new JSONObject();
                id.put("id", bookId);
                data.put(id);
                JSONObject total = new JSONObject();
                total.put("ids", data);
                new_json = total.toString();
            }
            DButil.getInstance(mContext).addOrUpdateValue("_key_boook_expand", new_json);
        } catch (Exception e) {
            e.printStackTrace();
            DButil.getInstance(mContext).addOrUpdateValue("_key_boook_expand", null);
        }
    }

    /**
     * Rewrites the id list without any entry equal to bookId, with 0 mapped to 1 first. When
     * neither the setting nor the legacy preference exists, nothing is written.
     */
    void removeExpandID(int bookId) {
        try {
            if (bookId == 0) {
                bookId = 1;
            }
            String old_global_list = DButil.getInstance(mContext).findSettingValue("_key_boook_expand");
            if (old_global_list == null) {
                old_global_list = sf.getString("_expand_book_id_list", null);
            }

            String new_json = null;
            if (old_global_list != null) {
                List<Integer> new_ids = new ArrayList<Integer>();

                JSONObject obj = new JSONObject(old_global_list);
                JSONArray data = obj.getJSONArray("ids");

                int length = data.length();
                for (int i = 0; i < length; i++) {
                    int id = data.getJSONObject(i).getInt("id");
                    if (id != bookId) {
                        new_ids.add(id);
                    }
                }
                JSONObject total = new JSONObject();
                JSONArray data1 = new JSONArray();
                for (Integer i : new_ids) {
                    JSONObject id = new JSONObject();
                    id.put("id", i);
                    data1.put(id);
                }
                total.put("ids", data1);
                new_json = total.toString();
                DButil.getInstance(mContext).addOrUpdateValue("_key_boook_expand", new_json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DButil.getInstance(mContext).addOrUpdateValue("_key_boook_expand", null);
        }
    }

    /**
     * Returns the pinned-book id array from "_key_boook_top", or null when unset. Unparseable JSON
     * also returns null and overwrites the setting with null.
     */
    JSONArray getTopedBooksIdsArray() {
        String topid_json = null;
        try {
            topid_json = DButil.getInstance(mContext).findSettingValue("_key_boook_top");
            if (topid_json == null) {
                return null;
            } else {
                return new JSONObject(topid_json).getJSONArray("ids");
            }
        } catch (Exception e) {
            DButil.getInstance(mContext).addOrUpdateValue("_key_boook_top", null);
            return null;
        }
    }

    /**
     * Scans every entry without breaking early; the result is true if any entry matches.
     */
    boolean checkIsTop(int book_id) {
        try {
            JSONArray array = getTopedBooksIdsArray();
            if (array == null) {
                return false;
            }
            boolean isTop = false;
            int length = array.length();
            for (int j = 0; j < length; j++) {
                int id = array.getJSONObject(j).getInt("id");
                if (id == book_id) {
                    isTop = true;
                }
            }
            return isTop;
        } catch (Exception e) {
            DButil.getInstance(mContext).addOrUpdateValue("_key_boook_top", null);
            return false;
        }
    }

    /**
     * Appends the id to the existing pinned array, or starts a new one. Duplicates are not
     * checked, and removeTopId drops every copy.
     */
    void addTopId(int bookId) {
        try {
            JSONArray old_array = getTopedBooksIdsArray();
            String new_json = "";
            if (old_array == null) {
                JSONObject total = new JSONObject();
                JSONArray data = new JSONArray();
                JSONObject id = new JSONObject();
                id.put("id", bookId);
                data.put(id);
                total.put("ids", data);
                new_json = total.toString();
            } else {
                JSONObject id = new JSONObject();
                id.put("id", bookId);
                old_array.put(id);
                JSONObject total = new JSONObject();
                total.put("ids", old_array);
                new_json = total.toString();
            }
            DButil.getInstance(mContext).addOrUpdateValue("_key_boook_top", new_json);
        } catch (Exception e) {
            DButil.getInstance(mContext).addOrUpdateValue("_key_boook_top", null);
        }
    }

    /**
     * Rebuilds the pinned list without bookId. When no list is stored, nothing is written.
     */
    void removeTopId(int bookId) {
        try {
            JSONArray old_array = getTopedBooksIdsArray();
            if (old_array != null) {
                List<Integer> new_ids = new ArrayList<Integer>();
                int length = old_array.length();
                for (int i = 0; i < length; i++) {
                    int id = old_array.getJSONObject(i).getInt("id");
                    if (id != bookId) {
                        new_ids.add(id);
                    }
                }

                JSONObject total = new JSONObject();
                JSONArray data1 = new JSONArray();
                for (Integer i : new_ids) {
                    JSONObject id = new JSONObject();
                    id.put("id", i);
                    data1.put(id);
                }
                total.put("ids", data1);
                String new_json = total.toString();
                DButil.getInstance(mContext).addOrUpdateValue("_key_boook_top", new_json);
            }
        } catch (Exception e) {
            DButil.getInstance(mContext).addOrUpdateValue("_key_boook_top", null);
        }
    }

    /**
     * Reloads cur_infos for cur_book_id and shows it either flat or as an expandable list grouped
     * by year and month. Each rebuild creates new adapters and listeners, and the view that is not
     * in use is hidden.
     */
    void loadBookDetailById() {
        if (cur_book_id == -1) {
            return;
        }
        cur_infos = DButil.getInstance(mContext).fetchDiaryEntiyByBookId(cur_book_id);
        if (checkExpandMode(cur_book_id)) {// 时间轴模式
            lv_detail_expand.setVisibility(View.VISIBLE);
            lv_detail.setVisibility(View.GONE);
            // Detaching the flat adapter while in timeline mode leaves mBookDetailAdapter unused
            // until the next flat build.
            lv_detail.setAdapter(null);
            ArrayList<BookExpandParentEnity> groups = new ArrayList<BookExpandParentEnity>();
            Map<Integer, ArrayList<DiaryInfo>> map = new HashMap<Integer, ArrayList<DiaryInfo>>();
            // Groups follow the order in which each month first appears in cur_infos. Each diary's
            // temp_index records its position in cur_infos. For example, dates [Mar, Mar, Feb]
            // give groups Mar(2) and Feb(1), with temp_index values 0, 1 and 2.
            for (int i = 0; i < cur_infos.size(); i++) {
                DiaryInfo info = cur_infos.get(i);
                info.setTemp_index(i);
                Integer index = TextUnit.getTimeIntegerYYMM(info.getDate());
                ArrayList<DiaryInfo> child_list = map.get(index);
                if (child_list == null) {
                    child_list = new ArrayList<DiaryInfo>();
                    child_list.add(info);
                    map.put(index, child_list);

                    BookExpandParentEnity parent = new BookExpandParentEnity();
                    parent.setDate_str(TextUnit.getTimeStrYYMM(info.getDate()));
                    parent.setKey(index);
                    groups.add(parent);
                } else {
                    child_list.add(info);
                }
            }
            ArrayList<ArrayList<DiaryInfo>> childs = new ArrayList<ArrayList<DiaryInfo>>();
            // Each group's count is the size of its month list. That list object is also the
            // group's child list.
            for (int i = 0; i < groups.size(); i++) {
                BookExpandParentEnity g = groups.get(i);
                List<DiaryInfo> list = map.get(g.getKey());
                g.setCount(list.size());
                childs.add((ArrayList<DiaryInfo>) list);
            }
            mBookDetailExpandListAdapter = new BookDetailExpandListAdapter(mContext, groups, childs, new ClickPhotoListener());
            lv_detail_expand.setAdapter(mBookDetailExpandListAdapter);
            // Expanding a group collapses every other group, so at most one month is open at a
            // time. The opened group is remembered for later rebuilds.
            lv_detail_expand.setOnGroupExpandListener(new OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    group_index = groupPosition;
                    int count = lv_detail_expand.getExpandableListAdapter().getGroupCount();
                    for (int i = 0; i < count; i++) {
                        if (groupPosition != i) {
                            lv_detail_expand.collapseGroup(i);
                        }
                    }
                }
            });
            // Restores the last opened group and child after a reload. This is skipped right after
            // construction or after the timeline mode is toggled.
            if (!isNoAutoExpand) {
                lv_detail_expand.setSelectedChild(group_index, child_index, true);
            }
            isNoAutoExpand = false;
            lv_detail_expand.setOnChildClickListener(new OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // The child position is remembered so that returning from the viewer can
                    // reselect it.
                    child_index = childPosition;

                    DiaryInfo info1 = (DiaryInfo) mBookDetailExpandListAdapter.getChild(groupPosition, childPosition);
                    int info_id = info1.getId();
                    ArrayList<DiaryInfo> list = new ArrayList<DiaryInfo>();
                    list.addAll(cur_infos);
                    Bundle bundle = new Bundle();
                    // The viewer receives the diary's index in the full cur_infos list through
                    // temp_index, not its position inside the month. The list itself goes through
                    // DataManager.sharedList.
                    bundle.putInt("index", info1.getTemp_index());
                    bundle.putInt("id", info_id);
                    DataManager.sharedList = list;
                    Intent intent = new Intent(mContext, ViewDiaryActivity.class);
                    intent.putExtras(bundle);
                    mContext.startActivityForResult(intent, MainActivity.REQUEST_VIEW_DIARY);
                    return true;
                }
            });
        } else {// 正常模式
            lv_detail.setVisibility(View.VISIBLE);
            lv_detail_expand.setVisibility(View.GONE);
            mBookDetailAdapter = new BookDetailListAdapter(mContext, cur_infos, new ClickPhotoListener());
            // The book's no_em flag is passed to the adapter to suppress emotion and weather
            // display.
            mBookDetailAdapter.setIsNoShowEmotionAnWeather(cur_book_info.getNo_em());
            lv_detail.setAdapter(mBookDetailAdapter);
            lv_detail.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The footer row sits at index cur_infos.size() and opens nothing.
                    if (position == cur_infos.size()) {
                        return;
                    }
                    int info_id = ((DiaryInfo) mBookDetailAdapter.getItem(position)).getId();
                    ArrayList<DiaryInfo> list = new ArrayList<DiaryInfo>();
                    list.addAll(cur_infos);
                    Intent intent = new Intent(mContext, ViewDiaryActivity.class);
                    // Without a header, the list position equals the diary's index in cur_infos,
                    // which is the copy passed to the viewer.
                    intent.putExtra("index", position);
                    intent.putExtra("id", info_id);
                    DataManager.sharedList = list;
                    mContext.startActivityForResult(intent, MainActivity.REQUEST_VIEW_DIARY);
                }
            });
            try {
                lv_detail.setSelection(detail_lv_frist_index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Redraws whichever detail adapter matches the book's current mode, without querying the
     * database. A null adapter is skipped.
     */
    void updateBookDetailShowing() {
        if (!checkExpandMode(cur_book_id)) {
            if (mBookDetailAdapter != null) {
                try {
                    mBookDetailAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (mBookDetailExpandListAdapter != null) {
                try {
                    mBookDetailExpandListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Finishes the hosting activity. In non-SELF modes this button was hidden in the
                // constructor.
                mContext.finish();
                break;
            case R.id.btn_add:
                showAddDialog();
                break;
            case R.id.btn_sort:
                showBookSortDialog();
                break;
            case R.id.btn_create:
            case R.id.btn_create_bg:
                creadStuff();
                break;
            case R.id.btn_show_books:
                backToTop(false);
                break;
            case R.id.btn_operation:
                showOperationDialg();
                break;
        }
    }

    /**
     * Shows the book list again. With true, it first reloads books and notifies the host, which is
     * needed after a book deletion. Detail adapters are left untouched.
     */
    void backToTop(boolean is_need_update) {
        if (is_need_update) {
            loadBookCategory();
            handleUpdateCallBack();
        }
        ln_top.setVisibility(View.GONE);
        ln_bottom.setVisibility(View.VISIBLE);
    }

    void showAddDialog() {
        // While this flag is set, tapping add only shows a non-cancelable notice and returns.
        // Cancel clears the flag and persists "diary_first_in" as false; OK only dismisses, so the
        // notice appears again on the next tap.
        if (MainActivity.isFirstInVipRecovery) {
            final Dialog dialog = new Dialog(mContext, R.style.theme_myDialog);
            dialog.setContentView(R.layout.dialog_vip_relogin_unlock);
            dialog.setCancelable(false);
            dialog.show();
            dialog.findViewById(R.id.btn_cancle).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.isFirstInVipRecovery = false;
                    SharedPreferences.Editor editor = sf.edit();
                    editor.putBoolean("diary_first_in", false);
                    editor.commit();
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return;
        }

        try {
            // Non-VIP users are capped at 10 books; with 10 books, for example, the limit dialog
            // shows instead. If this check throws, the error is printed and adding continues.
            if (!MainActivity.isVip) {
                if (books_list.size() >= 10) {
                    showMaxBookNumDialog();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final Dialog dialog = new Dialog(mContext, R.style.theme_myDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_add_diary_book);
        dialog.show();

        final EditText et_book_name = (EditText) dialog.findViewById(R.id.et_book_name);

        dialog.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String book_name = et_book_name.getText().toString();
                // Only an exactly empty name is rejected. After the insert, the book list is
                // rebuilt and the host is notified.
                if (book_name.equals("")) {
                    Toast.makeText(mContext, "名称不能为空", Toast.LENGTH_LONG).show();
                    return;
                }

                DButil.getInstance(mContext).insertBookByName(book_name);
                dialog.dismiss();
                loadBookCategory();
                handleUpdateCallBack();
            }
        });
    }

    /**
     * The checkbox switches between grid and list and rebuilds the books view immediately. The
     * sort button passes a copy of books_list to BooksSortActivity through
     * DataManager.sharedBookList; REQUEST_SORT_BOOK later triggers a reload through
     * checkNeedUpdateByRequestCode.
     */
    void showBookSortDialog() {
        final Dialog d_style = new Dialog(mContext, R.style.theme_myDialog);
        d_style.setCanceledOnTouchOutside(true);
        d_style.setContentView(R.layout.dialog_books_show_style);
        d_style.show();

        CheckBox cb_show_as_list = (CheckBox) d_style.findViewById(R.id.cb_show_as_list);
        // The checkbox state is set before its listener is attached, so opening the dialog does
        // not rewrite the preference or rebuild the list.
        cb_show_as_list.setChecked(sf.getBoolean("_book_show_list", false));
        cb_show_as_list.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                SharedPreferences.Editor editor = sf.edit();
                editor.putBoolean("_book_show_list", isChecked);
                editor.commit();
                loadBookCategory();
            }
        });

        d_style.findViewById(R.id.btn_go_soft).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                d_style.dismiss();

                Intent intent = new Intent(mContext, BooksSortActivity.class);
                ArrayList<BookInfo> list = new ArrayList<BookInfo>();
                for (BookInfo b : books_list) {
                    list.add(b);
                }
                DataManager.sharedBookList = list;
                mContext.startActivityForResult(intent, MainActivity.REQUEST_SORT_BOOK);
            }
        });
    }

    /**
     * Removes a deleted book's id from the saved order {"data":[...]}. Errors are only printed.
     * When no order is saved, nothing is written.
     */
    void handleBooksSortWihtDelete(int book_id) {
        try {
            List<Integer> new_ids = new ArrayList<Integer>();

            String old_global_list = DButil.getInstance(mContext).findSettingValue("_key_books_sort");
            if (old_global_list != null) {
                JSONObject obj = new JSONObject(old_global_list);
                JSONArray data = obj.getJSONArray("data");
                if (data != null) {
                    int length = data.length();
                    for (int i = 0; i < length; i++) {
                        Integer id = data.getJSONObject(i).getInt("id");
                        if (id != book_id) {
                            new_ids.add(id);
                        }
                    }
                }

                JSONObject total = new JSONObject();
                JSONArray data1 = new JSONArray();
                for (Integer i : new_ids) {
                    JSONObject id = new JSONObject();
                    id.put("id", i);
                    data1.put(id);
                }
                total.put("data", data1);
                String new_json = total.toString();
                DButil.getInstance(mContext).addOrUpdateValue("_key_books_sort", new_json);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlock accepts either the book's own password, compared exactly, or the "_pwd" account
     * password, when one is stored, compared after trimming the input.
     */
    void showUnlockBookDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.theme_myDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_book_unlock);
        dialog.show();

        final EditText et = (EditText) dialog.findViewById(R.id.et);
        // This link only shows a hint that the account password also unlocks the book.
        dialog.findViewById(R.id.tv_forget).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, "输入你的帐号密码 也可解锁", Toast.LENGTH_LONG).show();
            }
        });
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = et.getText().toString();
                // When no "_pwd" is stored, userPwd is null and only the book password can match.
                String userPwd = sf.getString("_pwd", null);
                if (pwd.equals(temp_book_info.getPwd()) || pwd.trim().equals(userPwd)) {
                    dialog.dismiss();
                    showBookDetail();
                } else {
                    Toast.makeText(mContext, "密码错误 请重试", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * An empty name is rejected. Otherwise the name is written to the database, the host is
     * notified, and the in-memory book, title and books adapter are updated without a reload.
     */
    void showModifyBookNameDialog() {
        final Dialog d_modify_name = new Dialog(mContext, R.style.theme_myDialog);
        d_modify_name.setCanceledOnTouchOutside(true);
        d_modify_name.setContentView(R.layout.dialog_modify_book_name);
        d_modify_name.show();

        final EditText et_book_name = (EditText) d_modify_name.findViewById(R.id.et_book_name);

        d_modify_name.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String new_name = et_book_name.getText().toString();
                if (new_name.equals("")) {
                    Toast.makeText(mContext, "名称不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                DButil.getInstance(mContext).updateBookByName(cur_book_id, new_name);
                handleUpdateCallBack();
                cur_book_info.setName(new_name);
                tv_title.setText(new_name);
                updateBooksShowing();
                d_modify_name.dismiss();
            }
        });
    }

    /**
     * Every checkbox here applies its change as soon as it is toggled; there is no confirm step.
     * Each box's initial state is set before its listener is attached, so opening the dialog
     * writes nothing.
     */
    void showOperationDialg() {
        final Dialog d_operation = new Dialog(mContext, R.style.theme_myDialog);
        d_operation.setCanceledOnTouchOutside(true);
        d_operation.setContentView(R.layout.dialog_book_operation);
        d_operation.show();

        CheckBox cb_time_index = (CheckBox) d_operation.findViewById(R.id.cb_time_index);
        cb_time_index.setChecked(checkExpandMode(cur_book_id));
        // After the timeline flag changes, isNoAutoExpand is set before the reload so the new view
        // does not jump to an old group or child.
        cb_time_index.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    addExpandID(cur_book_id);
                } else {
                    removeExpandID(cur_book_id);
                }
                isNoAutoExpand = true;
                loadBookDetailById();
            }
        });

        CheckBox cb_default = (CheckBox) d_operation.findViewById(R.id.cb_default);
        // The box is ticked only when the open book is the stored default.
        if (cur_book_id == cur_default_id) {
            cb_default.setChecked(true);
        }
        cb_default.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (isChecked) {
                    // A book with a password cannot become the default, matching checkAutoOpen,
                    // which skips locked books. In that case the stored setting is left unchanged.
                    if (TextUnit.checkStringGood(cur_book_info.getPwd())) {
                        Toast.makeText(mContext, "加密锁的本本无法自动打开", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Checking writes the book id, for example "5", and unchecking writes "-1", which
                // checkAutoOpen treats as no default.
                int book_id_int = isChecked ? cur_book_id : -1;
                DButil.getInstance(mContext).addOrUpdateValue("_key_book_default_open", String.valueOf(book_id_int));
                cur_default_id = book_id_int;
            }
        });

        CheckBox cb_top = (CheckBox) d_operation.findViewById(R.id.cb_top);
        cb_top.setChecked(checkIsTop(cur_book_id));
        // The pin change is stored first, then the host is notified and the books are reloaded.
        cb_top.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    addTopId(cur_book_id);
                } else {
                    removeTopId(cur_book_id);
                }
                handleUpdateCallBack();
                loadBookCategory();
            }
        });

        d_operation.findViewById(R.id.btn_modify).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                d_operation.dismiss();
                showModifyBookNameDialog();
            }
        });
        d_operation.findViewById(R.id.btn_private).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Id 1 is the default book; locking is refused for it here and deletion below.
                if (cur_book_id == 1) {
                    Toast.makeText(mContext, "此为默认本本，不能进行加密设置 :)", Toast.LENGTH_LONG).show();
                    return;
                }
                d_operation.dismiss();
                showPiravteDialog();
            }
        });
        d_operation.findViewById(R.id.btn_batch).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                d_operation.dismiss();
                showBatchOperationDialog();
            }
        });
        d_operation.findViewById(R.id.btn_delete).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (cur_book_id == 1) {
                    Toast.makeText(mContext, "此为默认本本 不可删除 :)", Toast.LENGTH_LONG).show();
                    return;
                }
                d_operation.dismiss();
                Builder b = new AlertDialog.Builder(mContext);
                b.setTitle("提示");
                b.setIcon(android.R.drawable.ic_dialog_info);
                b.setMessage("确定删除此本本以及所包含的所有内容?(此操作无法撤销)");
                // Photo names are read from the book's diaries before those rows are deleted,
                // because deleteBookPhotos queries the database. Then the book, its diaries and
                // its entry in the saved order are removed, and the list is reloaded.
                b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        deleteBookPhotos(cur_book_id);
                        DButil.getInstance(mContext).deleteBookById(cur_book_id);
                        DButil.getInstance(mContext).deleteDiaryByBookId(cur_book_id);
                        handleBooksSortWihtDelete(cur_book_id);
                        backToTop(true);
                    }
                });
                b.setNegativeButton("取消", null);
                b.create().show();
            }
        });
    }

    /**
     * Collects photo names from every diary of the book on the calling thread; each entry is a
     * "@#@"-joined string with empty pieces skipped. A background thread then deletes each name
     * from both the photo folder and the in-app temp folder, and the first exception stops the
     * rest of the loop.
     */
    void deleteBookPhotos(int book_id) {
        List<DiaryInfo> infos = DButil.getInstance(mContext).fetchDiaryEntiyByBookId(book_id);
        final List<String> deletePhotos = new ArrayList<String>();
        for (DiaryInfo info : infos) {
            String photoNames = info.getPhotos();
            String[] names = photoNames.split("@#@");
            for (int i = 0; i < names.length; i++) {
                if (names[i] != null && !names[i].equals("")) {
                    deletePhotos.add(names[i]);
                }
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (String s : deletePhotos) {
                        File rec_file = new File(MainActivity.FOLDER_PHOTO_PATH + "/" + s);
                        rec_file.delete();

                        rec_file = new File(MainActivity.FOLDER_IN_APP_TEMP_PATH + "/" + s);
                        rec_file.delete();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Edits the open book's hide flag, its no-emotion flag and its lock. Each change is written to
     * the database and copied into cur_book_info. The lock button's label shows whether a password
     * is currently set.
     */
    void showPiravteDialog() {
        final Dialog d_lock = new Dialog(mContext, R.style.theme_myDialog);
        d_lock.setCanceledOnTouchOutside(true);
        d_lock.setContentView(R.layout.dialog_book_private_setting);
        d_lock.show();

        CheckBox cb_hide = (CheckBox) d_lock.findViewById(R.id.cb_hide);
        // Initial states are set before the listeners are attached, so opening the dialog writes
        // nothing.
        if (cur_book_info.getIsHide() > 0) {
            cb_hide.setChecked(true);
        } else {
            cb_hide.setChecked(false);
        }
        // Hide is stored as 1 or 0 and the host is notified; the books adapter is not redrawn
        // here.
        cb_hide.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DButil.getInstance(mContext).updateBookByHide(cur_book_id, isChecked ? 1 : 0);
                handleUpdateCallBack();
                cur_book_info.setIsHide(isChecked ? 1 : 0);
            }
        });

        CheckBox cb_no_em = (CheckBox) d_lock.findViewById(R.id.cb_no_em);
        if (cur_book_info.getNo_em() > 0) {
            cb_no_em.setChecked(true);
        } else {
            cb_no_em.setChecked(false);
        }
        // The adapter's flag is updated before the redraw, so the flat list drops or restores
        // emotion and weather immediately.
        cb_no_em.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DButil.getInstance(mContext).updateBookByNoEm(cur_book_id, isChecked ? 1 : 0);
                cur_book_info.setNo_em(isChecked ? 1 : 0);

                if (mBookDetailAdapter != null) {
                    mBookDetailAdapter.setIsNoShowEmotionAnWeather(isChecked ? 1 : 0);
                }
                updateBookDetailShowing();
            }
        });

        final Button btn = (Button) d_lock.findViewById(R.id.btn);
        if (TextUnit.checkStringGood(cur_book_info.getPwd())) {
            btn.setText("解除加密锁");
        } else {
            btn.setText("设置加密锁");
        }
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Removing the lock stores an empty password. Setting a lock opens a second dialog
                // that receives btn so it can relabel it on success.
                if (TextUnit.checkStringGood(cur_book_info.getPwd())) {
                    DButil.getInstance(mContext).updateBookByPwd(cur_book_id, "");
                    handleUpdateCallBack();
                    cur_book_info.setPwd("");
                    updateBooksShowing();
                    btn.setText("设置加密锁");
                    Toast.makeText(mContext, "加密锁已解除", Toast.LENGTH_LONG).show();
                } else {
                    showPrivateSettingDialog(btn);
                }
            }
        });
    }

    /**
     * Rejects input made only of spaces, and clears both fields when the two entries differ. The
     * first entry is stored exactly as typed: "  " is rejected, while " ab" entered twice is saved
     * as " ab".
     */
    void showPrivateSettingDialog(final Button btn) {
        final Dialog dialog = new Dialog(mContext, R.style.theme_myDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_set_book_private_lock);
        dialog.show();

        final EditText et_1 = (EditText) dialog.findViewById(R.id.et_1);
        final EditText et_2 = (EditText) dialog.findViewById(R.id.et_2);

        dialog.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd1 = et_1.getText().toString();
                String pwd2 = et_2.getText().toString();
                if (pwd1.replaceAll(" ", "").length() == 0) {
                    Toast.makeText(mContext, "加密锁不能空", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!pwd1.equals(pwd2)) {
                    Toast.makeText(mContext, "两次输入的不同 请重新输入", Toast.LENGTH_LONG).show();
                    et_1.setText("");
                    et_2.setText("");
                    return;
                }
                DButil.getInstance(mContext).updateBookByPwd(cur_book_id, pwd1);
                handleUpdateCallBack();
                cur_book_info.setPwd(pwd1);
                updateBooksShowing();
                btn.setText("解除加密锁");
                dialog.dismiss();
                Toast.makeText(mContext, "加密锁设置成功", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Selection runs through a BookBatchAdapter over cur_infos. Row taps toggle single items, and
     * the selection button toggles all of them. The move and delete buttons read the adapter's
     * position-to-selected map.
     */
    void showBatchOperationDialog() {
        final Dialog d_batch = new Dialog(mContext, R.style.theme_myDialog);
        d_batch.setCanceledOnTouchOutside(true);
        d_batch.setContentView(R.layout.dialog_book_batch_operation);
        d_batch.show();

        ListView lv = (ListView) d_batch.findViewById(R.id.lv);
        batchAdapter = new BookBatchAdapter(mContext, cur_infos);
        lv.setAdapter(batchAdapter);
        lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                batchAdapter.select(position);
            }
        });

        final Button btn_selection = (Button) d_batch.findViewById(R.id.btn_selection);
        d_batch.findViewById(R.id.btn_selection).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label shows the next action: after everything is selected it offers to
                // deselect all.
                boolean is_select_all = batchAdapter.triggleAllSelect();
                if (is_select_all) {
                    btn_selection.setText("全不选");
                    Toast.makeText(mContext, batchAdapter.getSelectedCount() + "条记录被选中", Toast.LENGTH_SHORT).show();
                } else {
                    btn_selection.setText("全选");
                }
            }
        });

        d_batch.findViewById(R.id.btn_time).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final Dialog d_time = new Dialog(mContext, R.style.theme_myDialog);
                d_time.setCanceledOnTouchOutside(true);
                d_time.setContentView(R.layout.dialog_book_batch_pick_time);
                d_time.show();

                final TextView tv_start = (TextView) d_time.findViewById(R.id.tv_start_time);
                // The start default is 24 × 60 × 60 × 1000 = 86,400,000 ms before now, one day
                // earlier than the end default.
                batch_pick_stat_time = System.currentTimeMillis() - 24 * 60 * 60 * 1000L;
                tv_start.setText("从 " + TextUnit.getTimeStrYYMMDD(batch_pick_stat_time));
                tv_start.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(batch_pick_stat_time);
                        CommonHelper.showDatePikcer(mContext, c, new MyCallBackLong() {
                            @Override
                            public void callBacklong(long time) {
                                batch_pick_stat_time = time;
                                tv_start.setText("从 " + TextUnit.getTimeStrYYMMDD(batch_pick_stat_time));
                            }
                        });
                    }
                });

                final TextView tv_end = (TextView) d_time.findViewById(R.id.tv_end_time);
                batch_pick_end_time = System.currentTimeMillis();
                tv_end.setText("到 " + TextUnit.getTimeStrYYMMDD(batch_pick_end_time));
                tv_end.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(batch_pick_end_time);
                        CommonHelper.showDatePikcer(mContext, c, new MyCallBackLong() {
                            @Override
                            public void callBacklong(long time) {
                                batch_pick_end_time = time;
                                tv_end.setText("到 " + TextUnit.getTimeStrYYMMDD(batch_pick_end_time));
                            }
                        });
                    }
                });

                d_time.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Equal start and end times are allowed; only an end before the start is
                        // refused.
                        if (batch_pick_end_time < batch_pick_stat_time) {
                            Toast.makeText(mContext, "起始时间不能大于结束时间", Toast.LENGTH_LONG).show();
                            return;
                        }
                        d_time.dismiss();
                        batchAdapter.selectByTime(batch_pick_stat_time, batch_pick_end_time);
                        Toast.makeText(mContext, batchAdapter.getSelectedCount() + "条记录被选中", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        d_batch.findViewById(R.id.btn_move).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final List<DiaryInfo> selectedInfos = new ArrayList<DiaryInfo>();
                // Map keys are positions in cur_infos, so cur_infos must not change while the
                // batch dialog is open.
                Map<Integer, Boolean> isSelectMap = batchAdapter.getIsSelected();
                for (Entry<Integer, Boolean> entry : isSelectMap.entrySet()) {
                    Integer key = entry.getKey();
                    if (entry.getValue()) {
                        selectedInfos.add(cur_infos.get(key));
                    }
                }
                final int size = selectedInfos.size();
                if (size == 0) {
                    Toast.makeText(mContext, "请先勾选", Toast.LENGTH_LONG).show();
                    return;
                }
                // With a single book there is no target to move diaries to.
                if (books_list.size() == 1) {
                    Toast.makeText(mContext, "当前只有一个本本 无法移动", Toast.LENGTH_LONG).show();
                    return;
                }
                final Dialog d_book_choose = new Dialog(mContext, R.style.theme_myDialog);
                d_book_choose.setCanceledOnTouchOutside(true);
                d_book_choose.setContentView(R.layout.dialog_book_choose_to_move);
                d_book_choose.show();

                ListView lv = (ListView) d_book_choose.findViewById(R.id.lv);
                // The current book is left out of the targets, so diaries cannot be moved into the
                // book they are already in.
                List<BookInfo> my_book_list = new ArrayList<BookInfo>();
                for (int i = 0; i < books_list.size(); i++) {
                    BookInfo b = books_list.get(i);
                    if (b.getId() != cur_book_id) {
                        my_book_list.add(b);
                    }
                }
                final ChooseBookToMoveAdapter myBookToMoveAdapter = new ChooseBookToMoveAdapter(mContext, my_book_list);
                lv.setAdapter(myBookToMoveAdapter);

                Button btn_ok = (Button) d_book_choose.findViewById(R.id.btn_ok);
                btn_ok.setText("移动" + size + "条记录");
                btn_ok.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v1) {
                        int pos = myBookToMoveAdapter.curSelected;
                        // -1 means no target row has been chosen in the adapter yet.
                        if (myBookToMoveAdapter.curSelected == -1) {
                            Toast.makeText(mContext, "请选择目标本本", Toast.LENGTH_LONG).show();
                            return;
                        }
                        int book_id = ((BookInfo) myBookToMoveAdapter.getItem(pos)).getId();
                        // Each selected diary is reassigned by its own id, then both dialogs close
                        // and counts are reloaded.
                        for (DiaryInfo info0 : selectedInfos) {
                            DButil.getInstance(mContext).updateDiaryByBookId(info0.getId(), book_id);
                        }
                        d_book_choose.dismiss();
                        d_batch.dismiss();
                        loadBookCategory();
                        handleUpdateCallBack();
                        cur_infos.removeAll(selectedInfos);
                        // A hidden flat list means timeline mode, which is rebuilt from the
                        // database. In flat mode the list is only redrawn.
                        if (lv_detail.getVisibility() == View.GONE) {
                            loadBookDetailById();
                        } else {
                            updateBookDetailShowing();
                        }
                    }
                });
            }
        });

        d_batch.findViewById(R.id.btn_delete).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final List<DiaryInfo> toDeleteInfos = new ArrayList<DiaryInfo>();
                Map<Integer, Boolean> isSelectMap = batchAdapter.getIsSelected();
                for (Entry<Integer, Boolean> entry : isSelectMap.entrySet()) {
                    Integer key = entry.getKey();
                    if (entry.getValue()) {
                        toDeleteInfos.add(cur_infos.get(key));
                    }
                }
                final int size = toDeleteInfos.size();
                if (size == 0) {
                    Toast.makeText(mContext, "请先勾选", Toast.LENGTH_LONG).show();
                    return;
                }
                Builder b = new AlertDialog.Builder(mContext);
                b.setTitle("提示");
                b.setIcon(android.R.drawable.ic_dialog_info);
                b.setMessage("确定删除所选的 " + size + " 条记录?(此操作无法撤销)");
                b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Each row is deleted, then its photos are removed from both folders on
                        // the UI thread. File errors are ignored, so missing files do not stop the
                        // loop.
                        for (DiaryInfo info0 : toDeleteInfos) {
                            DButil.getInstance(mContext).deleteDiaryById(info0.getId());
                            String photoNames = info0.getPhotos();
                            String[] names = photoNames.split("@#@");
                            for (int i = 0; i < names.length; i++) {
                                if (names[i] != null && !names[i].equals("")) {
                                    try {
                                        File rec_file = new File(MainActivity.FOLDER_PHOTO_PATH + "/" + names[i]);
                                        rec_file.delete();

                                        rec_file = new File(MainActivity.FOLDER_IN_APP_TEMP_PATH + "/" + names[i]);
                                        rec_file.delete();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }

                        d_batch.dismiss();
                        loadBookCategory();
                        handleUpdateCallBack();
                        cur_infos.removeAll(toDeleteInfos);
                        // As after a move: timeline mode's month groups hold their own lists.
                        if (lv_detail.getVisibility() == View.GONE) {
                            loadBookDetailById();
                        } else {
                            updateBookDetailShowing();
                        }
                    }
                });
                b.setNegativeButton("取消", null);
                b.create().show();
            }
        });
    }

    /**
     * The clicked view's tag holds "@#@"-joined photo names. Each name is resolved to the photo
     * folder first and the temp folder second, and names found in neither are dropped. The preview
     * opens at index 0 without a transition, even when the list is empty.
     */
    class ClickPhotoListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            String photos = (String) v.getTag();
            String[] ps = photos.split("@#@");
            ArrayList<PhotoModel> image_list = new ArrayList<PhotoModel>();
            for (int i = 0; i < ps.length; i++) {
                if (ps[i] != null && !ps[i].equals("")) {
                    String info_photo_file_string = null;
                    String photoName = ps[i];

                    File rec_file = new File(MainActivity.FOLDER_PHOTO_PATH + "/" + photoName);
                    File temp_file = new File(MainActivity.FOLDER_IN_APP_TEMP_PATH + "/" + photoName);
                    if (rec_file.exists()) {
                        info_photo_file_string = rec_file.getPath();
                    } else if (temp_file.exists()) {
                        info_photo_file_string = temp_file.getPath();
                    }
                    if (info_photo_file_string != null) {
                        image_list.add(new PhotoModel(info_photo_file_string));
                    }
                }
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable("photos", image_list);
            bundle.putInt("position", 0);

            Intent intent = new Intent(mContext, PhotoPreviewActivity.class);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            mContext.startActivity(intent);
        }
    }

    /**
     * Shown when a non-VIP user reaches the book limit. One button shows version information and
     * the other opens the payment screen; both dismiss the dialog first.
     */
    void showMaxBookNumDialog() {
        final Dialog dialog_no_could = new Dialog(mContext, R.style.theme_myDialog);
        dialog_no_could.setContentView(R.layout.dialog_book_max);
        dialog_no_could.setCanceledOnTouchOutside(true);
        dialog_no_could.show();

        dialog_no_could.findViewById(R.id.btn_one).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog_no_could.dismiss();
                CommonHelper.showOfficalVsercionInfo(mContext);
            }
        });
        dialog_no_could.findViewById(R.id.btn_two).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog_no_could.dismiss();
                mContext.startActivity(new Intent(mContext, PayAcvitity.class));
            }
        });
    }

}
