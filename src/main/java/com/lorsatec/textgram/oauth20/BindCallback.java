/*
 * Callback base whose bind, unbind and dialog methods are all empty, so subclasses override only
 * the outcomes they need.
 */
package com.lorsatec.textgram.oauth20;

import com.lorsatec.textgram.db.SnsDbHelper;

import java.util.List;

abstract public class BindCallback {

    public BindCallback() {
    }

    //返回绑定用户信息
    public void bindSuccess(SnsDbHelper.Model model) {

    }

    /**
     * Overload for results delivered as a list.
     */
    public void bindSuccess(List<?> infos) {

    }

    //绑定失败后回调，通常需要提示失败
    public void bindFail() {

    }

    //解除绑定成功后回调
    public void unBindSuceess(String blogname) {

    }

    public void unBindFail() {

    }

    public void dissmissDialog() {

    }

}
