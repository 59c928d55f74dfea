/*
 * Click listener that dismisses the dialog held by the given search activity.
 */
package com.pribevan.xsb_news.activity;

import android.view.View;

class DialogDismissListener implements View.OnClickListener{

    final NewsSearchActivity activity;

    DialogDismissListener(NewsSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
    }

}
