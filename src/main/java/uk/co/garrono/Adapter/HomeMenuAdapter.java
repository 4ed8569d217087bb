package uk.co.garrono.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import uk.co.garrono.Activity.NavigationActivity;
import uk.co.garrono.Bean.HomeMenuData;
import uk.co.garrono.R;
import uk.co.garrono.Util.GlobalData;

/**
 * Home's horizontal list of every feed item; a tap opens the item's detail.
 */
public class HomeMenuAdapter extends RecyclerView.Adapter<HomeMenuAdapter.ViewHolder> {
    Context context;
    ArrayList<HomeMenuData> arrayList;
    int rowLayout;

    public HomeMenuAdapter(Context context, ArrayList<HomeMenuData> arrayList) {
        this(context, arrayList, R.layout.homemenu_adapter);
    }

    HomeMenuAdapter(Context context, ArrayList<HomeMenuData> arrayList, int rowLayout) {
        this.context = context;
        this.arrayList = arrayList;
        this.rowLayout = rowLayout;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(rowLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final HomeMenuData item = arrayList.get(position);
        holder.txt_title.setText(item.getTitle());
        holder.txt_time.setText(GlobalData.getTimeAgoData(item.getPubDate()));
        Glide.with(context)
                .load(item.getThumbnail())
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(holder.img_thumbnail);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((NavigationActivity) context).openDetail(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_thumbnail;
        TextView txt_title, txt_time;

        public ViewHolder(View itemView) {
            super(itemView);
            img_thumbnail = (ImageView) itemView.findViewById(R.id.img_thumbnail);
            txt_title = (TextView) itemView.findViewById(R.id.txt_title);
            txt_time = (TextView) itemView.findViewById(R.id.txt_time);
        }
    }
}
