/*
 * Lets the user reorder the shared book list by dragging or tapping grid cells, then stores the
 * new order. onCreate takes DataManager.sharedBookList, and load builds a grid of book names whose
 * swap callbacks reorder that same list in step with the adapter. Leaving through the back key or
 * the back button runs save, which writes the book ids in their new order and then clears the
 * shared list.
 */
package com.zenroro.idiary;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.lorvivan.BookInfo;
import com.lorvivan.DataManager;
import com.sql.DButil;
import com.ui.DragGridView;
import com.ui.DragGridViewAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BooksSortActivity extends MyParentActivity implements View.OnClickListener{

    DragGridView dragGridView;
    DragGridViewAdapter adapter;
    /**
     * Same list object as DataManager.sharedBookList, so reorders made here are seen through it
     * until save clears that reference; it must be filled before this activity starts, since load
     * iterates it directly.
     */
    ArrayList<BookInfo> dataList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //set theme
        setTheme(ThemeManager.getTheme(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_books_sort);
        findViewById(R.id.btn_back).setOnClickListener(this);
        dataList = DataManager.sharedBookList;
        dragGridView = (DragGridView) findViewById(R.id.dragGridView);
        load();
    }


    void load(){
        ArrayList<String> list = new ArrayList<>();
        for(BookInfo info:dataList){
            list.add(info.getName());
        }
        adapter = new DragGridViewAdapter(this, list, new DragGridViewAdapter.SwapListener() {
            @Override
            public void onSwap(boolean isSwapFromSmallToLarge, int startPosition, int alterPosition) {
               // Moving forward: inserting after the target leaves startPosition unchanged. E.g.
               // [A,B,C,D] with start 0 and alter 2: adding at 3 gives [A,B,C,A,D], then removing
               // 0 gives [B,C,A,D].
               if(isSwapFromSmallToLarge){
                   dataList.add(alterPosition + 1,dataList.get(startPosition));
                   dataList.remove(startPosition);
               }else{
                   dataList.add(alterPosition,dataList.get(startPosition));
                   dataList.remove(startPosition+1);
               }
            }
            @Override
            public void onTopSwap(int index) {
                //把index项移到最前
                BookInfo info = dataList.get(index);
                dataList.remove(index);
                dataList.add(0,info);
            }
        });
        dragGridView.setAdapter(adapter);
        // The click only tells the adapter; dataList itself changes only through the listener
        // callbacks above.
        dragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
              adapter.setTop(i);
              adapter.notifyDataSetChanged();
            }
        });
    }

    void save(){
        // A list of zero or one book is not written, so any earlier stored order stays in place.
        if(dataList.size()>1){
            try{
                JSONObject obj = new JSONObject();
                JSONArray array = new JSONArray();
                for(BookInfo info:dataList){
                    JSONObject jo = new JSONObject();
                    jo.put("id",info.getId());
                    array.put(jo);
                }
                obj.put("data",array);
                String jsonStr = obj.toString();
                DButil.getInstance(this).addOrUpdateValue("_key_books_sort",jsonStr);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Runs even when nothing was written.
        DataManager.sharedBookList = null;
    }

    void handleBack(){
        save();
        setResult(RESULT_OK);
        finish();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_back:
                handleBack();
                break;
        }
    }
}
