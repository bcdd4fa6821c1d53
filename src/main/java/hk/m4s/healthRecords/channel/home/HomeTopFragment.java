/*
 * Shows one activity as a single pager page: it inflates the page layout, loads the activity's
 * image through the shared Volley image loader with a default picture, and shows the title.
 * Tapping the page opens the activity detail screen, with the activity's fields packed into one
 * Bundle. The item exists only in a field and is not saved with the fragment, so an instance built
 * through the no-argument constructor has none and shows the bare layout.
 */
package hk.m4s.healthRecords.channel.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.activity.MyActivity;
import hk.m4s.healthRecords.channel.activity.MyActivityDetailActivity;
import hk.m4s.healthRecords.volley.CustomNetworkImageView;
import hk.m4s.healthRecords.volley.RequestManager;

/**
 * 单独一个fragment,作为viewpager的一页
 */
@SuppressLint("ValidFragment")
public final class HomeTopFragment extends Fragment{
    /**
     * Shared loader from RequestManager, so image requests and caching go through the app's common
     * Volley setup.
     */
    private ImageLoader imageLoader = RequestManager.getImageLoader();
    /**
     * Set only by the one-argument constructor; onCreateView treats null as "nothing to show".
     */
    private MyActivity item;
    public HomeTopFragment() {
    }

    @SuppressLint("ValidFragment")
    public HomeTopFragment(MyActivity item) {
        this.item = item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_top, container,
                false);
        if (item == null) {
            return view;
        }
        CustomNetworkImageView ivImg = (CustomNetworkImageView) view.findViewById(R.id.home_top_img);
        // A blank or whitespace-only URL skips the network load, leaving whatever image the layout
        // itself defines.
        if (item.imgUrl != null && !item.imgUrl.trim().equals("")) {
            // The same default picture is used while loading and on failure, so the page is not
            // empty during either.
            ivImg.setLocalImageRes(R.drawable.activity_default);
            ivImg.setDefaultImageResId(R.drawable.activity_default);
            ivImg.setErrorImageResId(R.drawable.activity_default);
            ivImg.setImageUrl(item.imgUrl, imageLoader);
        }

        TextView tvTitle = (TextView) view.findViewById(R.id.home_top_title);
        tvTitle.setText(item.title);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is read at click time, when the fragment is attached to its host.
                Intent intent = new Intent(getActivity(), MyActivityDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", item.id);
                bundle.putString("name", item.title);
                bundle.putString("type", item.type);
                bundle.putBoolean("join", item.isJoin);
                bundle.putString("time", item.time);
                bundle.putString("url", item.url);
                bundle.putString("img_url", item.imgUrl);
                // Only buttons is guarded; the other fields go into the bundle even when null.
                if (item.buttons != null) {
                    bundle.putString("buttons", item.buttons);
                }
                // Everything travels nested under the single "keys" extra, so
                // MyActivityDetailActivity must read the fields from that bundle rather than from
                // top-level extras.
                intent.putExtra("keys", bundle);
                getActivity().startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
