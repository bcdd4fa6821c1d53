/*
 * Shows a car-business channel screen whose circular menu entries come from a list of channel
 * names, read through Const from the app's shared preferences, and launches the matching Activity
 * when an entry is tapped. onCreateView builds the view, fills the menu and wires its click
 * listener to open. open picks the Activity by the tapped name and passes a title looked up in the
 * same preferences, under a key built from that name and the menu index. A separate position-based
 * listener and a chat icon handler launch other screens, and changeGroupFlag edits a private int
 * field found by reflection.
 */
package hk.m4s.healthRecords.channel.carbusiness;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.view.util.CircleMenuLayout;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.InsuranceRentView.InsuranceRentActivity;
import hk.m4s.healthRecords.channel.insurance.InsuranceActivity;
import hk.m4s.healthRecords.channel.newCar.NewCarActivity;
import hk.m4s.healthRecords.channel.orderCar.OrderCarActivity;
import hk.m4s.healthRecords.channel.photoview.PhotoActivity;
import hk.m4s.healthRecords.channel.product.ProduceActivity;
import hk.m4s.healthRecords.channel.repair.OrderRepairActivity;
import hk.m4s.healthRecords.channel.repairs.RepairActivity;
import hk.m4s.healthRecords.channel.usedcar.UsedCarActivity;
import hk.m4s.healthRecords.channel.web.WebViewActivity;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.plugin.differentstore.DifferentStoreActivity;
import hk.m4s.healthRecords.plugin.storetwo.StoreTwoActivity;

import java.lang.reflect.Field;
import java.util.List;

public class ChannelCarBusinessFragment extends Fragment implements View.OnClickListener {
	private CircleMenuLayout mCircleMenuLayout;
	private ImageView crile_view;
	/**
	 * Icon list handed to the menu; as created in onCreateView it has the same length as
	 * channelNames and holds only null entries.
	 */
	private String[] mItemImgs;
	private String[] channelNames;
	private MyApplication app;
	private Context context;
	private ImageView chat_icon;
    private List<CarBusinessBean> list;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared MyApplication instance; onCreateView falls back to the host Activity's
        // Application when this is null.
        app = MyApplication.getInstance();
    }
    /**
     * Maps fixed list positions to screens: 0 order repair, 1 product, 2 used car, 3 insurance, 5
     * photo. Position 4 and any position above 5 start nothing, and unlike open no title extra is
     * sent.
     */
    AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
    
    	  public void onItemClick(AdapterView<?> parent, View view,
    					          int position, long id){
    		  
    		  if(position==0){
    			  Intent in=new Intent(getActivity(),OrderRepairActivity.class);
    				getActivity().startActivity(in);
    			}else
    		  if(position==1){
    			  Intent in=new Intent(getActivity(),ProduceActivity.class);
    				getActivity().startActivity(in);
    			}else
    		    if(position==2){
    		    	//二手车
    		    	Intent in=new Intent(getActivity(),UsedCarActivity.class);
    				getActivity().startActivity(in);
    			
    		       }else if(position==3){//商业险
    		    	   Intent in=new Intent(getActivity(),InsuranceActivity.class);
        				getActivity().startActivity(in);
    		       }else if(position==5){//图片
    		    	   Intent in=new Intent(getActivity(),PhotoActivity.class);
         				getActivity().startActivity(in);
     		       }
    			
    	  }
        };
    	private ListView lv;
    	private String title;

    	/**
    	 * A fragment rebuilt by the system goes through this no-argument constructor, so it gets
    	 * this default title; a title passed to the other constructor is not restored in that
    	 * case.
    	 */
    	public ChannelCarBusinessFragment() {
    		title = "车业务";
    	}

    	public ChannelCarBusinessFragment(String title) {
    		this.title = title;
    	}
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Handles the case where getInstance returned null in onCreate: the Activity's Application
		// is taken and initialized here before app.sp is read below.
		if(app==null){
			app = (MyApplication) getActivity().getApplication();
			app.init(getActivity());
		}
		context = getActivity();
		View view = inflater.inflate(R.layout.fragment_channel_carbusiness,
				container, false);
		chat_icon = (ImageView) view.findViewById(R.id.chat_iocn);
		TextView tv= (TextView) view.findViewById(R.id.title);
		tv.setText(title);
		
		// May be null; in that case the menu is left unfilled and mItemImgs stays null.
		channelNames = Const.getCarChannelNames(app.sp);

		mCircleMenuLayout = (CircleMenuLayout) view
				.findViewById(R.id.id_menulayout);
		
		if(channelNames!=null){
			// The menu takes icons and names as parallel arrays, so the icon array is sized to the
			// names even though its entries are null.
			mItemImgs = new String[channelNames.length];
			mCircleMenuLayout.setMenuItemIconsAndTexts(mItemImgs,channelNames,app);
		}
		crile_view=(ImageView)view.findViewById(R.id.crile_view);
		
		chat_icon.setOnClickListener(this);

		mCircleMenuLayout
				.setOnMenuItemClickListener(new CircleMenuLayout.OnMenuItemClickListener() {

					public void itemCenterClick(View view) {
					}

					// pos indexes channelNames, so it relies on the menu having been filled from
					// that same array; the index is also passed on to build the preference keys in
					// open.
					public void itemClick(View view, int pos) {
						open(channelNames[pos],pos);

					}
				});

		return view;
	}
	/**
	 * Launches the screen for a menu entry by exact string match on name; a name that matches no
	 * branch does nothing. Most branches pass a title read from key name + i + "_home1_label",
	 * with "" as the default. For example, name M4S_ProductView at index 2 reads
	 * M4S_ProductView2_home1_label.
	 */
	private void open(String name,int i) {

		if(name.equals("M4S_OrderRepairView")){
			Intent in=new Intent(getActivity(),OrderRepairActivity.class);
			in.putExtra("title", app.sp.getString(name+i+"_home1_label", ""));
			getActivity().startActivity(in);
		}
		else if(name.equals("M4S_ProductView"))
		{
			Intent in=new Intent(getActivity(),ProduceActivity.class);
			in.putExtra("title", app.sp.getString(name+i+"_home1_label", ""));
			getActivity().startActivity(in);
		}
		else  if(name.equals("M4S_UsedCarView"))
		{
			Intent in=new Intent(getActivity(),UsedCarActivity.class);
			in.putExtra("title", app.sp.getString(name+i+"_home1_label", ""));
			getActivity().startActivity(in);
		}
		else  if(name.equals("M4S_InsuranceView"))
		{
			Intent in=new Intent(getActivity(),InsuranceActivity.class);
			in.putExtra("title", app.sp.getString(name+i+"_home1_label", ""));
			getActivity().startActivity(in);
		}
		else  if(name.equals("M4S_PhotoView"))
		{
			Intent in=new Intent(getActivity(),PhotoActivity.class);
			in.putExtra("title", app.sp.getString(name+i+"_home1_label", ""));
			getActivity().startActivity(in);
		}
	
		else if(name.equals("M4S_WebView")){
			// The web entry reads four values under the same name+index prefix, with suffixes
			// _home1_title, _home1_top, _home1_bottom and _home1_url, so each web slot in the menu
			// carries its own page address and header texts.
			String webTitle  = app.sp.getString(name+i+"_home1_title", "");
			String webTop    = app.sp.getString(name+i+"_home1_top", "");
			String webBottom = app.sp.getString(name+i+"_home1_bottom", "");
			String webUrl    = app.sp.getString(name+i+"_home1_url", "");
			Intent in=new Intent(getActivity(),WebViewActivity.class);
			in.putExtra("title",webTitle);
			in.putExtra("top",webTop);
			in.putExtra("bottom",webBottom);
			in.putExtra("url",webUrl);
			
			getActivity().startActivity(in);
		}else if(name.equals("M4S_InsuranceRentView")){
			Intent in=new Intent(getActivity(),InsuranceRentActivity.class);
			in.putExtra("title", app.sp.getString(name+i+"_home1_label", ""));
			getActivity().startActivity(in);
			
		}else if(name.equals("M4S_PersonOrderView")){
			Intent in=new Intent(getActivity(),OrderCarActivity.class);
			in.putExtra("title", app.sp.getString(name+i+"_home1_label", ""));
			getActivity().startActivity(in);
			
		} else if(name.equals("M4S_NewCarView"))
		{
			Intent in=new Intent(getActivity(),NewCarActivity.class);
			in.putExtra("title", app.sp.getString(name+i+"_home1_label", ""));
			getActivity().startActivity(in);
		}else if(name.equals("M4S_RepairTwoView")){//维修
        	Intent in=new Intent(getActivity(),RepairActivity.class);
			in.putExtra("title", app.sp.getString(name+i+"_home1_label", ""));
			getActivity().startActivity(in);
        	}else if(name.equals("M4S_DifferentStoresView")){
                // Uses the context saved in onCreateView, which is the same Activity that
                // getActivity() returns; this branch is the only one that sends no title extra.
                Intent intent = new Intent(context,DifferentStoreActivity.class);
                context.startActivity(intent);

            }else if(name.equals("M4S_StoresTwoView")){
                Intent intent = new Intent(context,StoreTwoActivity.class);
                intent.putExtra("title",app.sp.getString(name+i+"_home1_label", ""));
                context.startActivity(intent);
            }
	}

	@Override
	public void onClick(View v) {
		// Only the chat icon is registered with this listener; it opens SelectUserActivity without
		// extras.
		switch (v.getId()) {
		case R.id.chat_iocn:
			Intent carIntent = new Intent(getActivity(),SelectUserActivity.class);
	    	startActivity(carIntent);
			break;
		default:
			break;
		}
	}
	/**
	 * Looks for a field named mGroupFlags declared exactly three superclasses above obj's runtime
	 * class and clears the lowest three bits of its value, so 0x2F becomes 0x28. If no field of
	 * that name is declared at that level, nothing changes. Reflection failures propagate to the
	 * caller, and so does a NullPointerException when the class chain ends before the third step.
	 */
	public void changeGroupFlag(Object obj) throws Exception{
           // 通过getSuperclass获取到声明mGroupFlags变量的父类
           Field[] f = obj.getClass().getSuperclass().getSuperclass().getSuperclass()
                    .getDeclaredFields();
           for (Field tem : f) {
               if (tem.getName().equals("mGroupFlags")) {
                   // 调用setAccessible，在Java运行时取消私有访问检查
                   tem.setAccessible(true);
                   Integer mGroupFlags = (Integer) tem.get(obj);
                   // 修改的方法就是先通过get获取当前值，进行操作后调用set写入
                   int newGroupFlags = mGroupFlags & 0xfffffff8;
                   tem.set(obj, newGroupFlags);
           }
       }
   }
}
