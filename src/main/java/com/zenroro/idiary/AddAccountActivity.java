/*
 * Lets the user create, edit or delete one income or expense record: an amount typed on an
 * on-screen calculator, a category, a date, a remark and attached photos. onCreate reads an
 * optional AccountInfo from the intent; without one it starts a new record, with one it fills
 * every field from it and shows the delete button. The keypad listeners all edit the shared
 * myString buffer and switch btn_ok between "=" and "OK", and save() runs only once the text is a
 * plain number. The category is stored either as a built-in index pair "one@#@two" or as a custom
 * name, and photos travel through the static pics list and are stored as "@#@"-joined file names.
 */
package com.zenroro.idiary;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AccountCategAdapter;
import com.adapter.GridViewCustomeCatgeAdapter;
import com.lorvivan.AccountCategoryHelper;
import com.lorvivan.AccountInfo;
import com.lorvivan.AccountMyPhoto;
import com.sql.DButil;
import com.tool.BitmapUnit;
import com.tool.TextUnit;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class itself handles the top-bar, type, date, remark, category and photo clicks; the keypad
 * uses the inner listener classes wired in handleCalculatePanel.
 */
public class AddAccountActivity extends MyParentActivity implements View.OnClickListener {
    public static final String KEY_INFO = "info";
    Button btn_out;
    Button btn_in;
    Button btn_remark;
    Button btn_custome_cate;
    Button btn_delete;
    Button btn_ok;
    Button btn_pics;

    TextView tv_num;
    TextView tv_cate;
    TextView tv_date;

    TextView tv_add_type;
    GridView gridView_catges;

    private String zero_str = "0.00";
    /**
     * Amount or pending expression shown in tv_num, such as "12.5" or "12.5+3". It holds at most
     * one operator, because each new operator first folds the previous one into a result.
     */
    StringBuffer myString;

    AccountInfo curInfo;
    int a_type;// 1 = OUT, 2 = IN

    /**
     * First- and second-level indexes into the built-in category tables of AccountCategoryHelper;
     * setCategoryStr encodes them into catgeStr.
     */
    int one = 0, two = 0;
    String catgeStr;
    String[] categ1;
    String[] categ2;
    ListView lv1, lv2;
    AccountCategAdapter accountCategAdapter1, accountCategAdapter2;
    /**
     * Record time in milliseconds, passed straight to the database on save.
     */
    long cur_date;
    String remarkStr = "";
    GridViewCustomeCatgeAdapter catges_adapter;
    ArrayList<String> myCatges_list;
    /**
     * Whole second-level table for the current type, kept so the first-level list can swap categ2
     * when another row is clicked.
     */
    String[][] parent2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeManager.getTheme(this));// 主题

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_account);
        MyActivityManager.getInstance().pushOneActivity(this);
        myString = new StringBuffer("");

        findViewById(R.id.btn_back).setOnClickListener(this);

        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);

        btn_out = (Button) findViewById(R.id.btn_out);
        btn_out.setOnClickListener(this);
        btn_in = (Button) findViewById(R.id.btn_in);
        btn_in.setOnClickListener(this);

        tv_cate = (TextView) findViewById(R.id.tv_cate);// 类型显示
        tv_num = (TextView) findViewById(R.id.tv_num);

        tv_add_type = (TextView) findViewById(R.id.tv_add_type);
        tv_add_type.setOnClickListener(this);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_date.setOnClickListener(this);
        gridView_catges = (GridView) findViewById(R.id.gridView_catges);
        btn_remark = (Button) findViewById(R.id.btn_remark);
        btn_remark.setOnClickListener(this);
        btn_custome_cate = (Button) findViewById(R.id.btn_custome_cate);
        btn_custome_cate.setOnClickListener(this);

        btn_pics = (Button) findViewById(R.id.btn_pics);
        btn_pics.setOnClickListener(this);

        // The keypad is wired before the mode-specific setup, which writes into myString.
        handleCalculatePanel();

        curInfo = (AccountInfo) getIntent().getSerializableExtra(KEY_INFO);

        if (curInfo == null) {// 添加模式
            btn_delete.setVisibility(View.GONE);

            // With one = two = 0 the category defaults to the first entry of the expense table.
            a_type = 1;// 默认为支出
            myString.append(zero_str);
            tv_num.setText(myString);

            cur_date = System.currentTimeMillis();
            tv_date.setText(TextUnit.getTimeStrYYMMDDNoCurYear(cur_date));

            one = 0;
            two = 0;
            setCategoryStr();// 初始化类型为第一个

            btn_pics.setText("图片 0");
        } else {// 修改模式
            a_type = curInfo.getType();
            myString.append(TextUnit.makeMoney(curInfo.getNum()));
            tv_num.setText(myString);

            cur_date = curInfo.getData();
            tv_date.setText(TextUnit.getTimeStrYYMMDDNoCurYear(cur_date));

            if (TextUnit.checkStringGood(curInfo.getRemark())) {
                remarkStr = curInfo.getRemark();
                btn_remark.setText(remarkStr);
            } else {
                remarkStr = "";
                btn_remark.setText("写备注");
            }


            // A category containing the separator is a built-in index pair, for example "1@#@2"
            // gives one = 1 and two = 2. Any other value is a custom name and is shown as it
            // stands.
            if (curInfo.getCategory().contains("@#@")) {
                String[] cs = curInfo.getCategory().split("@#@");
                one = Integer.valueOf(cs[0]);
                two = Integer.valueOf(cs[1]);
                setCategoryStr();
            } else {
                catgeStr = curInfo.getCategory();
                tv_cate.setText(catgeStr);
                one = 0;
                two = 0;
            }

            if (a_type == 1) {
                btn_out.setBackgroundResource(ThemeManager.TAG_L_PRE);
                btn_in.setBackgroundResource(ThemeManager.TAG_R_NOR);
            } else {
                btn_out.setBackgroundResource(ThemeManager.TAG_L_NOR);
                btn_in.setBackgroundResource(ThemeManager.TAG_R_PRE);
            }

            // 图片列表
            Log.v("v", "curInfo.getPics() : " + curInfo.getPics());
            String pics_str = curInfo.getPics();// 图片列表
            // The stored list ends with a separator, for example "a.jpg@#@b.jpg@#@", so split
            // yields names that are each loaded from the photo folder. Empty entries are skipped,
            // and files that are missing or cannot be decoded are left out of pics.
            String[] pics_arr = pics_str.split("@#@");
            for (int i = 0; i < pics_arr.length; i++) {
                String one_name = pics_arr[i];
                if (one_name == null || one_name.equals("")) {
                    continue;
                }
                Bitmap bitmap = getBitmap(MainActivity.FOLDER_ACCOUNT_PIC_PATH + "/" + one_name);

                if (bitmap != null) {
                    AccountMyPhoto accountMyPhoto = new AccountMyPhoto(bitmap, one_name);
                    pics.add(accountMyPhoto);
                }
            }
            // Loaded photos keep their file names, so save() will not write them again and
            // delete() knows which files to remove.
            btn_pics.setText("图片 " + pics.size());
        }

        // The list is created after the mode is settled because loadMyCatge picks the "outcome" or
        // "intcome" array from a_type.
        myCatges_list = new ArrayList<String>();
        loadMyCatge();
    }

    /**
     * Rebuilds the custom-category grid for the current a_type from the "_key_account_catge"
     * setting. That setting is a JSON object holding one array per type, and each element has a
     * "name". If the setting is absent or parsing fails, the exception is swallowed and the grid
     * shows whatever names were read before the failure, possibly none.
     */
    void loadMyCatge() {
        myCatges_list.clear();
        String main_catge_str = a_type == 1 ? "outcome" : "intcome";

        JSONArray ja = null;
        try {// 加载 自定义类型
            String jsonstr = DButil.getInstance(this).findSettingValue("_key_account_catge");
            if (jsonstr != null) {
                JSONObject jo = new JSONObject(jsonstr);
                ja = jo.getJSONArray(main_catge_str);
                if (ja != null) {
                    int len = ja.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject o = ja.getJSONObject(i);
                        String name = o.getString("name");
                        myCatges_list.add(name);
                    }
                }
            }
        } catch (Exception e) {
        }

        catges_adapter = new GridViewCustomeCatgeAdapter(this, myCatges_list);
        gridView_catges.setAdapter(catges_adapter);
        // Picking a custom category stores its bare name in catgeStr, without the separator, so a
        // record saved this way reopens through the custom-name branch of onCreate.
        gridView_catges.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                catges_adapter.setSelectedPosition(position);
                catges_adapter.notifyDataSetChanged();

                catgeStr = myCatges_list.get(position);
                tv_cate.setText(catgeStr);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 100 is the custom-category manager; the grid is reloaded only when that screen
        // returns RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == 100) {
            loadMyCatge();
        }

        // Request 200 is the photo screen. It shares the static pics list, so the count is
        // refreshed whatever the result code.
        if (requestCode == 200) {// 照片回传
            btn_pics.setText("图片 " + pics.size());
        }
    }




    /**
     * All eleven digit and dot buttons share one NumberClick, and both operators share one
     * OperatorClick; each listener branches on the view id.
     */
    void handleCalculatePanel() {
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new EqualClick());

        NumberClick numberClick = new NumberClick();
        findViewById(R.id.btn_num1).setOnClickListener(numberClick);
        findViewById(R.id.btn_num2).setOnClickListener(numberClick);
        findViewById(R.id.btn_num3).setOnClickListener(numberClick);
        findViewById(R.id.btn_num4).setOnClickListener(numberClick);
        findViewById(R.id.btn_num5).setOnClickListener(numberClick);
        findViewById(R.id.btn_num6).setOnClickListener(numberClick);
        findViewById(R.id.btn_num7).setOnClickListener(numberClick);
        findViewById(R.id.btn_num8).setOnClickListener(numberClick);
        findViewById(R.id.btn_num9).setOnClickListener(numberClick);
        findViewById(R.id.btn_zero).setOnClickListener(numberClick);
        findViewById(R.id.btn_dot).setOnClickListener(numberClick);

        OperatorClick operatorClick = new OperatorClick();
        findViewById(R.id.btn_subtract).setOnClickListener(operatorClick);
        findViewById(R.id.btn_plus).setOnClickListener(operatorClick);

        findViewById(R.id.btn_cancle).setOnClickListener(new CancleClick());
    }

    /**
     * A dual-purpose button: it computes the pending expression when labelled "=" and saves when
     * labelled "OK".
     */
    class EqualClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            if (btn_ok.getText().equals("OK")) {
                save();// 保存流水
            } else {// 变为OK，多次点=，只会对最后一次输入的数字进行操作
                // A dangling operator is simply dropped, for example "12+" becomes "12". Otherwise
                // the expression is split at its operator and evaluated, for example "12+3.5"
                // gives 15.5 formatted by TextUnit.makeMoney, and "5-8" gives -3, which is clamped
                // to "0.00".
                if (myString.toString().endsWith("+") || myString.toString().endsWith("-")) {// 删除符号
                    myString.delete(myString.length() - 1, myString.length());
                } else if (myString.toString().contains("+")) {
                    String[] operands = myString.toString().split("\\+");
                    float sum = Float.valueOf(operands[0]) + Float.valueOf(operands[1]);
                    myString = new StringBuffer(TextUnit.makeMoney(sum));
                } else if (myString.toString().contains("-")) {
                    String[] operands = myString.toString().split("\\-");
                    float sum = Float.valueOf(operands[0]) - Float.valueOf(operands[1]);
                    if (sum < 0) {// 不能输出负数
                        myString = new StringBuffer("0.00");
                    } else {
                        myString = new StringBuffer(TextUnit.makeMoney(sum));
                    }
                }
                tv_num.setText(myString);// 显示计算的结果
                // Switching back to "OK" means the next press saves the now plain number.
                btn_ok.setText("OK");
            }
        }
    }

    /**
     * Appends one digit or a dot to myString. It refuses, with a shake, a dot that would produce
     * an invalid number.
     */
    class NumberClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String key = null;
            if (v.getId() == R.id.btn_dot) {// 点击小数点

                // "0.00" is the empty state, so a dot cannot start the amount and the user must
                // type a digit first.
                if (myString.toString().endsWith(".") || myString.toString().equals(zero_str)) {// 已经点击了"."就不在执行下面步骤
                    shakeView(tv_num);
                    return;
                }

                if (myString.toString().endsWith("-") || myString.toString().endsWith("+")) {// 末尾有运算符
                    shakeView(tv_num);// 笔记体震动
                    return;
                }

                // At most one dot per operand: without an operator the whole text is counted,
                // with one only the operand after it.
                if (myString.toString().contains("+") || myString.toString().contains("-")) {
                    // The operand after the last operator is checked, for example "12.5+3" has
                    // substring "3" with no dot, so the dot is allowed and gives "12.5+3.".
                    if (TextUnit.occurTimes(myString.substring(Math.max(myString.lastIndexOf("+"), myString.lastIndexOf("-")) + 1), ".") == 1) {
                        shakeView(tv_num);// 震动
                        return;
                    }
                } else {
                    if (TextUnit.occurTimes(myString.toString(), ".") == 1) {
                        shakeView(tv_num);
                        return;
                    }
                }
            }

            if (v.getId() == R.id.btn_dot) {
                key = ".";
            } else if (v.getId() == R.id.btn_zero) {
                key = "0";
            } else if (v.getId() == R.id.btn_num1) {
                key = "1";
            } else if (v.getId() == R.id.btn_num2) {
                key = "2";
            } else if (v.getId() == R.id.btn_num3) {
                key = "3";
            } else if (v.getId() == R.id.btn_num4) {
                key = "4";
            } else if (v.getId() == R.id.btn_num5) {
                key = "5";
            } else if (v.getId() == R.id.btn_num6) {
                key = "6";
            } else if (v.getId() == R.id.btn_num7) {
                key = "7";
            } else if (v.getId() == R.id.btn_num8) {
                key = "8";
            } else if (v.getId() == R.id.btn_num9) {
                key = "9";
            }

            // Typing over the empty state replaces it, so "0.00" then "5" gives "5" rather than
            // "0.005".
            if (myString.toString().equals(zero_str)) {// 处理"0.00"的开头情况
                myString = new StringBuffer(key);
            } else {
                myString.append(key);
            }
            tv_num.setText(myString);
        }
    }

    /**
     * Adds + or -. If an expression is already pending, it is evaluated first, so the buffer never
     * holds two operators at once.
     */
    class OperatorClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (myString.toString().equals(zero_str)) {// 当前为0.00时，无任何意义
                shakeView(tv_num);
                return;
            }

            String opt = null;
            if (v.getId() == R.id.btn_plus) {
                opt = "+";
            } else if (v.getId() == R.id.btn_subtract) {
                opt = "-";
            }

            // A trailing dot is dropped and a trailing operator is replaced by the new operator,
            // e.g. "12." then "+" gives "12+", "3+4." then "-" gives "7.00-", and "12+" then "-"
            // gives "12-".
            if (myString.toString().endsWith(".")) {
                myString.delete(myString.length() - 1, myString.length());
            }
            if (myString.toString().endsWith("+") || myString.toString().endsWith("-")) {
                myString.delete(myString.length() - 1, myString.length());
                myString.append(opt);
            } else {
                if (myString.toString().contains("+")) {
                    String[] operands = myString.toString().split("\\+");
                    float sum = Float.valueOf(operands[0]) + Float.valueOf(operands[1]);

                    myString = new StringBuffer(TextUnit.makeMoney(sum));
                    myString.append(opt);
                } else if (myString.toString().contains("-")) {
                    String[] operands = myString.toString().split("\\-");
                    float sum = Float.valueOf(operands[0]) - Float.valueOf(operands[1]);

                    // A negative intermediate result is clamped like in EqualClick, for example
                    // "5-8" then "+" gives "0.00+".
                    if (sum < 0) {// 不能输出负数
                        myString = new StringBuffer("0.00");
                        myString.append(opt);
                    } else {
                        myString = new StringBuffer(TextUnit.makeMoney(sum));
                        myString.append(opt);
                    }
                } else {
                    myString.append(opt);
                }
            }

            tv_num.setText(myString);
            // While an operator is pending the button reads "=", so the next press evaluates
            // instead of saving.
            btn_ok.setText("=");
        }
    }

    /**
     * Backspace for the calculator. It removes the last character and falls back to "0.00" when
     * nothing is left, for example "7" becomes "0.00".
     */
    class CancleClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (myString.toString().equals(zero_str)) {// 当前为0.00时，无任何意义
                shakeView(tv_num);
                return;
            }

            // Deleting the only operator leaves a plain number, so the button returns to "OK" and
            // the next press saves directly.
            if (myString.toString().endsWith("+") || myString.toString().endsWith("-")) {
                btn_ok.setText("OK");
            }
            myString.delete(myString.length() - 1, myString.length());

            if (myString.toString().length() == 0) {
                myString = new StringBuffer(zero_str);
            }
            tv_num.setText(myString);
        }
    }

    /**
     * Opens the picker at the current record time; the callback replaces cur_date and the shown
     * date only when a date is chosen.
     */
    void showDatePickDialog() {
        Calendar cur = Calendar.getInstance();
        cur.setTimeInMillis(cur_date);
        CommonHelper.showDatePikcer(this, cur, new MyCallBack.MyCallBackLong() {
            @Override
            public void callBacklong(long paramBack) {
                cur_date = paramBack;
                tv_date.setText(TextUnit.getTimeStrYYMMDDNoCurYear(paramBack));
            }
        });
    }

    /**
     * Edits remarkStr in a dialog. The remark changes only when the dialog's OK is pressed, and an
     * empty remark restores the "写备注" placeholder on the button.
     */
    void showRemarkDialog() {
        final Dialog dialog = new Dialog(this, R.style.theme_myDialog);
        dialog.setContentView(R.layout.dialog_add_account_remark);
        dialog.setCanceledOnTouchOutside(true);

        final EditText et = (EditText) dialog.findViewById(R.id.et);
        if (remarkStr != null) {
            et.setText(remarkStr);
        }

        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remarkStr = et.getText().toString();
                if (remarkStr.equals("")) {
                    btn_remark.setText("写备注");
                } else {
                    btn_remark.setText(remarkStr);
                }

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows a two-level picker for built-in categories of the current type. The first list's click
     * sets one, resets two to 0 and rebuilds the second list; the second list's click sets two.
     * The dialog OK then applies the choice.
     */
    void showChooseCategDialog() {
        if (a_type == 1) {
            categ1 = AccountCategoryHelper.OUT_CATEG1;
            categ2 = AccountCategoryHelper.OUT_CATEG2[one];// 默认选中 记录点击的one
            parent2 = AccountCategoryHelper.OUT_CATEG2;
        } else {
            categ1 = AccountCategoryHelper.IN_CATEG1;
            categ2 = AccountCategoryHelper.IN_CATEG2[one];// 默认选中 记录点击的one
            parent2 = AccountCategoryHelper.IN_CATEG2;
        }

        final Dialog choose_dialog = new Dialog(this, R.style.theme_myDialog);
        choose_dialog.setContentView(R.layout.dialog_choose_account_categ);
        choose_dialog.setCanceledOnTouchOutside(true);

        lv1 = (ListView) choose_dialog.findViewById(R.id.lv_1);
        accountCategAdapter1 = new AccountCategAdapter(AddAccountActivity.this, categ1);
        accountCategAdapter1.setSelected(one);// 默认选中 记录点击的one
        lv1.setAdapter(accountCategAdapter1);
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int one2, long id) {

                accountCategAdapter1.setSelected(one2);
                accountCategAdapter1.notifyDataSetChanged();

                one = one2;// 同步更新
                two = 0;// 第二级回到第一行
                categ2 = parent2[one2];
                accountCategAdapter2 = new AccountCategAdapter(AddAccountActivity.this, categ2);
                accountCategAdapter2.setSelected(0);

                lv2.setAdapter(accountCategAdapter2);
            }
        });

        lv2 = (ListView) choose_dialog.findViewById(R.id.lv_2);
        accountCategAdapter2 = new AccountCategAdapter(AddAccountActivity.this, categ2);
        accountCategAdapter2.setSelected(two);// 默认选中 记录点击的two
        lv2.setAdapter(accountCategAdapter2);
        lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int two2, long id) {
                accountCategAdapter2.setSelected(two2);
                accountCategAdapter2.notifyDataSetChanged();

                two = two2;
            }
        });

        Button btn_ok = (Button) choose_dialog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose_dialog.dismiss();
                // The indexes are clamped to the arrays on screen before use. For example, two = 5
                // with a second level of 3 items becomes 2, so setCategoryStr cannot index past
                // the end.
                if (one >= categ1.length) {
                    one = categ1.length - 1;
                }

                if (two >= categ2.length) {
                    two = categ2.length - 1;
                }

                // A built-in choice clears the highlight in the custom grid, so only one kind of
                // category appears selected.
                if (catges_adapter != null) {
                    catges_adapter.setSelectedPosition(-1);
                    catges_adapter.notifyDataSetChanged();
                }

                setCategoryStr();
            }
        });

        choose_dialog.show();
    }

    void setCategoryStr() {
        String catgTmp = "";
        if (a_type == 1) {
            catgTmp = AccountCategoryHelper.OUT_CATEG2[one][two];
        } else {
            catgTmp = AccountCategoryHelper.IN_CATEG2[one][two];
        }
        tv_cate.setText(catgTmp);
        catgeStr = one + "@#@" + two;
    }

    /**
     * Validates the amount, writes any unsaved photos to disk, then inserts a new row or updates
     * curInfo's row, and returns RESULT_OK to the caller.
     */
    void save() {
        // EqualClick only calls this while btn_ok reads "OK", so the text is a plain number here;
        // "0.00" or any value at or below zero shows a toast and saves nothing.
        float numf = Float.valueOf(myString.toString());
        if (numf <= 0) {
            Toast.makeText(this, "请输入金额", Toast.LENGTH_LONG).show();
            return;
        }

        String photos_str = "";// 图片名称列表
        for (int i = 0; i < pics.size(); i++) {
            AccountMyPhoto accountMyPhoto = pics.get(i);
            String one_photo_str = "";// 某个图片名称
            if (accountMyPhoto.name == null) {// 需要先保存图片到本地，返回图片名称
                // Photos without a name were added in this session; they are written to the photo
                // folder under a time-based name, and that name goes into the stored list.
                one_photo_str = BitmapUnit.saveBitmapAsFile(accountMyPhoto.bitmap, MainActivity.FOLDER_ACCOUNT_PIC_PATH, getPicPhotoName());
            } else {
                one_photo_str = accountMyPhoto.name;// 不需要保存图片，因为它已经存在
            }

            // Every name is followed by the separator, including the last, which matches the
            // empty-entry skip in onCreate.
            photos_str += one_photo_str + "@#@";// 添加这个图片
        }
        Log.v("v", " photos_str  is " + photos_str);

        if (curInfo == null) {
            DButil.getInstance(this).insertAccount(a_type, Float.valueOf(myString.toString()), catgeStr, cur_date, remarkStr, photos_str);
        } else {
            DButil.getInstance(this).updateAccount(curInfo.getId(), a_type, Float.valueOf(myString.toString()), catgeStr, cur_date, remarkStr, photos_str);
        }

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Reachable only in edit mode, since the delete button is hidden when adding. It removes the
     * files of photos that already have names, then deletes the record by curInfo's id.
     */
    void delete() {
        for (AccountMyPhoto p : pics) {// 将pics集合中的图片都在本地删除
            try {
                if (p.name != null) {// 之前保存过的
                    File f = new File(MainActivity.FOLDER_ACCOUNT_PIC_PATH + "/" + p.name);
                    f.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        DButil.getInstance(this).deleteAccountById(curInfo.getId());
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Static so that AccountPicActivity can work on the same photo list; this activity fills it in
     * onCreate and empties it in onDestroy.
     */
    public static List<AccountMyPhoto> pics = new ArrayList<AccountMyPhoto>();
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bitmaps are recycled and the list cleared, so the next opening of this screen starts
        // with no photos.
        for (AccountMyPhoto p : pics) {// 回收pics集合中图片的bitmap
            try {
                if (p.bitmap != null && !p.bitmap.isRecycled()) {
                    p.bitmap.recycle();
                }
            } catch (Exception e) {
            }
        }
        pics.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // Switching type resets to the first built-in category and reloads the custom grid,
            // because both tables depend on a_type.
            case R.id.btn_out:
                a_type = 1;
                one = 0;
                two = 0;
                setCategoryStr();

                loadMyCatge();
                btn_out.setBackgroundResource(ThemeManager.TAG_L_PRE);
                btn_in.setBackgroundResource(ThemeManager.TAG_R_NOR);
                break;
            case R.id.btn_in:
                a_type = 2;
                one = 0;
                two = 0;
                setCategoryStr();

                loadMyCatge();
                btn_out.setBackgroundResource(ThemeManager.TAG_L_NOR);
                btn_in.setBackgroundResource(ThemeManager.TAG_R_PRE);
                break;
            case R.id.tv_add_type:
                showChooseCategDialog();
                break;
            case R.id.tv_date:
                showDatePickDialog();
                break;
            case R.id.btn_remark:// 写备注
                showRemarkDialog();
                break;
            case R.id.btn_delete:
                delete();
                break;
            case R.id.btn_custome_cate:// 管理自定义分类
                // The type is passed so the manager works on the same custom list that loadMyCatge
                // will reload on return.
                Intent intent = new Intent(this, AccountCustomeCategActivity.class);
                intent.putExtra("type", a_type);
                startActivityForResult(intent, 100);
                break;
            case R.id.btn_pics:// 编辑图片
                startActivityForResult(new Intent(this, AccountPicActivity.class), 200);
                break;
        }
    }


    /**
     * Decodes the file at path with default options, returning null when the file is missing or
     * reading or decoding fails.
     */
    Bitmap getBitmap(String path) {
        Bitmap bitmap = null;
        File file = new File(path);
        if (file.exists()) {
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                FileInputStream fis = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(fis, null, opts);
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Builds a file name from the AM/PM marker, date and time down to milliseconds, plus ".jpg".
     * Photos saved within the same millisecond would get the same name.
     */
    private String getPicPhotoName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("a_yyyy-MM-dd_HHmmss_SSS");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * Signals rejected input by moving the view 10 pixels left and back. Each pass takes 50 ms and
     * is repeated three more times in reverse, about 200 ms in total.
     */
    void shakeView(View view) {
        TranslateAnimation mShowAction = new TranslateAnimation(0, -10, 0, 0);
        mShowAction.setDuration(50);
        mShowAction.setRepeatCount(3);
        mShowAction.setRepeatMode(Animation.REVERSE);
        view.startAnimation(mShowAction);
    }
}
