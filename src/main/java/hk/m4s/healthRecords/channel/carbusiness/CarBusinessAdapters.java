/*
 * Fills a ListView of categories for ChannelSelectUserFragent; an unbound row expands to show its
 * nested users, two per inflated sub-row of radio buttons. getView rebuilds those sub-rows on
 * every call and hooks each button to the registered Listener with the user's key, name, head
 * image and phone. A click on an unbound row toggles its detail area and folds the other visible
 * rows, tracked through tags. A click on a bound row hands its first nested user to the fragment's
 * showId and then to intents. Radio button clicks do nothing until a Listener is registered.
 */
package hk.m4s.healthRecords.channel.carbusiness;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import hk.m4s.healthRecords.R;

import java.util.List;

public class CarBusinessAdapters extends BaseAdapter {
	 public ChannelSelectUserFragent contexts;
	 private Context context;
	 private   ListView mListView;
	 public List<CarBean> list;
	
	 public LayoutInflater inflater;
	 /**
	  * Index of the expanded row, or -1 for none; it decides both grid and detail visibility in
	  * getView and is changed by row clicks.
	  */
	 public int tags=-1;
	 private UserSelectAdapter usa;
	 GridView views;
	 
	 /**
	  * The Context is used only for the inflater; the fragment receives bound-row clicks.
	  */
	 public CarBusinessAdapters(ChannelSelectUserFragent contexts,Context context,List<CarBean> list,ListView mListView) {
		this.contexts = contexts;
		this.list = list;
		this.context=context;
		this.mListView=mListView;
		inflater = LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView=inflater.inflate(R.layout.list_item_carbusiness, null);
				viewHolder.nextImage=(ImageView) convertView.findViewById(R.id.car_slecet);
				viewHolder.red_show=(ImageView) convertView.findViewById(R.id.red_show);
				viewHolder.click_select=(LinearLayout) convertView.findViewById(R.id.click_select);
				viewHolder.custom_user=(TextView) convertView.findViewById(R.id.car_cusom);
				viewHolder.custom_user_name=(TextView) convertView.findViewById(R.id.car_cusom_name);
				viewHolder.llayoutCustom = (GridView) convertView.findViewById(R.id.llayoutCustom);
				viewHolder.llayout_detail = (LinearLayout) convertView.findViewById(R.id.llayout_detail);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			// The sub-rows added below would pile up in a reused view unless it is cleared here
			// first.
			viewHolder.llayout_detail.removeAllViews();
			viewHolder.click_select.setTag(position);
			System.out.println("------------"+tags+"----"+position);
			if(tags==position){
				viewHolder.llayoutCustom.setVisibility(View.VISIBLE);
			}else{
				viewHolder.llayoutCustom.setVisibility(View.GONE);
			}
			if(list!=null&&list.size()>0){
				final CarBean bean=list.get(position);
				viewHolder.custom_user.setText(bean.getCar_type_name());
				// Bound row: the grid and arrow are hidden whatever tags says, and the shown name
				// comes from the first nested user.
				if(bean.getIsBind().equals("1")){
					
					viewHolder.llayoutCustom.setVisibility(View.GONE);
					viewHolder.nextImage.setVisibility(View.GONE);
					viewHolder.red_show.setVisibility(View.VISIBLE);
					viewHolder.custom_user_name.setVisibility(View.VISIBLE);
					if(bean.getList()!=null){
						
						viewHolder.custom_user_name.setText(bean.getList().get(0).getCar_selectuser());
					}
					
				}else{
					viewHolder.nextImage.setVisibility(View.VISIBLE);
					viewHolder.red_show.setVisibility(View.GONE);
					viewHolder.custom_user_name.setVisibility(View.GONE);
				}
				if(bean.getList()!=null&&bean.getList().size()>0){
					float d=bean.getList().size();// two users per row
					// Gives ceil(d/2) sub-rows; for example, 5 users give ceil(2.5) = 3.
					int num= (int)Math.ceil(d/2f-1+1);
					for(int i=1;i<=num;i++){
						View cars =inflater.inflate(R.layout.list_item_selectuser, null);
						RadioButton users=(RadioButton) cars.findViewById(R.id.select_id);
						RadioButton users1=(RadioButton) cars.findViewById(R.id.select_id1);
						// Each sub-row covers indices start to end-1. With 5 users, sub-row 3 gets
						// start 4 and end 6 > 5; the inner test 6 < 3.5 fails, so end = 4 + 5 % 2
						// = 5 and only one user is placed.
						int start=(i-1)*2;
						int end=start+2;
						if(end>d){
							if((start+2)<(d/2f+1)){ 
								end=start+2; 
							}else{
								end=(start)+bean.getList().size()%2;
							}
						}
						// j picks the slot: 0 fills the left button and 1 the right one; in a
						// short last sub-row, the unused slot is left as inflated.
						for(int j=0;start<end;start++,j++){
							switch (j) {
							case 0:
								// A user with no name hides its button, but a listener is still
								// attached to it.
								if(bean.getList().get(start).getCar_selectuser()!=null){
									users.setVisibility(View.VISIBLE);
									users.setText(bean.getList().get(start).getCar_selectuser());
								}else{
									users.setVisibility(View.GONE);
								}
								// Values are copied into finals so each listener keeps the user of
								// its own slot.
								final String id_custom=bean.getList().get(start).getIm_key();
								final String names=bean.getList().get(start).getCar_selectuser();
								final String headurl=bean.getList().get(start).getCar_user_head();
								final String tel=bean.getList().get(start).getTel();
								users.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										if(mListener!=null){
											
											mListener.showId(id_custom, names,headurl,tel);
										}
									}
								});
								break;
							case 1:
								if(bean.getList().get(start).getCar_selectuser()!=null){
									users1.setVisibility(View.VISIBLE);
									users1.setText(bean.getList().get(start).getCar_selectuser());
								}else{
									users1.setVisibility(View.GONE);
								}
								final String id_customs=bean.getList().get(start).getIm_key();
								final String namess=bean.getList().get(start).getCar_selectuser();
								final String headurls=bean.getList().get(start).getCar_user_head();
								final String tels=bean.getList().get(start).getTel();
								users1.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if(mListener!=null){
											
											mListener.showId(id_customs, namess,headurls,tels);
										}
									}
								});
								break;
							}
						}
						viewHolder.llayout_detail.addView(cars);
					}
				}
				// The detail area follows tags, so only the remembered row shows its users after
				// scrolling.
				if(tags==position){
					viewHolder.llayout_detail.setVisibility(View.VISIBLE);
				}else{
					viewHolder.llayout_detail.setVisibility(View.GONE);
				}
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						LinearLayout llayout_detail = (LinearLayout)v.findViewById(R.id.llayout_detail);
						ImageView imgIndicatorRight = (ImageView)v.findViewById(R.id.car_slecet);
						// Folds the detail area and resets the arrow of each visible child, unless
						// the clicked row is already the open one.
						for (int i = 0; i < mListView.getCount(); i++) {
							if (mListView.getChildAt(i) != null) {
								if ((tags != position) && (mListView.getChildAt(i).findViewById(R.id.llayout_detail) != null)) {
									mListView.getChildAt(i).findViewById(R.id.llayout_detail).setVisibility(View.GONE);
									((ImageView) mListView.getChildAt(i).findViewById(R.id.car_slecet)).setImageResource(R.drawable.enter);
								}
							}
						}
	                  // Set before the toggle, and reset to -1 when the click closes a row that is
	                  // already open.
	                  tags=position;
	                  CarBean bean=list.get(position);
	                  if(bean.getIsBind().equals("0")){
	                	  if (llayout_detail.isShown()){
	                		  tags=-1;
		            			imgIndicatorRight.setImageResource(R.drawable.enter);
		            			llayout_detail.setVisibility(View.GONE);
		            		}else{
		            			llayout_detail.setVisibility(View.VISIBLE);
		            			imgIndicatorRight.setImageResource(R.drawable.down);
		            		}
	                  }else if(bean.getList()!=null){
	                	  CarBean bound=bean.getList().get(0);
	                	  contexts.showId(bound.getIm_key(),bound.getCar_selectuser(),bound.getCar_user_head(),bound.getTel());
	                	  contexts.intents(bound.getIm_key());
	                  }
				   

					}
				});

				
			}
			return convertView;
		}
	static class ViewHolder{
		 public LinearLayout click_select;
		 public TextView custom_user;
		 public ImageView nextImage;
		 public ImageView red_show;
		 public GridView llayoutCustom;
		 public LinearLayout llayout_detail;
		 public TextView custom_user_name;
	 }
	 /**
	  * Null until registerListener is called; radio button clicks check it and are ignored while
	  * it is null.
	  */
	 private Listener mListener=null;
	 public void registerListener(Listener listener){
		 this.mListener=listener;
	 }
	 public interface Listener{
			public void showId(String id_custom,String names,String headurl,String tel);
		}
		
		
	 
}
