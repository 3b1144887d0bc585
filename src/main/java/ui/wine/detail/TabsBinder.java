package ui.wine.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.views.CustomTabLayout;

import h.x.a.d_2;
import soltator.web.app.R;

/**
 * A wine-page row with a tab strip over a list of sections ({@link #delegates}): the layout
 * {@link #getLayoutId()} names, holding a CustomTabLayout (id tabs) and a RecyclerView (id
 * recycler_view) that shows the sections. bindView runs once each row is made.
 */
public abstract class TabsBinder extends BinderBase {

    public final FragmentActivity activity;
    public final d_2 delegates = new d_2();

    public TabsBinder(h.x.a.a host, FragmentActivity activity) {
        super(host);
        this.activity = activity;
    }

    public abstract int getLayoutId();

    public abstract void bindView(ViewHolder holder, ViewGroup parent);

    @Override
    public RecyclerView.ViewHolder a(ViewGroup parent) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false));
        holder.recyclerView.setAdapter(delegates);
        bindView(holder, parent);
        return holder;
    }

    /** The sections' list keeps itself up to date. */
    @Override
    public void a(RecyclerView.ViewHolder holder, int position) {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final CustomTabLayout tabLayout;
        public final RecyclerView recyclerView;

        public ViewHolder(View itemView) {
            super(itemView);
            tabLayout = itemView.findViewById(R.id.tabs);
            recyclerView = itemView.findViewById(R.id.recycler_view);
        }
    }
}
