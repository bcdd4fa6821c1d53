/*
 * Fills a ListView of categories for SelectUserActivity, one row per CarBean, and lets one unbound
 * row at a time expand to a grid of its nested users. getView sets up each row from the bean's
 * bind flag, the open index in tags and the nested list. It also attaches a click listener that
 * folds the other visible rows and records or clears tags. For bound rows, that listener passes
 * each JSON entry's im_id, username and tel to the activity's intents method. The open state lives
 * only in tags, so redrawn rows reopen or close from it.
 */
package hk.m4s.healthRecords.channel.carbusiness;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.view.util.InnerGridView;

import hk.m4s.healthRecords.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarBusinessAdapter extends BaseAdapter {
	 public SelectUserActivity context;
	 private   ListView mListView;
	 public List<CarBean> list;
	 public List<CarBean> userlist;
	 public LayoutInflater inflater;
	 /**
	  * Position of the row whose user grid is open, or -1 when none is; getView and the click
	  * listener both read and write it.
	  */
	 public int tags=-1;
	 private UserSelectAdapter usa;
	 GridView views;
	 
	 /**
	  * The ListView is kept so a click can reach the other rows currently on screen and fold them.
	  */
	 public CarBusinessAdapter(SelectUserActivity context,List<CarBean> list,List<CarBean> userlist,ListView mListView) {
		this.context = context;
		this.list = list;
		this.userlist = userlist;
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
		// Rows are inflated once and then reused; the holder stored in the view tag saves the
		// findViewById lookups on later calls.
		final ViewHolder viewHolder;
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView=inflater.inflate(R.layout.list_item_carbusiness, null);
				viewHolder.nextImage=(ImageView) convertView.findViewById(R.id.car_slecet);
				viewHolder.red_show=(ImageView) convertView.findViewById(R.id.red_show);
				viewHolder.click_select=(LinearLayout) convertView.findViewById(R.id.click_select);
				viewHolder.custom_user=(TextView) convertView.findViewById(R.id.car_cusom);
				viewHolder.custom_user_name=(TextView) convertView.findViewById(R.id.car_cusom_name);
				viewHolder.llayoutCustom = (InnerGridView) convertView.findViewById(R.id.llayoutCustom);
				viewHolder.llayout_detail = (LinearLayout) convertView.findViewById(R.id.llayout_detail);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			// Clears any child views left in the detail area from the row this view showed before.
			viewHolder.llayout_detail.removeAllViews();
			viewHolder.click_select.setTag(position);
			System.out.println("------------"+tags+"----"+position);
			if(list!=null&&list.size()>0){
				final CarBean bean=list.get(position);
				viewHolder.custom_user.setText(bean.getCar_type_name());
				// Bound row: each JSON entry overwrites the name text, so the last entry's
				// username is the one left showing; an entry that fails to parse is skipped after
				// its trace is printed.
				if(bean.getIsBind().equals("1")){
					if(bean.getJson()!=null){
						
						for (int i = 0; i < bean.getJson().length(); i++) {
							JSONObject job;
							try {
								job = bean.getJson().getJSONObject(i);
								viewHolder.custom_user_name.setText(job.getString("username"));
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						
						}
						viewHolder.llayoutCustom.setVisibility(View.GONE);
						viewHolder.nextImage.setVisibility(View.GONE);
						viewHolder.red_show.setVisibility(View.GONE);
						viewHolder.custom_user_name.setVisibility(View.VISIBLE);
					}
					
				}else{
					// Unbound row: the arrow and the grid follow tags. For example, with tags 2
					// only row 2 shows the down arrow and its grid.
					viewHolder.nextImage.setVisibility(View.VISIBLE);
					viewHolder.nextImage.setImageResource(tags==position?R.drawable.down:R.drawable.enter);
					viewHolder.llayoutCustom.setVisibility(tags==position?View.VISIBLE:View.GONE);
					viewHolder.red_show.setVisibility(View.GONE);
					viewHolder.custom_user_name.setVisibility(View.GONE);
				}
				// A fresh UserSelectAdapter is set on each bind, or null, so a reused view does
				// not keep another row's users.
				if(bean.getList()!=null&&bean.getList().size()>0){
					final List<CarBean> mList=bean.getList();
					viewHolder.llayoutCustom.setAdapter(new UserSelectAdapter(context,mList));
				}else{
					viewHolder.llayoutCustom.setAdapter(null);
				}
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						LinearLayout llayout_detail = (LinearLayout)v.findViewById(R.id.llayout_detail);
						InnerGridView llayoutCustom = (InnerGridView)v.findViewById(R.id.llayoutCustom);
						ImageView imgIndicatorRight = (ImageView)v.findViewById(R.id.car_slecet);
						// Walks the list's child views, folding each one's detail area and
						// resetting its arrow, but only when the clicked row was not already the
						// open one.
						for (int i = 0; i < mListView.getCount(); i++) {
							if (mListView.getChildAt(i) != null) {
								if ((tags != position) && (mListView.getChildAt(i).findViewById(R.id.llayout_detail) != null)) {
									mListView.getChildAt(i).findViewById(R.id.llayout_detail).setVisibility(View.GONE);
									((ImageView) mListView.getChildAt(i).findViewById(R.id.car_slecet)).setImageResource(R.drawable.enter);
								}
							}
						}
	                  // tags is set first and is cleared back to -1 below if this click closes the
	                  // grid that is already open.
	                  tags=position;
	                  // The bean is looked up again at click time from the shared list, using the
	                  // captured position.
	                  CarBean bean=list.get(position);
	                  if(bean.getIsBind().equals("0")){
	                	  if (llayoutCustom.isShown()){
	                		    tags=-1;
								imgIndicatorRight.setImageResource(R.drawable.enter);
								llayout_detail.setVisibility(View.GONE);
								llayoutCustom.setVisibility(View.GONE);
		            		}else{
		            			llayoutCustom.setVisibility(View.VISIBLE);
		            			imgIndicatorRight.setImageResource(R.drawable.down);
		            		}
	                  }else{
	                	  try {
	                		  // A parse failure stops the loop at that entry; earlier entries have
	                		  // already reached intents.
	                		  for (int i = 0; i < bean.getJson().length(); i++) {
	                			  JSONObject job = bean.getJson().getJSONObject(i);
	                			  context.intents(job.getString("im_id"),job.getString("username"),job.getString("tel"));
	                		  }
	                	  } catch (JSONException e) {
	                		  e.printStackTrace();
	                	  }
	                  }
				   

					}
				});

				
			}
			return convertView;
		}
	public void show(){
			
			
		}
	/**
	 * Caches the views of one inflated row; here llayoutCustom is an InnerGridView.
	 */
	static class ViewHolder{
		 public LinearLayout click_select;
		 public TextView custom_user;
		 public ImageView nextImage;
		 public ImageView red_show;
		 public InnerGridView llayoutCustom;
		 public LinearLayout llayout_detail;
		 public TextView custom_user_name;
	 }
	
	 
}
