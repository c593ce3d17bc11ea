/*
 * Declares the base for modules that an activity hosts. Each module carries its type, mode, parent
 * activity, root view, a package-private update state and an update callback. The host can steer a
 * refresh in two ways: it can set mState and call updateByState, or it can pass a request code to
 * checkNeedUpdateByRequestCode.
 */
package com.zenroro.idiary;

import android.app.Activity;
import android.view.View;

/**
 * 活动中的模块需要实现该抽象类，宿主通过回调与状态控制模块的更新
 */
public abstract class MyModule {
    public enum TYPE {
        TIMELINE,
        EVENT,
        ACCOUNT,
        BOOK,
        CALENDER    //日历
    }

    public enum MODE {
        SELF,       //自己唯一
        MODULE  //满足一定条件的集合
    }

    public enum UPDATE_STATE {
        NONE,              //无需更新
        UPDATE,         //更新
        UPDATE_WITH_POSITION,   //更新并跳转到指定位置
    }

    /**
     * Package-private, so only code in this package can switch it away from NONE.
     */
    UPDATE_STATE mState = UPDATE_STATE.NONE;    //默认无需更新状态
    public MyModule.TYPE my_type;          //子模块类型
    public MyModule.MODE my_mode;            //子模块集合
    public Activity mContext;             //父活动环境
    public View rootView;        //根视图
    MyCallBack.CallBack updateCallBack;          //更新回调

    public abstract void creadStuff();      //开始执行

    abstract void handleUpdateCallBack();       //响应更新回调

    public abstract void checkNeedUpdateByRequestCode(int requestCode); //命令码更新接口

    public abstract void updateByState();     //通过状态描述来决定是否更新

    /**
     * The base version returns false, so the back press is never intercepted. Subclasses override
     * this to claim it.
     */
    public boolean onBackPress() {
        return false;
    }           //判断是否拦截返回事件

    /**
     * Replaces any earlier callback. A null argument is stored as is.
     */
    public void setUpdateCallBack(MyCallBack.CallBack updateCallBack) {
        this.updateCallBack = updateCallBack;
    }
}
