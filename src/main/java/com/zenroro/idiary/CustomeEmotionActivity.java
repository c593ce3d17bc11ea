/*
 * Edits a list of custom emotion labels kept as JSON ({"data":[{"name":...}]}) under _key_emotions
 * through DButil. onCreate loads the labels into dataList, which a grid shows through
 * OneTextViewAdpater. The add button and taps on cells open dialogs that append, replace or delete
 * entries, refresh the adapter and set RESULT_OK. onPause writes the whole list back once any edit
 * has happened.
 */
package com.zenroro.idiary;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.adapter.OneTextViewAdpater;
import com.sql.DButil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomeEmotionActivity extends Activity {
    /**
     * Backs the adapter directly, so each change here is followed by notifyDataSetChanged.
     */
    ArrayList<String> dataList = new ArrayList<>();
    OneTextViewAdpater mAdapter;
    /**
     * Set by any add, rename or delete and never cleared, so after the first edit every later
     * pause saves again.
     */
    boolean isChange  = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //set theme
        setTheme(ThemeManager.getTheme(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custome_emotion);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddDialog();
            }
        });
        GridView gv = (GridView) findViewById(R.id.gv);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                 showModifyDialog(i);
            }
        });

        // A missing value leaves the list empty; a parse error is logged and keeps the entries
        // read before it.
        try{
            String json = DButil.getInstance(this).findSettingValue("_key_emotions");
            if(json!=null){
                JSONObject obj = new JSONObject(json);
                JSONArray array = obj.getJSONArray("data");
                if(array!=null){
                    int size = array.length();
                    for(int i = 0;i<size;i++){
                        JSONObject entry = array.getJSONObject(i);
                        String name = entry.getString("name");
                        dataList.add(name);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        mAdapter = new OneTextViewAdpater(this,dataList);
        gv.setAdapter(mAdapter);
    }

    /**
     * Rename accepts 1 or 2 characters by String.length, so counted in UTF-16 units; a rejected
     * entry shows a toast and keeps the dialog open. Delete removes the entry without asking for
     * confirmation.
     */
    void showModifyDialog(final int position){
        final Dialog dialog = new Dialog(this, R.style.theme_myDialog);
        dialog.setContentView(R.layout.dialog_custome_emotion_modify);
        dialog.setCanceledOnTouchOutside(true);
        final EditText et = dialog.findViewById(R.id.et);
        et.setTag(position);
        et.setText(dataList.get(position));
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = et.getText().toString();
                if(name.length()==0){
                    Toast.makeText(CustomeEmotionActivity.this,"不能为空",Toast.LENGTH_LONG).show();
                }else if (name.length()>2){
                    Toast.makeText(CustomeEmotionActivity.this,"不能超过2个字符",Toast.LENGTH_LONG).show();
                }else{
                    dialog.dismiss();
                    // Removing and then inserting at the same index keeps the entry's place, e.g.
                    // renaming index 1 of [a,b,c] to x gives [a,x,c].
                    dataList.remove(position);
                    dataList.add(position,name);
                    mAdapter.notifyDataSetChanged();
                    setResult(RESULT_OK);
                    isChange = true;
                }
            }
        });
        dialog.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dataList.remove(position);
                mAdapter.notifyDataSetChanged();
                setResult(RESULT_OK);
                isChange = true;
            }
        });
        dialog.show();
    }

    /**
     * Applies the same 1 to 2 character rule as renaming and appends valid names at the end;
     * duplicates are not checked.
     */
    void showAddDialog(){
        final Dialog dialog = new Dialog(this, R.style.theme_myDialog);
        dialog.setContentView(R.layout.dialog_custome_emotion_add);
        dialog.setCanceledOnTouchOutside(true);
        final EditText et = (EditText) dialog.findViewById(R.id.et);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = et.getText().toString();
                if(name.length()==0){
                    Toast.makeText(CustomeEmotionActivity.this,"不能为空",Toast.LENGTH_LONG).show();
                }else if (name.length()>2){
                    Toast.makeText(CustomeEmotionActivity.this,"不能超过2个字符",Toast.LENGTH_LONG).show();
                }else{
                    dialog.dismiss();
                    dataList.add(name);
                    mAdapter.notifyDataSetChanged();
                    setResult(RESULT_OK);
                    isChange = true;
                }
            }
        });
        dialog.show();
    }

    /**
     * Rewrites the full list, so an empty list is stored as {"data":[]} rather than removed;
     * errors are only logged.
     */
    void saveEmotions(){
        try{
            JSONObject obj = new JSONObject();
            JSONArray array = new JSONArray();
            for(String name:dataList){
                JSONObject jo = new JSONObject();
                jo.put("name",name);
                array.put(jo);
            }
            obj.put("data",array);
           String jsonStr =  obj.toString();
            DButil.getInstance(this).addOrUpdateValue("_key_emotions",jsonStr);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause covers the back button's finish as well as leaving the screen any other
        // way.
        if(isChange){
            saveEmotions();
        }
    }
}
