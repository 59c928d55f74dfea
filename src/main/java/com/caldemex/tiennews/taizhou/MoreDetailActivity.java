/*
 * Displays one image whose resource id comes from the "qrcodeid" int extra, with a back button
 * that finishes the activity.
 */
package com.caldemex.tiennews.taizhou;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class MoreDetailActivity extends Activity {
    private RelativeLayout btn_back;
    
    private View view;

    private ImageView iv_qrcode;
  
    private LayoutInflater inflater;
    
    private int qrcodeid;
    
    
    View.OnClickListener mGoBack = new View.OnClickListener() {
    	 
    	@Override
		public void onClick(View v) {
    		MoreDetailActivity.this.finish();
		}
	};
	
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	inflater = getLayoutInflater();
        view = inflater.inflate(R.layout.layout_moredetail, null); 
        
        btn_back = (RelativeLayout) view.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(mGoBack);
        
        iv_qrcode = (ImageView)view.findViewById(R.id.iv_qrcode);
        
        qrcodeid = getIntent().getIntExtra("qrcodeid",0);
        // A missing extra defaults to 0, and only positive ids are applied, so in that case the
        // layout's own image stays.
        if(qrcodeid>0){
        	iv_qrcode.setImageResource(qrcodeid);
        }
        setContentView(view);
    }
}
