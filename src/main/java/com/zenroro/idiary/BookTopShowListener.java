/*
 * Mirror of the bottom listener. When the animation starts it makes ln_top visible, and when it
 * ends it hides ln_bottom, so the opened book takes over from the book list.
 */
package com.zenroro.idiary;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

class BookTopShowListener implements AnimationListener {

    final ModuleBooks module;

    BookTopShowListener(ModuleBooks m) {
        this.module = m;
    }

    @Override
    public void onAnimationStart(Animation arg0) {
        module.ln_top.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {

    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        module.ln_bottom.setVisibility(View.GONE);
    }

}
