/*
 * Renders one complaint record per list row from a list of RepaireCordBeen, choosing which
 * sections, labels and buttons appear from the record's complain_state string and then its
 * appraise_info. getView reuses rows through a ViewHolder kept in the row's tag. It writes the row
 * position into the tags of the backout button, the rating button and the video thumbnail, and the
 * click listeners read that position back to find the record. A click on either button calls the
 * activity's getEdite with "-1" for states "0" and "-1", or opens ComplainDiogActivity with the
 * complaint id for state "5". Up to three images load through Picasso, and a video thumbnail comes
 * from Const.createVideoThumbnail.
 */
package hk.m4s.healthRecords.channel.complain;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.squareup.picasso.Picasso;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.repairs.ComplainDiogActivity;
import hk.m4s.healthRecords.channel.repairs.RepaireCordBeen;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.volley.RequestManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplainCordAdapter extends BaseAdapter{
	 private ComplainRecordActivity context;
	 private LayoutInflater flater;
	 /**
	  * Records are read by position in getCount, getItem, getView and both click handlers, so a
	  * click resolves against whatever this list holds at click time, not at bind time.
	  */
	 public List<RepaireCordBeen> list;
	 private String[] urls = new String[3];
	 ListView listView;
	 String flags;
	 private ImageLoader imageLoader;
	 Bitmap bi = null;
	 /**
	  * One listener is shared by every row's backout and rating buttons; it tells them apart only
	  * by the record's state, not by which button was pressed.
	  */
	 OnClickListener clik = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the adapter position written in getView, so a recycled row's buttons
			// always point at the record last bound to them.
			int position = (Integer) v.getTag();
			RepaireCordBeen been = list.get(position);
			// Only the backout button is visible in state "0", and it is hidden in state "-1", so
			// in practice this branch runs from the backout button and asks the activity to set
			// the complaint to "-1".
			if(been.getComplain_state().equals("0") || been.getComplain_state().equals("-1") ){
				context.getEdite(been.getComplain_id(),"-1");
			}else if(been.getComplain_state().equals("5") ){
				Intent in = new Intent(context,ComplainDiogActivity.class);
				in.putExtra("complain_id", been.getComplain_id());
				context.startActivity(in);
			}
		}
	};
	/**
	 * Keeps the given list by reference, so records the activity later adds to or removes from it
	 * show up here once the adapter is told the data changed.
	 */
	public ComplainCordAdapter(ComplainRecordActivity context,List<RepaireCordBeen> list){
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);
		imageLoader = RequestManager.getImageLoader();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids are not stable across changes to the list.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is built on every call, but for a recycled row it is replaced with the
		// one stored in the row's tag.
		ViewHolder holder = new ViewHolder();
		if(convertView==null){
		     convertView = flater.inflate(R.layout.list_item_complain_cord, null);
		     holder.complain_cord_times =(TextView) convertView.findViewById(R.id.list_item_user_cord_times);
		     holder.complain_cord_tousu =(TextView) convertView.findViewById(R.id.list_item_cord_tousu);
		     holder.complain_cord_jiean_time =(TextView) convertView.findViewById(R.id.list_item_complain_cord_finishtimes);
		     holder.complain_cord_shouli_times =(TextView) convertView.findViewById(R.id.list_item_user_cord_shoulitimes);
		     holder.complain_cord_chuli  =(TextView) convertView.findViewById(R.id.list_item_cord_chuli);
		     holder.complain_cord_desc  =(TextView) convertView.findViewById(R.id.list_item_cord_desc);
		     holder.complain_cord_type  =(TextView) convertView.findViewById(R.id.list_item_cord_type);
		     holder.complain_cord_state  =(TextView) convertView.findViewById(R.id.list_item_cord_state);
		     holder.image1 = (ImageView) convertView.findViewById(R.id.repair_add_img1);
		     holder.image2 = (ImageView) convertView.findViewById(R.id.repair_add_img2);
		     holder.image3 = (ImageView) convertView.findViewById(R.id.repair_add_img3);
		     holder.video_image = (ImageView) convertView.findViewById(R.id.complain_add_video);
		     holder.video_logo = (ImageView)convertView.findViewById(R.id.complain_status_btn);
		     holder.backout  =(Button) convertView.findViewById(R.id.backout);
		     holder.pingjia_button  =(Button) convertView.findViewById(R.id.pingjia_button);
		     holder.layout = (RelativeLayout)convertView.findViewById(R.id. show_backout);
		     holder.jiean_layout = (RelativeLayout)convertView.findViewById(R.id.complain_finish);
		     holder.shouli_layout = (RelativeLayout)convertView.findViewById(R.id. complain_shouli);
		     holder.chuli_layout = (RelativeLayout)convertView.findViewById(R.id.chuli_layout );
		     holder.complain_click_area = (RelativeLayout)convertView.findViewById(R.id.complain_click_area );
		     holder.image_layout = (LinearLayout)convertView.findViewById(R.id. image_layout);
		     holder.pingjia_layout = (LinearLayout)convertView.findViewById(R.id. pingjia_layout);
		     holder.list_item_cord_pingjia  =(TextView) convertView.findViewById(R.id.list_item_cord_pingjia);
		     // Storing the holder on the row lets later calls skip the findViewById lookups.
		     convertView.setTag(holder);
		    }else{
		    	holder = (ViewHolder) convertView.getTag();
		   }
		// Tags and listeners are set again on every call because a recycled row may have shown a
		// different position before.
		holder.backout.setTag(position);
		holder.backout.setOnClickListener(clik);
		holder.pingjia_button.setTag(position);
		holder.pingjia_button.setOnClickListener(clik);
		holder.video_image.setTag(position);
		if(list!=null){
			    RepaireCordBeen been = list.get(position);
			   // Each state branch sets the state label and sets the accepted, closed and handling
			   // sections, the backout strip and the rating button.
			   if(been.getComplain_state().equals("0")){
				   holder.jiean_layout.setVisibility(View.GONE);
				   holder.shouli_layout.setVisibility(View.GONE);
				   holder.chuli_layout.setVisibility(View.GONE);
				   holder.complain_cord_state.setText("未受理");
				   holder.layout.setVisibility(View.VISIBLE);
				   holder.backout.setVisibility(View.VISIBLE);
				   holder.pingjia_button.setVisibility(View.GONE);
			   }else if(been.getComplain_state().equals("-1")){
				   holder.jiean_layout.setVisibility(View.GONE);
				   holder.shouli_layout.setVisibility(View.GONE);
				   holder.chuli_layout.setVisibility(View.GONE);
				   holder.complain_cord_state.setText("撤销");
				   holder.layout.setVisibility(View.GONE);
				   holder.backout.setVisibility(View.GONE);
				   holder.pingjia_button.setVisibility(View.GONE);
			   }else if(been.getComplain_state().equals("1")||been.getComplain_state().equals("2") || been.getComplain_state().equals("3")){
				   holder.complain_cord_state.setText("已受理");
				   holder.jiean_layout.setVisibility(View.GONE);
				   holder.shouli_layout.setVisibility(View.VISIBLE);
				   holder.chuli_layout.setVisibility(View.GONE);
				   holder.pingjia_button.setVisibility(View.GONE);
				   holder.complain_cord_shouli_times.setText(been.getDispose_time());
				   holder.layout.setVisibility(View.GONE);
				   holder.backout.setVisibility(View.GONE);
			   }else if(been.getComplain_state().equals("5")){
				   holder.complain_cord_state.setText("已结案");
				   holder.jiean_layout.setVisibility(View.VISIBLE);
				   holder.shouli_layout.setVisibility(View.VISIBLE);
				   holder.chuli_layout.setVisibility(View.VISIBLE);
				   holder.complain_cord_shouli_times.setText(been.getDispose_time());
				   holder.complain_cord_jiean_time.setText(been.getComplete_time());
				   holder.pingjia_button.setVisibility(View.VISIBLE);
				   if(been.getDispose_info()!=null){
						  JSONArray arr =  been.getDispose_info();
						  String str = "";
						  // Each entry's handledInfo is joined with a trailing comma, so entries
						  // "a" and "b" give "a,b,". An entry that fails to parse is skipped after
						  // printing its stack trace.
						  for(int i=0;i<arr.length();i++){
							  try {
								JSONObject obj = arr.getJSONObject(i);
								str+= obj.getString("handledInfo") +",";
							} catch (JSONException e) {
								 e.printStackTrace();
							}
						  }
						  holder.complain_cord_chuli.setText(str.toString());
				   }else{
						  holder.complain_cord_chuli.setText("");
				   }
				   holder.layout.setVisibility(View.VISIBLE);
				   holder.backout.setVisibility(View.GONE);
			   }else if(been.getComplain_state().equals("4")){
				   holder.jiean_layout.setVisibility(View.GONE);
				   holder.shouli_layout.setVisibility(View.GONE);
				   holder.chuli_layout.setVisibility(View.GONE);
				   holder.complain_cord_state.setText("已关闭");
				   holder.layout.setVisibility(View.GONE);
				   holder.backout.setVisibility(View.GONE);
				   holder.pingjia_button.setVisibility(View.GONE);
			   }else if(been.getComplain_state().equals("6")){
				   holder.jiean_layout.setVisibility(View.GONE);
				   holder.shouli_layout.setVisibility(View.GONE);
				   holder.chuli_layout.setVisibility(View.GONE);
				   holder.complain_cord_state.setText("已超时");
				   holder.layout.setVisibility(View.GONE);
				   holder.backout.setVisibility(View.GONE);
				   holder.pingjia_button.setVisibility(View.GONE);
			   }
			   // The appraisal overrides the state branch: "0" and "1" show the rating section
			   // with its label and hide the rating button, so a rated state-5 record offers no
			   // rating button. "-1" hides both, and null hides only the section. Any other value
			   // leaves both as the state branch or the recycled row left them.
			   if(been.getAppraise_info()!=null){
				   if(been.getAppraise_info().equals("0")){
					   holder.pingjia_layout.setVisibility(View.VISIBLE);
					   holder.pingjia_button.setVisibility(View.GONE);
					   holder.list_item_cord_pingjia.setText("满意");
				   }else if(been.getAppraise_info().equals("1")){
					   holder.pingjia_button.setVisibility(View.GONE);
					   holder.pingjia_layout.setVisibility(View.VISIBLE);
					   holder.list_item_cord_pingjia.setText("不满意");
				   }else if (been.getAppraise_info().equals("-1")){
					   holder.pingjia_button.setVisibility(View.GONE);
					   holder.pingjia_layout.setVisibility(View.GONE);
				   }
			  }else{
					 holder.pingjia_layout.setVisibility(View.GONE);
				}
			   // The first time field is filled from getRepair_time, and the complaint time goes
			   // into the tousu field.
			   holder.complain_cord_times.setText(been.getRepair_time());
			   holder.complain_cord_tousu.setText(been.getComplain_time());
			   holder.complain_cord_type.setText(been.getComplain_type());
			   holder.complain_cord_desc.setText(been.getInfo());
			   if(been.getImageList()!=null && !been.getImageList().equals("")){
				   JSONArray imgArr = been.getImageList();
				   // An empty array hides the image strip, and none of the branches below then
				   // matches, so the image views keep their earlier visibility.
				   if(imgArr.length()>0){
					   holder.image_layout.setVisibility(View.VISIBLE);
				   }else{
					   holder.image_layout.setVisibility(View.GONE);
				   }
			       try {
			    	  // Only the first three images are shown; with four or more, the rest are
			    	  // ignored. The layout of an empty array was already hidden above.
			    	  if(imgArr.length()==1){
			    		  String url =  imgArr.getJSONObject(0).getString("image_url");
			    		  // The placeholder drawable shows until Picasso finishes loading the URL
			    		  // into this view.
			    		  Picasso.with(context).load(url).placeholder(R.drawable.complain_img).into(holder.image1);
			    		  holder.image1.setVisibility(View.VISIBLE);
			    		  holder.image2.setVisibility(View.GONE);
			    		  holder.image3.setVisibility(View.GONE);
			    	  }else if(imgArr.length()==2){
			    		  String url =  imgArr.getJSONObject(0).getString("image_url");
			    		  String url1 =  imgArr.getJSONObject(1).getString("image_url");
			    		  Picasso.with(context).load(url).placeholder(R.drawable.complain_img).into(holder.image1);
			    		  Picasso.with(context).load(url1).placeholder(R.drawable.complain_img).into(holder.image2);
			    		  holder.image1.setVisibility(View.VISIBLE);
			    		  holder.image2.setVisibility(View.VISIBLE);
			    		  holder.image3.setVisibility(View.GONE);
			    	  }else if(imgArr.length()>=3){
			    		  String url =  imgArr.getJSONObject(0).getString("image_url");
			    		  String url1 =  imgArr.getJSONObject(1).getString("image_url");
			    		  String url2 =  imgArr.getJSONObject(2).getString("image_url");
			    		  Picasso.with(context).load(url).placeholder(R.drawable.complain_img).into(holder.image1);
			    		  Picasso.with(context).load(url1).placeholder(R.drawable.complain_img).into(holder.image2);
			    		  Picasso.with(context).load(url2).placeholder(R.drawable.complain_img).into(holder.image3);
			    		  holder.image1.setVisibility(View.VISIBLE);
			    		  holder.image2.setVisibility(View.VISIBLE);
			    		  holder.image3.setVisibility(View.VISIBLE);
			    	  }
			       } catch (JSONException e) {
			    	   // A missing image_url aborts the remaining loads and visibility changes for
			    	   // this row, leaving the views as they were.
			    	   e.printStackTrace();
			       }
			   }else{
				   holder.image_layout.setVisibility(View.GONE);
			   }
			   // Without a video URL the whole click area is hidden; with one, the play logo is
			   // shown and the thumbnail is set.
			   if(been.getVideoUrl()!=null && !been.getVideoUrl().equals("")){
				   holder.complain_click_area.setVisibility(View.VISIBLE);
				   holder.video_logo.setVisibility(View.VISIBLE);
				   // The thumbnail is requested at 40 by 40 and is created during getView, on each
				   // bind of a row with a video.
				   Bitmap bimp = Const.createVideoThumbnail(been.getVideoUrl(), 40,40);
				   holder.video_image.setImageBitmap(bimp);
			   }else{
				   holder.complain_click_area.setVisibility(View.GONE);
			   }
			   // A new listener is attached on every bind; it finds the record from the position
			   // tag set on the thumbnail earlier in getView.
			   holder.video_image.setOnClickListener(new OnClickListener() {
				   //指定action
				   @Override
				   public void onClick(View v) {
					   int num = (Integer) v.getTag();
					   RepaireCordBeen been = list.get(num);
					   // ACTION_VIEW with a URI and a video MIME type asks the system to pick a
					   // player app; startActivity throws ActivityNotFoundException if none can
					   // handle it.
					   Intent intent = new Intent(Intent.ACTION_VIEW);
					   String type = "video/* "; 
					   Uri uri = Uri.parse(been.getVideoUrl());
					   intent.setDataAndType( uri, type); 
					   context.startActivity(intent);
				   }
			   });
	   }
		return convertView;
	}

    /**
     * Holds the row's child views after the first inflation, so recycled rows are rebound without
     * looking the views up again.
     */
    static class ViewHolder{
    	 public TextView complain_cord_times;
    	 public TextView complain_cord_tousu;
    	 public TextView complain_cord_jiean_time;
    	 public TextView complain_cord_shouli_times;
    	 public TextView complain_cord_chuli;
    	 public TextView complain_cord_desc;
    	 public TextView complain_cord_type;
    	 public TextView complain_cord_state;
    	 public Button backout;
    	 public Button pingjia_button;
         public ImageView image1;
         public ImageView image2;
         public ImageView image3;
         public RelativeLayout  jiean_layout;
         public RelativeLayout  shouli_layout;
         public RelativeLayout  chuli_layout;
         public RelativeLayout layout;
         public ImageView video_image;
         public LinearLayout image_layout;
         public LinearLayout pingjia_layout;
         public TextView   list_item_cord_pingjia;
         public RelativeLayout complain_click_area;
         public ImageView  video_logo;
    }

}
